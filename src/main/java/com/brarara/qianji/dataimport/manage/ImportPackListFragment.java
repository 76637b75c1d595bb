/*
 * Shows the user's import packs in a pull-to-refresh list and lets each one be deleted. initViews
 * creates and binds the presenter and starts a refresh, whose callback asks for the packs;
 * onGetPacksFinished builds a new adapter over the returned list. Tapping a row's delete view asks
 * for confirmation, shows a progress dialog and asks the presenter to delete the pack.
 * onDeletePackFinished closes the dialog and removes the pack by id from the list shared with the
 * adapter.
 */
package com.brarara.qianji.dataimport.manage;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.empty.EmptyItem;
import com.brarara.qianji.ui.fragment.BaseFragment;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.ImportPack;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.util.List;

public class ImportPackListFragment extends BaseFragment implements ImportPackView {

    /** Implemented by the host (ImportManageAct) that is told of the pack a row chooses. */
    public interface OnPackChoosedListener {
        void onPackChoosed(ImportPack pack);
    }

    PtrRecyclerView packList;

    private ImportPackPresenter presenter;
    /**
     * Null until the first successful load; afterwards it is the same list object the adapter
     * reads.
     */
    private List<ImportPack> packs;

    private void showDeleteConfirm(final int index) {
        // The pack is taken before the dialog opens, so confirming deletes the pack that was
        // tapped even if the list changes meanwhile.
        final ImportPack pack = packs.get(index);
        showActivityDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), R.string.delete,
                R.string.p_pack_delete_confirm, (dialog, which) -> {
                    showActivityDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
                    presenter.deletePack(pack);
                }));
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_pack_list;
    }

    @Override
    public void initViews() {
        packList = (PtrRecyclerView) fview(R.id.fragment_list);

        packList.bindSwipeRefresh((SwipeRefreshLayout) fview(R.id.swipe_refresh_layout));
        packList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        packList.setOnPtrListener(new OnPtrListener() {

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                presenter.getImportPacks();
            }
        });

        presenter = new ImportPackListPresenter(this);
        bindPresenter(presenter);
        packList.startRefresh();
    }

    @Override
    public void onDeletePackFinished(boolean isSuccess, int packID) {
        clearActivityDialog();
        // On failure, or before any list has loaded, the list is left untouched; the progress
        // dialog is closed in every case.
        if (!isSuccess || packs == null) return;

        int index = -1;
        for (int i = 0; i < packs.size(); i++) {
            ImportPack pack = packs.get(i);
            if (pack.getId() == packID) {
                index = i;
                // Removing from packs also removes the row, since the adapter holds this same
                // list.
                packs.remove(i);
                break;
            }
        }
        // If no pack matches, index stays -1 and the adapter is not told of a removal.
        if (index >= 0) {
            packList.getAdapter().notifyItemRemoved(index);
        }
    }

    @Override
    public void onGetPacksFinished(List<ImportPack> list) {
        packList.onRefreshComplete();
        // A failed load only ends the refresh indicator and keeps the previous list and adapter.
        if (list == null) return;
        packs = list;
        ImportPackAdapter adapter = new ImportPackAdapter(packs);
        adapter.setEmptyView(EmptyItem.createWithText(R.string.empty_packs));
        packList.setAdapter(adapter);
        adapter.setOnPackItemListener(new ImportPackAdapter.OnPackItemListener() {

            @Override
            public void onItemClicked(View view, int index) {
                // Guards against NO_POSITION (-1) and stale positions; a valid tap does nothing
                // further.
                if (index < 0 || index >= packs.size()) {
                    return;
                }
            }

            @Override
            public void onMoreClicked(View view, int index) {
                if (index < 0 || index >= packs.size()) {
                    return;
                }
                showDeleteConfirm(index);
            }
        });
    }
}
