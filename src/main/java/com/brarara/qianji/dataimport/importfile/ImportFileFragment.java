/*
 * Runs the file-import screen: a presenter drives the upload, result fetch and confirm steps, and
 * this fragment switches between a progress view, a preview list and a cancel/confirm bottom bar
 * as the presenter reports each stage. onAttach builds the presenter with the host activity as its
 * callback, so the presenter exists before parseArguments and initViews use it. initViews attaches
 * the presenter and starts the upload at once. The cancel button and a back press while work is
 * pending both open the same dialog, and its positive action asks the presenter to discard the
 * result.
 */
package com.brarara.qianji.dataimport.importfile;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.base.core.ui.activity.statusbar.StatusBarUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.bill.adapter.ImportPreviewAdapter;
import com.brarara.qianji.ui.view.ProgressView;

/**
 * the import process is,
 * [a] get upload key
 * [b] upload file
 * [c] get import result.
 * [d] confirm import.
 */
public class ImportFileFragment extends BaseFragment implements ImportView, View.OnClickListener {

    /**
     * Implemented by the host activity. The presenter calls onCancel after cancelResult, onSuccess
     * when the confirm request finishes and onFailed when it errors.
     */
    public interface Callback {
        void onCancel();

        void onSuccess();

        void onFailed();
    }

    private ProgressView progressView;
    private RecyclerView recyclerView;
    private View bottomBar;
    private View confirmButton;

    private ImportPresenter presenter;
    private Callback callback;

    @Override
    public void initViews() {
        progressView = fview(R.id.import_pg);
        recyclerView = fview(R.id.import_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        bottomBar = fview(R.id.import_bottom_bar);
        findViewWithListener(R.id.import_btn_cancel, this);
        // Confirm is kept so onConfirmStart can disable it. Cancel needs no field because only its
        // click matters.
        confirmButton = findViewWithListener(R.id.import_btn_confirm, this);

        //presenter to start
        attachPresenter(presenter);
        // The presenter must be attached before this call, because startUpload reports back
        // through the view right away. A missing file ends in onUploadFailed with no network call.
        presenter.startUpload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement Callback only prints the cast failure, and callback
            // is left unset. The presenter checks for null before every callback call.
            callback = (Callback) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // A new presenter is made on each attach, so it carries the current callback.
        presenter = new ImportFilePresenter(this, callback);
    }

    @Override
    public boolean parseArguments() {
        // Arguments go to the presenter, which needs the platform key and an existing file. A
        // false result rejects them.
        if (presenter != null) return presenter.parseArguments(getArguments());
        return super.parseArguments();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_import_file;
    }

    @Override
    public void onUploadStart() {
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.startProgress(R.string.import_file_uploading);
    }

    @Override
    public void onUploadFailed() {
        // The list is still empty while the file uploads, so the failure is shown in place of the
        // progress.
        progressView.showSimpleText(progressView.getContext().getString(R.string.import_failed));
    }

    @Override
    public void onGetResultStart() {
        progressView.setVisibility(View.VISIBLE);
        progressView.startProgress(R.string.import_preparing);
    }

    @Override
    public void onGetResultFailed(String msg) {
        progressView.showSimpleText(msg);
    }

    @Override
    public void onGetResultSuccess(ImportPack importPack) {
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter gets the child fragment manager so the preview rows can show action sheets.
        recyclerView.setAdapter(new ImportPreviewAdapter(getChildFragmentManager(),importPack));

        progressView.stopProgress();
        progressView.setVisibility(View.GONE);

        // The bottom bar appears only here, so confirm and cancel can be used only once a preview
        // has loaded.
        ViewAnimUtils.showViewFromBottom(bottomBar);
        StatusBarUtils.setStatusBarColor(getActivity(), ThemeColors.getColorSurface(getContext()));
    }

    @Override
    public void onConfirmStart() {
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.startProgress(R.string.please_wait);
        // Disabling confirm keeps a second tap from sending another confirm request while the
        // first one runs.
        confirmButton.setEnabled(false);
        ViewAnimUtils.hideViewToBottom(bottomBar);
    }

    @Override
    public boolean onBackPressed() {
        // This is true while a step is busy or a fetched result is waiting. The back press is then
        // consumed and the cancel dialog shown; otherwise false lets normal back handling leave
        // the screen.
        if (presenter.hasImportResult()) {
            cancelTasks();
            return true;
        }
        return false;
    }

    /**
     * cancel the process.
     */
    private void cancelTasks() {
        // Only the positive button acts. It calls cancelResult, which discards any held result on
        // the server and then calls callback.onCancel.
        DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(),
                R.string.tips, R.string.cancel_all_records, (dialog, which) -> presenter.cancelResult()).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.import_btn_cancel:
                cancelTasks();
                break;

            case R.id.import_btn_confirm:
                presenter.confirmResult();
                break;
        }
    }

    /**
     * try to scroll the recyler view to top.
     */
    public void scrollToTop() {
        // Position 0 is the first adapter item, so the list scrolls smoothly back to the top.
        recyclerView.smoothScrollToPosition(0);
    }

}
