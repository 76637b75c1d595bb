/*
 * Mirrors the floating window's status text and icon view ids from R.id as constants.
 */
package keepalive;

import com.brarara.qianji.R;

/** View ids in the keep-alive floating window layouts. */
public final class KeepAliveViewIdRes {
    public static final int tv_floating_status = R.id.tv_floating_status;
    public static final int iv_floating_icon = R.id.iv_floating_icon;

    private KeepAliveViewIdRes() {
    }
}
