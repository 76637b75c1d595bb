/*
 * Feeds a list of BookType items to a recycler, each shown as one holder_book_type_item row that
 * BookTypeViewHolder binds.
 */
package com.brarara.qianji.book.submit;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.BookType;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BookTypeAdapter extends BaseRecyclerAdapter<BookTypeViewHolder> {
    private final List<BookType> bookTypes;

    @Override
    public int getDataCount() {
        return this.bookTypes.size();
    }

    @Override
    public void onBindOtherViewHolder(BookTypeViewHolder holder, int position) {
        // Intrinsics.throwNpe raises a NullPointerException, so a missing holder fails here rather
        // than inside bind.
        if (holder == null) {
            Intrinsics.throwNpe();
        }

        holder.bind(this.bookTypes.get(position));
    }

    @Override
    public BookTypeViewHolder onCreateOtherViewHolder(ViewGroup parent, int p1) {
        View view = ViewAnimUtils.inflateForHolder(parent, p1);
        Intrinsics.checkExpressionValueIsNotNull(view, "ViewAnimUtils.inflateForHolder(parent, p1)");
        return new BookTypeViewHolder(view);
    }

    @Override
    public int getOtherItemViewType(int position) {
        // Every row has the same type, and that type is the layout id itself, which
        // onCreateOtherViewHolder passes straight to the inflater.
        return R.layout.holder_book_type_item;
    }

    public BookTypeAdapter(List<? extends BookType> types) {
        super();
        // Holds the caller's list without copying it; the cast only widens the element type for
        // reading.
        this.bookTypes = (List<BookType>) types;
    }
}
