/*
 * Lists a book's members followed by a single actions row, and sends every tap to the Callback
 * that the screen supplies. Rows come from the base list adapter. A position below members.size()
 * is a member row bound by MemberViewHolder, and the one position after them is the actions row.
 * Layout ids serve as view types, so creating a holder and binding it both depend on
 * getOtherItemViewType. The adapter changes no data; the screen does that work in its Callback
 * methods.
 */
package com.brarara.qianji.book.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.book.member.MemberListAdapter;
import com.brarara.qianji.book.member.MemberViewHolder;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import java.util.List;

/**
 * Members of a book, one row each, then one row of the book's actions: invite, show or hide,
 * member permissions and delete.
 */
public final class BookMemberAdapter extends BaseListAdapter<BaseViewHolder> {

    /**
     * Implemented by the owning screen. The actions row fires onInvite, onShowPermission, onDelete
     * and toggleVisibility, and member rows fire onInvite and onQuit.
     */
    public interface Callback {
        void onDelete();

        void onInvite();

        void onQuit(User user);

        void onShowPermission();

        void toggleVisibility();
    }

    /**
     * Read at bind time only, so the visibility label follows the book's state from the last bind.
     */
    private final Book book;
    /**
     * Kept by reference: the activity refills it and calls notifyDataSetChanged.
     */
    private final List<User> members;
    private final Callback callback;

    public BookMemberAdapter(Book book, List<User> members, Callback callback) {
        super(false);
        this.book = book;
        this.members = members;
        this.callback = callback;
    }

    @Override
    public int getDataCount() {
        // The extra row is the actions row, so an empty member list still shows one row.
        return members.size() + 1;
    }

    @Override
    public int getOtherItemViewType(int position) {
        // The layout resource id is the view type, so onCreateOtherViewHolder can inflate it
        // directly. For example, with 3 members, positions 0 to 2 are members and position 3 is
        // the actions row.
        return position < members.size() ? R.layout.act_book_member_item : R.layout.listitem_book_detail_actions;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder holder, int position) {
        // The holder's class tells a member row from the actions row, because
        // onCreateOtherViewHolder builds a MemberViewHolder only for the member layout.
        if (holder instanceof MemberViewHolder) {
            ((MemberViewHolder) holder).bind(members.get(position), book, new MemberListAdapter.MemberActionListener() {
                @Override
                public void onInvite() {
                    callback.onInvite();
                }

                @Override
                public void onQuit(User user) {
                    callback.onQuit(user);
                }
            });
            return;
        }
        // Listeners are set again on every bind, which replaces the ones from an earlier bind of
        // this view.
        View itemView = holder.itemView;
        itemView.findViewById(R.id.book_detail_invite).setOnClickListener(v -> callback.onInvite());
        itemView.findViewById(R.id.book_detail_permission).setOnClickListener(v -> callback.onShowPermission());
        itemView.findViewById(R.id.book_detail_delete).setOnClickListener(v -> callback.onDelete());
        TextView visibleView = itemView.findViewById(R.id.book_detail_visible);
        // The label names what a tap does: hide a visible book, show a hidden one.
        visibleView.setText(book.isVisible() ? R.string.book_detail_hide : R.string.book_detail_show);
        // The tap does not change the label here; it changes only when the row is bound again.
        visibleView.setOnClickListener(v -> callback.toggleVisibility());
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id, as returned by getOtherItemViewType.
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);
        if (viewType == R.layout.act_book_member_item) {
            return new MemberViewHolder(view);
        }
        // The actions row needs no holder logic, because onBindOtherViewHolder finds its views
        // itself.
        return new SimpleViewHolder(view);
    }
}
