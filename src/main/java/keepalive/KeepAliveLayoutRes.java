/*
 * Mirrors the floating window's normal and debug layout ids from R.layout as constants; the class
 * only holds them and cannot be instantiated.
 */
package keepalive;

import com.brarara.qianji.R;

/** Layouts of the keep-alive floating window. */
public final class KeepAliveLayoutRes {
    public static final int auto_record_keep_alive_floating_window = R.layout.auto_record_keep_alive_floating_window;
    public static final int auto_record_keep_alive_floating_window_debug = R.layout.auto_record_keep_alive_floating_window_debug;

    private KeepAliveLayoutRes() {
    }
}
