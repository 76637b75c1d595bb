/*
 * Runs the network calls behind the import pack list and reports each outcome to its view. Loading
 * passes the server's list, or null on error, to onGetPacksFinished. Deleting reports success with
 * the pack's id, or failure with id 0. After a successful delete it also removes the user's local
 * bills from that pack and broadcasts a refresh of the local bill list.
 */
package com.brarara.qianji.dataimport.manage;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.api.importbill.ImportApi;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.mvp.BasePX;
import app.net.RequestListener;

public class ImportPackListPresenter extends BasePX<ImportPackView> implements ImportPackPresenter {

    public ImportPackListPresenter(ImportPackView view) {
        super(view);
    }

    @Override
    public void deletePack(final ImportPack pack) {
        RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {

            @Override
            public void onError(int status, String error) {
                // The id 0 is never looked up, because the fragment returns early on failure.
                super.onError(status, error);
                ((ImportPackView) view).onDeletePackFinished(false, 0);
            }

            @Override
            public void onFinish(SingleResponse response) {
                super.onFinish(response);
                ((ImportPackView) view).onDeletePackFinished(true, pack.getId());
                // The view is told of success before the local bills are cleared and the refresh
                // broadcast is sent.
                clearLocalBillsOfPack(pack.getId());
            }

        };
        addRequest(new ImportApi().deletePack(pack.getId(), listener));
    }

    @Override
    public void getImportPacks() {
        RequestListener<ListResponse<ImportPack>> listener = new RequestListener<ListResponse<ImportPack>>() {

            @Override
            public void onError(int status, String error) {
                super.onError(status, error);
                ((ImportPackView) view).onGetPacksFinished(null);
            }

            @Override
            public void onFinish(ListResponse<ImportPack> response) {
                super.onFinish(response);
                ((ImportPackView) view).onGetPacksFinished(response.getData());
            }

        };
        addRequest(new ImportApi().getImportPacks(listener));
    }

    private void clearLocalBillsOfPack(long packId) {
        // Clears only the logged-in user's bills that came from this pack.
        new BillRepository().clearByImportPack(
                AccountManager.getInstance().getLoginUserID(), packId);

        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal");
    }
}
