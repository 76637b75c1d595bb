/*
 * Bottom sheet that loads import platforms from the server and lists them through PlatformAdapter.
 * initViews sets the title and wires the adapter to the sheet's own platform list. It loads only
 * when that list is empty. The loading layout shows progress, and on error switches to a retry
 * state whose callback reloads. The request is tagged with this sheet's hash code so dismiss can
 * cancel it. A tapped platform goes straight to the listener passed in.
 */
package com.brarara.qianji.dataimport.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import app.volley.VolleyManager;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.api.importbill.ImportApi;
import com.brarara.qianji.channel.model.PayChannel;
import com.brarara.qianji.ui.view.CommonLoadingLayout;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class PlatformChooseSheet extends BaseSheetFragment {

    private String title;
    private PlatformAdapter adapter;
    private CommonLoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter; it is cleared and refilled on each completed load.
     */
    private final ArrayList<PayChannel> platforms = new ArrayList<>();
    private PlatformAdapter.OnPlatformChooseListener platformListener;
    /**
     * View lookup cache keyed by id, cleared when the view is destroyed.
     */
    private HashMap viewCache9;

    public PlatformChooseSheet(String title, PlatformAdapter.OnPlatformChooseListener listener) {
        super();
        this.title = title;
        this.platformListener = listener;
    }

    private final void loadPlatforms() {
        ViewAnimUtils.showView(loadingLayout);
        CommonLoadingLayout layout = this.loadingLayout;
        if (layout != null) {
            layout.onLoading();
        }

        RequestListener listener = new RequestListener<ListResponse<PayChannel>>() {
            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                // An error leaves the current list as it is and switches the loading layout to
                // retry.
                PlatformChooseSheet.this.updateLoadingState(false);
            }

            @Override
            public void onFinish(ListResponse<PayChannel> response) {
                super.onFinish(response);
                // The list is cleared before adding, so a retry or reload does not duplicate rows.
                PlatformChooseSheet.this.platforms.clear();
                ArrayList<PayChannel> list = PlatformChooseSheet.this.platforms;
                list.addAll(response.getData());
                PlatformChooseSheet.this.adapter.notifyDataSetChanged();
                PlatformChooseSheet.this.updateLoadingState(true);
            }
        };
        // Tagged with hashCode so that dismiss can cancel this request using the same tag.
        VolleyManager.runRequest(new ImportApi().platforms(listener), this.hashCode());
    }

    private final void updateLoadingState(boolean hasData) {
        if (hasData) {
            ViewAnimUtils.goneView(loadingLayout);
        } else {
            CommonLoadingLayout layout = this.loadingLayout;
            if (layout != null) {
                layout.onRetry();
            }
        }

    }

    @Override
    public void dismiss() {
        // Cancels a pending load so its listener does not update a sheet that is closing.
        VolleyManager.cancelRequest(this.hashCode());
        super.dismiss();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            ((TextView) fview(R.id.sheet_title)).setVisibility(View.GONE);
        } else {
            ((TextView) fview(R.id.sheet_title)).setText(title);
        }

        this.adapter = new PlatformAdapter(platforms, platformListener);
        this.recyclerView = fview(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);

        this.loadingLayout = (CommonLoadingLayout) this.fview(R.id.common_loading_layout);
        CommonLoadingLayout layout = this.loadingLayout;
        if (layout != null) {
            layout.setCallBack(new CommonLoadingLayout.RetryCallback() {
                @Override
                public final void startRetry() {
                    PlatformChooseSheet.this.loadPlatforms();
                }
            });
        }

        // Skipping the load when the list is already filled lets a reused sheet reopen without
        // another request.
        if (CollectionUtils.isEmpty(this.platforms)) {
            this.loadPlatforms();
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.import_platform_choose_sheet;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache9 != null) {
            this.viewCache9.clear();
        }

    }

    /**
     * Returns null when the root view is gone. On a cache miss it finds the view under the root
     * and stores it.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache9 == null) {
            this.viewCache9 = new HashMap();
        }

        View cached = (View) this.viewCache9.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(id);
            this.viewCache9.put(id, found);
            cached = found;
        }

        return cached;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * No-argument constructor for the framework to recreate the sheet. Title and listener are then
     * null, so the title is hidden and taps do nothing.
     */
    public PlatformChooseSheet() {
        this(null, null);
    }
}
