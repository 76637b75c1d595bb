/*
 * Adapts a book's members to a list, with one trailing invite row when showInvite is set. Layout
 * resource ids serve as view types. A member row gets a MemberViewHolder that binds the user, and
 * the invite row gets a plain holder whose click calls the listener.
 */
package com.brarara.qianji.book.member;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import java.util.List;

public final class MemberListAdapter extends BaseListAdapter<BaseViewHolder> {

  private final Book book;
  private final boolean showInvite;
  private final List<User> members;
  private MemberActionListener listener;

  public interface MemberActionListener {

    void onInvite();

    void onQuit(User user);
  }

  public MemberListAdapter(Book book, boolean showInvite, List<? extends User> members, MemberActionListener listener) {
    super(false);
    this.book = book;
    this.showInvite = showInvite;
    // Keeps the caller's list object, so changes its owner makes show up after
    // notifyDataSetChanged.
    this.members = (List<User>) members;
    this.listener = listener;
  }

  @Override
  public int getDataCount() {
    // The extra slot is the invite row; with 3 members and showInvite true this returns 4.
    if (this.showInvite) {
      return this.members.size() + 1;
    }
    return this.members.size();
  }

  @Override
  public int getOtherItemViewType(int position) {
    // Any position past the last member, for example position 3 of 4, is the invite row.
    if (position < this.members.size()) {
      return R.layout.act_book_member_item;
    }
    return R.layout.act_book_member_add_item;
  }

  @Override
  public void onBindOtherViewHolder(BaseViewHolder holder, int position) {
    if (holder instanceof MemberViewHolder) {
      ((MemberViewHolder) holder).bind(this.members.get(position), this.book, this.listener);
    } else {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MemberActionListener actionListener = MemberListAdapter.this.listener;
          if (actionListener != null) {
            actionListener.onInvite();
          }
        }
      });
    }
  }

  @Override
  public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
    View inflate = ViewAnimUtils.inflateForHolder(parent, viewType);
    // viewType is the layout id from getOtherItemViewType, so it doubles as the layout to inflate.
    if (viewType == R.layout.act_book_member_item) {
      return new MemberViewHolder(inflate);
    }
    return new SimpleViewHolder(inflate);
  }
}
