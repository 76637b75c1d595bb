/*
 * Builds an alert dialog that shows an old and a new asset value side by side and lets the user
 * pick one, but does not show it. Each value has its own click area, and its listener reports the
 * pick to the supplied ResultCallback: false for the old value, true for the new one. The caller
 * gets the created Dialog back and must show it. Nothing here dismisses the dialog after a pick.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.net.callback.ResultCallback;
import app.ui.dialog.DialogHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.Book;

import kotlin.jvm.internal.Intrinsics;

public final class AssetDiffDialog {
    public final Dialog buildAssetDiffDialog(Context context, double oldValue, double newValue, ResultCallback<Boolean> resultCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The shared base builder comes from DialogHelper, and this method adds the title and the
        // custom content view to it.
        MaterialAlertDialogBuilder buildBaseDialog = DialogHelper.INSTANCE.buildBaseDialog(context);
        // The title resource comes first, and the custom view is attached later with setView(inflate)
        // before create.
        buildBaseDialog.setTitle(R.string.title_asset_value_too_more);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_diff_alert, null);
        BookManager bookManager = BookManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(bookManager, "BookManager.getInstance()");
        Book currentBook = bookManager.getCurrentBook();
        Intrinsics.checkNotNullExpressionValue(currentBook, "BookManager.getInstance().currentBook");
        // the resolved book id is not used any further
        if (currentBook.isOwner()) {
            currentBook.getBookId();
        } else {
            Long.valueOf(-1L);
        }
        ((TextView) inflate.findViewById(R.id.diff_dialog_desc)).setText(R.string.asset_submit_old_money_cost);
        // String.valueOf prints the raw double with no money formatting, so 100 shows as "100.0"
        // and 12.5 as "12.5".
        View oldValueView = inflate.findViewById(R.id.diff_dialog_old_value);
        Intrinsics.checkNotNullExpressionValue(oldValueView, "view.findViewById<TextVi\u2026id.diff_dialog_old_value)");
        ((TextView) oldValueView).setText(String.valueOf(oldValue));
        View newValueView = inflate.findViewById(R.id.diff_dialog_new_value);
        Intrinsics.checkNotNullExpressionValue(newValueView, "view.findViewById<TextVi\u2026id.diff_dialog_new_value)");
        ((TextView) newValueView).setText(String.valueOf(newValue));
        // Both click areas share one callback and differ only in the Boolean they pass. A null
        // callback is accepted, and then taps do nothing.
        inflate.findViewById(R.id.diff_dialog_old_value_click).setOnClickListener(new OldValueClickListener(resultCallback));
        inflate.findViewById(R.id.diff_dialog_new_value_click).setOnClickListener(new NewValueClickListener(resultCallback));
        buildBaseDialog.setView(inflate);
        // create() builds the dialog without displaying it.
        AlertDialog dialog = buildBaseDialog.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog.create()");
        return dialog;
    }
}
