/*
 * Exposes the floating window's active and idle icon ids as constants copied from R.drawable; the
 * private constructor keeps the class from being instantiated.
 */
package keepalive;

import com.brarara.qianji.R;

/** Icons of the keep-alive floating window. */
public final class KeepAliveDrawableRes {
    public static final int auto_record_keep_alive_floating_window_ic_active = R.drawable.auto_record_keep_alive_floating_window_ic_active;
    public static final int auto_record_keep_alive_floating_window_ic_idle = R.drawable.auto_record_keep_alive_floating_window_ic_idle;

    private KeepAliveDrawableRes() {
    }
}
