/*
 * Immutable data for the tip row that AssetTrendAdapter shows above the monthly sheets.
 */
package assettrend;

import android.view.View;

/**
 * The tip at the head of the asset trend: icon url, title and text, and what a tap on it does.
 */
public class TipsInfo {
    public final String icon;
    /**
     * title and desc are string resource ids; AssetTrendAdapter passes them to
     * TextView.setText(int).
     */
    public final int title;
    public final int desc;
    public final View.OnClickListener onClick;

    public TipsInfo(String icon, int title, int desc, View.OnClickListener onClick) {
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.onClick = onClick;
    }
}
