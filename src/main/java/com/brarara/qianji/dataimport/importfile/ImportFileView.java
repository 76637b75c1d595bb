/*
 * Shows the result of importing a file and lets the user cancel or confirm it, with a presenter
 * driving each step through the on… callbacks and the view sending cancel and confirm taps back to
 * it. When parsing starts, a progress indicator appears. On success it gives way to a list of the
 * parsed bills, and a bottom panel slides up with a summary. Confirming hides the list, shows
 * saving progress, disables confirm and slides the panel away, while failures replace the progress
 * with text. initViews must run before any callback, since every field is assigned there.
 */
package com.brarara.qianji.dataimport.importfile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.feature.bill.list.adapter.ImportBillAdapter;
import com.brarara.qianji.ui.view.ProgressView;

public class ImportFileView extends BaseV<ImportFilePresenter> implements ImportFileMvpView, View.OnClickListener {
    private RecyclerView recyclerView;
    private ProgressView progressView;
    private View bottomPanel;
    private TextView summaryText;
    private View confirmButton;

    @Override
    protected void initViews() {
        this.progressView = (ProgressView)this.findView(R.id.import_file_progress);
        this.recyclerView = (RecyclerView)this.findView(R.id.import_file_list);
        // Orientation 1 is vertical, and false keeps the list in normal, non-reversed order.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
        this.bottomPanel = this.findView(R.id.import_file_bottom);
        this.summaryText = (TextView)this.findView(R.id.end);
        this.findViewAndListen(R.id.import_file_cancel, this);
        // Only the confirm button is kept, so that it can be disabled once saving starts; cancel
        // needs just its listener.
        this.confirmButton = this.findViewAndListen(R.id.import_file_confirm, this);
    }

    /**
     * Clicks from any id other than cancel or confirm fall through and are ignored.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.import_file_cancel:
                this.presenter.cancelResult();
                return;
            case R.id.import_file_confirm:
                this.presenter.confirmResult();
                return;
            default:
        }
    }

    public void onConfirmStart() {
        // Visibility 8 (GONE) removes the list from the layout, and 0 (VISIBLE) shows the progress
        // view in its place.
        this.recyclerView.setVisibility(8);
        this.progressView.setVisibility(0);
        this.progressView.startProgress(R.string.import_progress_saving);
        // Disabling confirm keeps a second tap from asking the presenter to save again while the
        // panel animates away.
        this.confirmButton.setEnabled(false);
        ViewAnimUtils.hideViewToBottom(this.bottomPanel);
    }

    public void onGetResultFailed(String message) {
        this.progressView.showSimpleText(message);
    }

    public void onGetResultStart() {
        this.progressView.setVisibility(0);
        this.progressView.startProgress(R.string.import_progress_parsing);
    }

    public void onGetResultSuccess(ImportPack pack) {
        this.recyclerView.setVisibility(0);
        ImportBillAdapter adapter = new ImportBillAdapter(pack.getBillList());
        this.recyclerView.setAdapter(adapter);
        this.progressView.stopProgress();
        this.progressView.setVisibility(8);
        ViewAnimUtils.showViewFromBottom(this.bottomPanel);
        // The summary format receives the pack's count first and the size of its bill list second,
        // as two separate values.
        this.summaryText.setText(String.format(this.getContext().getString(R.string.import_summary), pack.getCount(), pack.getBillList().size()));
    }

    public void onUploadFailed() {
        // The list is still empty while the file uploads, so the failure is shown in place of the
        // progress.
        this.progressView.showSimpleText(this.getContext().getString(R.string.import_failed));
    }

    public void onUploadStart() {
        // The list is hidden so that the progress view alone fills the screen during the upload.
        this.recyclerView.setVisibility(8);
        this.progressView.setVisibility(0);
        this.progressView.startProgress(R.string.import_progress_cancelling);
    }
}
