/*
 * Lists import packs with pull-to-refresh and lets the user delete one after confirming. Loading
 * begins with startRefresh in initViews, whose refresh callback asks the presenter for packs.
 * onGetPacksFinished stores the returned list as the shared packs field and builds an adapter over
 * that same list, so later removals from it can be announced to the adapter. Tapping an item's
 * more control opens a confirmation dialog, then a progress dialog while the presenter deletes,
 * and onDeletePackFinished closes the dialog and removes the pack by id.
 */
package com.brarara.qianji.dataimport.manage;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brarara.qianji.R;
import lib.widget.recycler.adapter.empty.view.EmptyViewFactory;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.mvp.BaseV;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.util.List;

public class ImportPackListView extends BaseV<ImportPackPresenter> implements ImportPackMvpView {
    private List<ImportPack> packs;
    PtrRecyclerView recyclerView;

    /**
     * The position must be a valid index into packs, which onMoreClicked checks; the pack is
     * captured here, so confirming later deletes this pack even if positions shift.
     */
    private void showDeleteConfirm(final int position) {
        final ImportPack pack = this.packs.get(position);
        this.showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this.getContext(), R.string.import_pack_cancel_title, R.string.import_pack_cancel_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This progress dialog stays up until onDeletePackFinished hides it.
                ImportPackListView.this.showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(ImportPackListView.this.getContext()));
                ImportPackListView.this.presenter.deletePack(pack);
            }
        }));
    }

    protected void initViews() {
        this.recyclerView = (PtrRecyclerView)this.findView(R.id.import_file_list);
        this.recyclerView.bindSwipeRefresh((SwipeRefreshLayout)this.findView(R.id.import_pack_refresh));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
        this.recyclerView.setOnPtrListener(new OnPtrListener() {
            // Load-more does nothing, because the whole list comes from a single refresh.
            public void onLoadMore() {
            }

            public void onRefresh() {
                ImportPackListView.this.presenter.getImportPacks();
            }
        });
        // Starts the first load through the onRefresh callback above.
        this.recyclerView.startRefresh();
    }

    public void onDeletePackFinished(boolean success, int packId) {
        this.hideProgressDialog();
        // If deletion failed or no packs have loaded yet, only the dialog is hidden and the list
        // is left unchanged.
        if(success && this.packs != null) {
            int removedIndex = -1;

            for(int i = 0; i < this.packs.size(); ++i) {
                if(this.packs.get(i).getId() == packId) {
                    this.packs.remove(i);
                    removedIndex = i;
                    break;
                }
            }

            // If no pack has that id, for example after a refresh replaced the list, the adapter
            // is not notified.
            if(removedIndex >= 0) {
                // The index is the one the pack held before removal, and notifying a single
                // removal lets the list animate only that row.
                this.recyclerView.getAdapter().notifyItemRemoved(removedIndex);
            }
        }

    }

    public void onGetPacksFinished(List<ImportPack> packList) {
        this.recyclerView.onRefreshComplete();
        // A null list leaves the previous packs and adapter in place; only the refresh spinner is
        // stopped.
        if(packList != null) {
            this.packs = packList;
            ImportPackAdapter adapter = new ImportPackAdapter(this.packs);
            adapter.setEmptyView(EmptyViewFactory.create(R.string.import_pack_empty));
            this.recyclerView.setAdapter(adapter);
            adapter.setOnPackItemListener(new ImportPackAdapter.OnPackItemListener() {
                public void onItemClicked(View view, int position) {
                    // Item clicks are not handled.
                    if(position >= 0 && position >= ImportPackListView.this.packs.size()) {
                        ;
                    }

                }

                public void onMoreClicked(View view, int position) {
                    // The bounds check skips any position outside packs, such as -1, before it is
                    // used as an index.
                    if(position >= 0 && position < ImportPackListView.this.packs.size()) {
                        ImportPackListView.this.showDeleteConfirm(position);
                    }
                }
            });
        }

    }
}
