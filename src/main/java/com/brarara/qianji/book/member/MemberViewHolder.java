/*
 * Binds one member row: avatar, name, VIP badge, role label, and a kick or leave button. The
 * button's text and visibility depend on whether the logged-in user owns the book or is this
 * member. Clicks on that button go to the adapter's listener as onQuit with the bound user.
 */
package com.brarara.qianji.book.member;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.DimenUtils;

import com.bumptech.glide.RequestBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.glide.RoundedCornersTransformation;
import com.brarara.qianji.app.account.AccountManager;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class MemberViewHolder extends BaseViewHolder {

  private final ImageView avatarView;
  private final TextView deleteView;
  private final TextView nameView;
  private final TextView roleView;
  private final TextView vipView;

  public MemberViewHolder(View view) {
    super(view);
    this.avatarView = fview(R.id.member_item_avatar);
    this.nameView = fview(R.id.member_item_name);
    this.vipView = fview(R.id.member_item_vip);
    this.roleView = fview(R.id.member_item_role);
    this.deleteView = fview(R.id.member_item_delete);
  }

  public final void bind(User user, Book book, MemberListAdapter.MemberActionListener listener) {
    if (!TextUtils.isEmpty(user.getAvatar())) {
      int dimenPx = DimenUtils.getDimenPx(R.dimen.group_avatar_size);
      // The avatar URL is stored as a view tag, so rebinding a holder to the same URL skips a new
      // Glide load. A different URL replaces the tag and loads again, disk-cached, with rounded
      // corners, at the square avatar size in pixels.
      if (!Intrinsics.areEqual(this.avatarView.getTag(R.id.bitmap_mark), user.getAvatar())) {
        this.avatarView.setTag(R.id.bitmap_mark, user.getAvatar());
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(this.itemView.getContext()).load(user.getAvatar())
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).transform(new RoundedCornersTransformation())).override(dimenPx, dimenPx)).into(this.avatarView);
      }
    } else {
      this.avatarView.setImageBitmap(null);
    }
    this.nameView.setText(user.getName());
    // A VIP type of -1 or less means no badge; 0 or higher shows the badge with its name.
    if (user.getVipType() > -1) {
      this.vipView.setVisibility(0);
      this.vipView.setSelected(true);
      this.vipView.setText(User.getVipName(user.getVipType()));
    } else {
      this.vipView.setSelected(false);
      this.vipView.setVisibility(8);
    }
    AccountManager account = AccountManager.getInstance();
    String loginUserID = account.getLoginUserID();
    // When the owner is viewing, every other member gets a kick button and the owner's own row
    // gets none. When a non-owner is viewing, only their own row gets a leave button.
    if (TextUtils.equals(loginUserID, book.getUserid())) {
      if (TextUtils.equals(user.getId(), loginUserID)) {
        this.deleteView.setVisibility(View.GONE);
      } else {
        this.deleteView.setVisibility(View.VISIBLE);
        this.deleteView.setText(R.string.btn_kick);
      }
    } else if (TextUtils.equals(loginUserID, user.getId())) {
      this.deleteView.setVisibility(View.VISIBLE);
      this.deleteView.setText(R.string.dialog_leave);
    } else {
      this.deleteView.setVisibility(View.GONE);
    }
    TextView textView = this.deleteView;
    // Set on every bind so a recycled row reports the user it now shows, not the one from its
    // earlier binding.
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onQuit(user);
        }
      }
    });
    // The owner label goes to the member whose id matches the book's user id.
    boolean equals = TextUtils.equals(book.getUserid(), user.getId());
    this.roleView.setText(equals ? R.string.owner : R.string.member);
  }
}
