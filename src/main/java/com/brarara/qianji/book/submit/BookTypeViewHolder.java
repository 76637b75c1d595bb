/*
 * Binds one BookType to a row: the cover image appears and is loaded with Glide only when the type
 * has a cover, while the name and description are set on every bind.
 */
package com.brarara.qianji.book.submit;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.BookType;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class BookTypeViewHolder extends BaseViewHolder {
    private ImageView coverView;
    private TextView descView;
    private TextView nameView;

    public final void bind(BookType type) {
        // Visibility is set in both branches, so a recycled row never keeps the cover of a type it
        // showed before.
        if (!TextUtils.isEmpty(type.cover)) {
            ImageView cover = this.coverView;
            Intrinsics.checkExpressionValueIsNotNull(cover, "coverView");
            cover.setVisibility(View.VISIBLE);
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            // Glide crops the image to fill the view and keeps both the source and the resized
            // image in its disk cache (DiskCacheStrategy.ALL).
            Glide.with(itemView.getContext()).load(type.cover).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(this.coverView);
        } else {
            ImageView cover = this.coverView;
            Intrinsics.checkExpressionValueIsNotNull(cover, "coverView");
            cover.setVisibility(View.GONE);
        }

        TextView textView = this.nameView;
        Intrinsics.checkExpressionValueIsNotNull(textView, "nameView");
        textView.setText(type.name);
        textView = this.descView;
        Intrinsics.checkExpressionValueIsNotNull(textView, "descView");
        textView.setText(type.desc);
    }

    public BookTypeViewHolder(View itemView) {
        super(itemView);
        // The three child views are looked up once here and reused on every bind.
        this.coverView = (ImageView) this.fview(R.id.holder_book_type_item_cover);
        this.nameView = (TextView) this.fview(R.id.holder_book_type_item_name);
        this.descView = (TextView) this.fview(R.id.holder_book_type_item_desc);
    }
}
