/*
 * Presents GuideAdapter pages in a pager. Next moves one page ahead, and on the last page Next is
 * swapped for Start. Start shows a progress dialog and sends an init request for the logged-in
 * user. When the request finishes, the dialog is cleared, the guide closes and AssetTrendAct
 * opens, and the response data is saved only when it reports success. On error, only the dialog is
 * cleared and the user stays on the guide.
 */
package com.brarara.qianji.assetrecord.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.dialog.ViewAnimUtils;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.assetrecord.trend.AssetTrendAct;
import com.brarara.qianji.network.api.assetline.AssetLineRequest;

import com.brarara.qianji.app.account.AccountManager;

import java.security.NoSuchAlgorithmException;

import com.brarara.qianji.ui.base.BaseActivity;
import app.net.RequestListener;
import pc.GuideAdapter;
import com.brarara.arc.http.response.ValueResponse;
import kotlin.jvm.internal.Intrinsics;
import lib.base.core.prefs.PrefUtils;
import c5.ApiException;

public final class AssetRecordGuideAct extends BaseActivity {

    /**
     * Bound in onCreate; the click handlers and the page callback read these views later.
     */
    public ViewPager2 viewPager;
    public TextView pageIndicator;
    public TextView btnNext;
    public TextView btnStart;

    /**
     * The handlers are static and take the activity explicitly; the lambdas in onCreate pass the
     * current instance.
     */
    public static final void onCloseClick(AssetRecordGuideAct activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finish();
    }

    public static final void onNextClick(AssetRecordGuideAct activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ViewPager2 vp = activity.viewPager;
        if (vp == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            vp = null;
        }
        ViewPager2 vp2 = activity.viewPager;
        if (vp2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            vp2 = null;
        }
        // The target page is the current index plus one, read at click time.
        vp.setCurrentItem(vp2.getCurrentItem() + 1);
    }

    public static final void onStartClick(AssetRecordGuideAct activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.initAssetRecord();
    }

    private final void initAssetRecord() {
        DialogHelper.INSTANCE.buildSimpleProgressDialog(this, R.string.msg_loading, true).show();
        // onFinish closes the guide and opens the trend screen whether or not the response
        // succeeded; success only decides whether the preference is written.
        RequestListener<ValueResponse> callback = new RequestListener<ValueResponse>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                AssetRecordGuideAct.this.clearDialog();
            }

            @Override
            public void onFinish(ValueResponse d) {
                super.onFinish(d);
                if (d != null && d.isSuccess()) {
                    // The response data is stored under "asset_record_init" only when d is
                    // non-null and successful.
                    PrefUtils.save("asset_record_init", d.getData());
                }
                AssetRecordGuideAct.this.clearDialog();
                // Finishing before the trend screen opens keeps the guide from reappearing when
                // the user goes back from it.
                AssetRecordGuideAct.this.finish();
                AssetRecordGuideAct.this.startActivity(new Intent(AssetRecordGuideAct.this.thisActivity(), AssetTrendAct.class));
            }
        };
        AssetLineRequest request = new AssetLineRequest();
        // The request carries the logged-in user ID and the callback above, and execute runs it.
        execute(request.init(AccountManager.getInstance().getLoginUserID(), callback));
    }

    @Override
    public int getLayout() {
        return R.layout.asset_record_act_guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewPager must be bound first; the adapter and the page callback are attached to it
        // below.
        viewPager = fview(R.id.viewPager);
        ViewPager2 pager = viewPager;
        ViewPager2 vp = null;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            pager = null;
        }
        pager.setAdapter(new GuideAdapter());
        fview(R.id.btnClose, view -> onCloseClick(AssetRecordGuideAct.this, view));
        pageIndicator = fview(R.id.pageIndicator);
        btnNext = fview(R.id.btnNext, view -> onNextClick(AssetRecordGuideAct.this, view));
        btnStart = fview(R.id.btnStart, view -> onStartClick(AssetRecordGuideAct.this, view));
        ViewPager2 vp2 = viewPager;
        if (vp2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        } else {
            vp = vp2;
        }
        // On every page change this updates which button is shown and the indicator text.
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
                // Without an adapter the count is -1, the last-page test never passes, and Next
                // stays visible. With 3 pages, position 2 equals count - 1, so Start is shown.
                int count = adapter == null ? -1 : adapter.getItemCount();
                if (position == count - 1) {
                    ViewAnimUtils.goneView(btnNext);
                    ViewAnimUtils.showView(btnStart);
                } else {
                    ViewAnimUtils.goneView(btnStart);
                    ViewAnimUtils.showView(btnNext);
                }
                TextView tv = pageIndicator;
                if (tv == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pageIndicator");
                    tv = null;
                }
                // Position is zero-based, so it is shown one-based; the last of 3 pages reads
                // "3/3".
                tv.setText((position + 1) + "/" + count);
            }
        });
    }
}
