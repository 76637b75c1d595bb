package com.brarara.qianji.asset.holder;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.ui.webview.WebViewActivity;

public final class NetAssetHolder extends BaseAssetHolder<AssetItemList> {

    private final TextView shenyuView;
    private final TextView moneyView;
    private final TextView fuzhaiView;

    /**
     * A zero debt shows a fixed string resource instead of a formatted zero.
     */
    private final void bindFuzhai(double fuzhai) {
        if (fuzhai != 0.0d) {
            ViewAnimUtils.showMoney(this.fuzhaiView, fuzhai);
        } else {
            this.fuzhaiView.setText(2131755750);
        }
    }

    static final class HelpClickListener implements View.OnClickListener {
        private final View itemView;

        @Override
        public final void onClick(View view) {
            // The help page opens in the in-app web view, with the title taken from a string
            // resource.
            WebViewActivity.start(this.itemView.getContext(), "http://docs.ledger.example/other/mingci.html#assets", FunctionUtils.getString(2131755960));
        }

        HelpClickListener(View view) {
            this.itemView = view;
        }
    }

    public NetAssetHolder(View view) {
        super(view);

        this.shenyuView = fview(2131297144);
        this.moneyView = fview(2131297146);
        this.fuzhaiView = fview(2131297149);
        fview(2131296400, (View.OnClickListener) new HelpClickListener(view));
    }

    @Override
    protected void bind(AssetItemList assetItemList, int mode) {
        // Values are shown with sign as returned; unlike the debt and loan row, no absolute value
        // is taken.
        ViewAnimUtils.showMoney(this.shenyuView, assetItemList.getTotalShenyu());
        ViewAnimUtils.showMoney(this.moneyView, assetItemList.getTotalMoney());
        bindFuzhai(assetItemList.getTotalFuZhai());
    }
}
