/*
 * Binds the net-asset summary row from the AssetItemList's totals: the shenyu, money and fuzhai
 * amounts, plus a help button. The help listener is attached once in the constructor. bind()
 * rewrites all three amounts each time.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.ui.webview.WebViewActivity;

public final class NetAssetHolder extends BaseAssetHolder<AssetItemList> {

    private final TextView shenyuView;
    private final TextView moneyView;
    private final TextView fuzhaiView;

    /**
     * Unlike in the debt/loan row, the value is shown with its sign rather than as an absolute
     * value. Zero shows the net_asset_no_debt text instead of an amount.
     */
    private final void bindFuzhai(double fuzhai) {
        if (fuzhai != 0.0d) {
            ViewAnimUtils.showMoney(this.fuzhaiView, fuzhai);
        } else {
            this.fuzhaiView.setText(R.string.net_asset_no_debt);
        }
    }

    /**
     * Opens a help page in WebViewActivity, titled with the net_asset_help string and started from
     * the row view's Context.
     */
    static final class HelpClickListener implements View.OnClickListener {
        private final View itemView;

        @Override
        public final void onClick(View view) {
            WebViewActivity.start(this.itemView.getContext(), "http://docs.ledger.example/other/mingci.html#assets", FunctionUtils.getString(R.string.net_asset_help));
        }

        HelpClickListener(View view) {
            this.itemView = view;
        }
    }

    public NetAssetHolder(View view) {
        super(view);

        this.shenyuView = fview(R.id.preview_asset_left);
        this.moneyView = fview(R.id.preview_asset_money);
        this.fuzhaiView = fview(R.id.preview_fuzhai);
        fview(R.id.asset_help, (View.OnClickListener) new HelpClickListener(view));
    }

    @Override
    protected void bind(AssetItemList assetItemList, int mode) {
        ViewAnimUtils.showMoney(this.shenyuView, assetItemList.getTotalShenyu());
        ViewAnimUtils.showMoney(this.moneyView, assetItemList.getTotalMoney());
        bindFuzhai(assetItemList.getTotalFuZhai());
    }
}
