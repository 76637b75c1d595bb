/*
 * A sheet dialog that asks the server for the invite code of one book and shows it with a copy
 * button. initViews wires the guide button, keeps the loading view and starts the request, and the
 * loading view spins while the request runs. On success, showInviteCode stops the loading view,
 * fills in the code and reveals the copy button, which is bound to that code. On error the whole
 * sheet is dismissed. Looked-up views are cached by id until the view hierarchy is destroyed.
 */
package com.brarara.qianji.book.invitecode;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.net.RequestListener;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.api.BookApi;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.HashMap;

public final class InviteCodeDialog extends BaseSheetFragment {
    /**
     * The book whose invite code is requested; it is fixed at construction.
     */
    private final long bookId;
    /**
     * Assigned in initViews before requestInviteCode starts its rotation; onDismiss also reads it
     * to stop the animation.
     */
    private View loadingView;
    private HashMap viewCache6;

    /**
     * Starts the loading spin, then sends the invite-code request for the logged-in user and this
     * book, with the listener below handling the result.
     */
    private final void requestInviteCode() {
        View view = this.loadingView;
        ViewAnimUtils.rotateView(view);
        RequestListener requestListener = new RequestListener<ValueResponse<String>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // A failed request closes the sheet instead of leaving it with an empty code.
                InviteCodeDialog.this.dismiss();
            }

            @Override
            public void onFinish(ValueResponse<String> response) {
                super.onFinish(response);
                InviteCodeDialog inviteCodeDialog = InviteCodeDialog.this;
                // The response's data is the code string itself, used both for display and for
                // copying.
                String data = response.getData();
                inviteCodeDialog.showInviteCode(data);
            }
        };
        BookApi bookApi = new BookApi();
        AccountManager accountManager = AccountManager.getInstance();
        // The request is handed to runRequest from the base class rather than run here directly.
        runRequest(bookApi.inviteCode(accountManager.getLoginUserID(), this.bookId, requestListener));
    }

    private final void showInviteCode(String code) {
        View view = this.loadingView;
        ViewAnimUtils.hideView(view);
        // The copy button stays hidden until a code exists, and its listener holds this exact
        // code.
        View copyButton = findViewWithClick2(R.id.bt_copy, new ShareClickListener(code));
        copyButton.setVisibility(View.VISIBLE);
        ((TextView) fview(R.id.tv_code)).setText(code);
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache6;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    public View _$_findCachedViewById(int i) {
        // The cache map is created on first lookup.
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }
        View view = (View) this.viewCache6.get(Integer.valueOf(i));
        // On a miss, the view is looked up on the fragment's root and stored. If there is no root
        // view yet, null is returned and nothing is cached.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache6.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public InviteCodeDialog(long bookId) {
        this.bookId = bookId;
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    public int getLayoutResId() {
        return R.layout.dialog_invite;
    }

    @Override // com.gartedor.free2017.view.sheet.BaseSheetFragment
    protected void initViews() {
        super.initViews();
        findViewWithClick2(R.id.bt_guide, InviteCodeGuideListener.INSTANCE);
        // Must be assigned before requestInviteCode on the next line, which rotates this view.
        this.loadingView = fview(R.id.black_loading_holder);
        requestInviteCode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so lookups after a new view is created do not return views from the
        // destroyed hierarchy.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        View view = this.loadingView;
        // Stops the spin if the sheet is dismissed while the request is still running.
        view.clearAnimation();
    }
}
