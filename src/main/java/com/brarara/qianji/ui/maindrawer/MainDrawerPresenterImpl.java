/*
 * Keeps the drawer view current. The constructor registers one receiver for six broadcast actions,
 * and each action triggers a matching view refresh. getUnSyncString counts unsynced bills on a
 * background thread, formats the text and sends it through a Handler message to
 * view.onGetUnSyncString.
 */
package com.brarara.qianji.ui.maindrawer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.base.receiver.BaseActionReceiver;
import app.base.core.thread.ThreadUtils;
import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.mvp.BasePX;

class MainDrawerPresenterImpl extends BasePX<MainDrawerView> implements MainDrawerPresenter {

    public static final int MSG_GET_UNSYNC_STRING = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * results sent from the background task are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_UNSYNC_STRING:
                    // Delivery is skipped when no view is set.
                    if (view!=null){
                        view.onGetUnSyncString((String) msg.obj);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    MainDrawerPresenterImpl(MainDrawerView view) {
        super(view);


        registerReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                // Broadcasts are ignored once the presenter is no longer attached.
                if (!isAttached()) return;
                switch (intent.getAction()) {
                    case "com.free2017.broadcast.account.infochanged":
                        view.refreshAccount();
                        break;
                    case "com.free2017.broadcast.bill.sync_count":
                        // The sync count is refreshed only for a logged-in user.
                        if (AccountManager.getInstance().isLogin()) {
                            view.refreshSyncCount();
                        }
                        break;
                    case "com.free2017.broadcastbook.switch":
                        view.refreshBook();
                        break;
                    case "com.free2017.broadcastbook.submit":
                        Book book = intent.getParcelableExtra("data");
                        //book changed,refresh book name
                        if (BookManager.getInstance().isCurrentBook(book != null ? book.getBookId().longValue() : -1)) {
                            view.refreshBook();
                        }
                        break;
                    case "com.free2017.broadcast.userconfig.mainbank":
                        view.refreshBank();
                        break;
                    case "com.free2017.broadcast.userconfig.baoxiaoon":
                        view.refreshBaoXiao();
                        break;
                }
            }
        }, "com.free2017.broadcast.account.infochanged"
                , "com.free2017.broadcast.bill.sync_count"
                , "com.free2017.broadcastbook.switch"
                , "com.free2017.broadcastbook.submit"
                , "com.free2017.broadcast.userconfig.mainbank"
                , "com.free2017.broadcast.userconfig.baoxiaoon");
    }

    @Override
    public void getUnSyncString() {
        ThreadUtils.runInBackground(() -> {
            int notsync = (int) (new BillRepository().getUnsyncBillCount(AccountManager.getInstance().getLoginUserID()));
            String text;
            // Zero or a negative count yields an empty string, which the view treats as a signal
            // to hide the entry. For example, 3 yields "(3", then the R.string.item text, then
            // ")".
            if (notsync <= 0) {
                text = "";
            } else {
                text = "(" + notsync + FunctionUtils.getString(R.string.item) + ")";
            }
            handler.obtainMessage(MSG_GET_UNSYNC_STRING, text).sendToTarget();
        });
    }

}
