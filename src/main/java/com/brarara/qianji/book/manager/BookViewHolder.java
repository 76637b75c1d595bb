/*
 * Holds one book row and looks up its six child views once, at construction. bind shows the radio
 * button only on the current book and loads the cover with rounded corners. It also fills in the
 * name, the type text and the member count. Then it decides whether the options button shows; when
 * it does, a click on it triggers the row's long-click. Each visibility is set in both branches,
 * so a recycled row keeps nothing from the book it showed before.
 */
package com.brarara.qianji.book.manager;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.glide.RoundedCornersTransformation;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.Objects;

public final class BookViewHolder extends BaseViewHolder {
    /**
     * Field initializers run after super(view), so fview can already find children of the row view
     * here.
     */
    private final ImageView coverView = ((ImageView) fview(R.id.imageview_cover));
    private final TextView countView = ((TextView) fview(R.id.count_view));
    private final TextView nameView = ((TextView) fview(R.id.textview_name));
    private final View optionView = fview(R.id.option_btn);
    private final RadioButton selectView = ((RadioButton) fview(R.id.select_button));
    private final TextView typeView = ((TextView) fview(R.id.type_view));

    public BookViewHolder(View view) {
        super(view);
    }

    public final void bind(Book book) {
        String str;
        // A null book leaves the row exactly as its previous binding left it.
        if (book != null) {
            long currentBookId = BookManager.getInstance().getCurrentBookId();
            Long bookId = book.getBookId();
            // A book with no id is never marked as current. INVISIBLE (4) hides the radio button
            // but keeps its space in the layout.
            if (bookId == null || currentBookId != bookId.longValue()) {
                RadioButton radioButton = this.selectView;
                radioButton.setVisibility(4);
            } else {
                RadioButton radioButton2 = this.selectView;
                radioButton2.setVisibility(0);
            }
            String cover = book.getCover();
            if (TextUtils.isEmpty(cover)) {
                // Books without a cover get a fixed default image URL.
                cover = "http://res.app.example/headerimages2/default-cover.jpg!headerimages2";
            }
            // The cover view's tag holds the URL already loaded into it, so the same image is not reloaded
            if (!Objects.equals(this.coverView.getTag(R.id.tag_image_source), cover)) {
                View view = this.itemView;
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(view.getContext()).load(cover).centerCrop())
                        .transform(new RoundedCornersTransformation())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).into(this.coverView);
                // The tag is set as soon as the load starts, so rebinding the same book right away
                // does not start a second load.
                this.coverView.setTag(R.id.tag_image_source, cover);
            }
            TextView textView = this.nameView;
            textView.setText(book.getName());
            // A book's own type name takes precedence over the name derived from its type code.
            if (!TextUtils.isEmpty(book.getTypename())) {
                str = book.getTypename();
            } else {
                str = Book.getTypeName(book.getType());
            }
            TextView textView2 = this.typeView;
            textView2.setText(str);
            // The count shows only above one member: 2 shows "2", while 1 hides the view with GONE
            // (8).
            if (book.getMemberCount() > 1) {
                TextView textView3 = this.countView;
                textView3.setVisibility(0);
                TextView textView4 = this.countView;
                textView4.setText(String.valueOf(book.getMemberCount()));
            } else {
                TextView textView5 = this.countView;
                textView5.setVisibility(8);
            }
            AccountManager accountManager = AccountManager.getInstance();
            // The options button opens the same actions as a long press on the row; it is hidden
            // only for the default book of these accounts. It is made visible again in bind, so a
            // recycled row shows it for other books.
            if (!accountManager.isVipNever() || !book.isDefaultBook()) {
                this.optionView.setVisibility(0);
                this.optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Hands the click to whatever long-click listener the row view has.
                        BookViewHolder.this.itemView.performLongClick();
                    }
                });
            } else {
                View view2 = this.optionView;
                view2.setVisibility(8);
            }
        }
    }
}
