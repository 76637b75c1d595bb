/*
 * Adapter for a list of books, where every data row is a BookViewHolder inflated from item_book.
 * The base adapter asks this class for the data count and for the type of each non-header item.
 * Each row returns the item_book layout id as its view type, and onCreateOtherViewHolder inflates
 * that id. Binding fills the row from its book and plays a short fade-up animation the first time
 * each position is bound.
 */
package com.brarara.qianji.book.manager;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

public final class BookListAdapter extends BaseListAdapter<BaseViewHolder> {
    // Positions whose item view has already played the enter animation
    private final SparseBooleanArray animatedPositions = new SparseBooleanArray();
    /**
     * Kept by reference through an unchecked cast from List<? extends Book>; the adapter only
     * reads from it.
     */
    private final List<Book> books;

    @Override // com.brarara.qianji.ui.base.adapter.BaseListAdapter
    public int getDataCount() {
        return this.books.size();
    }

    @Override // com.brarara.qianji.ui.base.adapter.BaseListAdapter
    public int getOtherItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateOtherViewHolder can inflate it
        // directly.
        return R.layout.item_book;
    }

    public BookListAdapter(List<? extends Book> list) {
        this.books = (List<Book>) list;
    }

    @Override
    public BookViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        return new BookViewHolder(inflateForHolder);
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof BookViewHolder) {
            ((BookViewHolder) baseViewHolder).bind(this.books.get(position));
        }
        // Plays once per position. For example, scrolling back to position 3 after it was bound
        // does not replay the animation. Entries are never cleared, so a new list does not animate
        // at positions already seen.
        if (!this.animatedPositions.get(position)) {
            View view = baseViewHolder.itemView;
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_3px_up));
            this.animatedPositions.put(position, true);
        }
    }
}
