/*
 * Hosts the detail screen for one asset and picks which detail fragment to show from the asset's
 * kind. start() packs the asset and its status into the launching intent, and onCreate reads them
 * back under the same keys. A broadcast receiver watches for single-asset changes and swaps in a
 * different fragment when the same asset changes type. All fragments share the container view.
 */
package com.brarara.qianji.asset.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.receiver.BaseActionReceiver;
import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.loan.LoanDetailFragment;
import com.brarara.qianji.asset.detail.loanwrapper.AssetLoanFragment;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.base.BaseActivity;

import java.util.Objects;

public class AssetDetailAct extends BaseActivity {

    /**
     * The asset and status go under the keys that BaseAssetDetailFragment also reads as arguments,
     * so the values pass unchanged from intent to fragment.
     */
    public static void start(Context context, AssetAccount asset, int status) {
        Intent intent = new Intent(context, AssetDetailAct.class);
        intent.putExtra(BaseAssetDetailFragment.EXTRA_ASSET, asset);
        intent.putExtra(BaseAssetDetailFragment.EXTRA_ASSET_STATUS, status);
        context.startActivity(intent);
    }

    private AssetAccount asset;
    private int assetStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bd = getIntent().getExtras();
        asset = bd.getParcelable(BaseAssetDetailFragment.EXTRA_ASSET);
        // A missing status extra reads as 0.
        assetStatus = bd.getInt(BaseAssetDetailFragment.EXTRA_ASSET_STATUS, 0);

        // Without an asset no fragment can be built, so the screen closes before the receiver is
        // registered or any fragment is loaded.
        if (asset == null) {
            ToastUtils.getInstance().showToast(R.string.asset_missing);
            finish();
            return;
        }

        //资产更改
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                if (!TextUtils.equals(intent.getAction(), "com.free2017.broadcast.asset.changed_single")) return;

                final AssetAccount other = intent.getParcelableExtra("data");
                // The fragment is rebuilt only when the broadcast asset has the same id but a
                // different type. A change that keeps the type is left to the current fragment.
                // The new fragment is loaded before the field is updated.
                if (null != other
                        && Objects.equals(other.getId(), asset.getId())
                        && other.getType() != asset.getType()) {
                    loadAssetFragment(other, assetStatus);
                    asset = other;
                }
            }
        }, "com.free2017.broadcast.asset.changed_single");

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // only added on first creation.
        if (savedInstanceState == null) {
            loadAssetFragment(asset, assetStatus);
        }
    }

    /**
     * The checks run in order, so the first match wins. An asset reporting both isCredit and
     * isLoan gets the credit fragment, and a debt loan wrapper is caught before the plain loan or
     * debt check.
     */
    private void loadAssetFragment(AssetAccount asset, int assetStatus) {
        final Bundle bd = new Bundle();
        bd.putParcelable(BaseAssetDetailFragment.EXTRA_ASSET, asset);
        bd.putInt(BaseAssetDetailFragment.EXTRA_ASSET_STATUS, assetStatus);

        Fragment frag;
        if (asset.isCredit()) {
            frag = new CreditAssetDetailFragment();
            frag.setArguments(bd);
        } else if (asset.isDebtLoanWrapper()) {
            // The wrapper fragment builds its own arguments from the asset and status, so the
            // prepared bundle is not used here.
            frag = AssetLoanFragment.Companion.newInstance(asset, assetStatus);
        } else if (asset.isLoan() || asset.isDebt()) {
            frag = new LoanDetailFragment();
            frag.setArguments(bd);
        } else {
            frag = new NormalAssetDetailFragment();
            frag.setArguments(bd);
        }

        // Each call replaces the fragment in the same container, so repeated type changes swap
        // fragments rather than stack them.
        FragmentTransaction fmt = getSupportFragmentManager().beginTransaction();
        fmt.replace(R.id.container, frag);
        // commitAllowingStateLoss does not throw when state was already saved, for example when a
        // broadcast arrives in the background. The change may then be lost if the activity is
        // recreated.
        fmt.commitAllowingStateLoss();
    }

    @Override
    public int getLayout() {
        return R.layout.act_asset_detail;
    }
}
