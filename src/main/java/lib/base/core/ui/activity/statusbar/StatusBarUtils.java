/*
 * Sets the status bar colour, icon mode and layout flags on an activity's window, and reads the
 * status and navigation bar sizes. setTransparentStatusBar combines the setters: first the layout
 * flags, then a transparent colour, then the icon mode. The activity methods return without doing
 * anything for a null activity.
 */
package lib.base.core.ui.activity.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Status bar colour and icon mode. Mode 0 draws dark icons (for light bars), mode 1 light icons.
 */
public class StatusBarUtils {

    public static void setStatusBarMode(Activity activity, int mode) {
        // The light status bar flag exists only from API 23, so older systems keep their default
        // icons.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Any mode other than 0 clears the flag and gives light icons. Only this one flag changes;
        // the other visibility flags are kept.
        if (mode == 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarStyle(Activity activity, int mode) {
        setStatusBarMode(activity, mode);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The window paints its own status bar colour only when this flag is set; without it,
        // setStatusBarColor would have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * Lets the content draw under a transparent status bar, with the given icon mode.
     */
    public static void setTransparentStatusBar(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Colour 0 is fully transparent in ARGB, so the content shows through the bar.
        setStatusBarColor(activity, 0);
        setStatusBarMode(activity, mode);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's own status_bar_height dimension by name and returns 0 when the
        // lookup finds no resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the window has a navigation bar at the bottom (gesture or buttons).
     */
    public static boolean hasNavigationBarInset(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        // Root insets are null until the decor view is attached, so a call made that early returns
        // false.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(((Activity) context).getWindow().getDecorView());
        return insets != null && insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom > 0;
    }

    /**
     * Adds the navigation bar height to the view's bottom margin once the insets are known.
     */
    public static void addNavigationBarMargin(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        // The original margin is captured once, so repeated inset passes do not add up: e.g. a
        // base of 16 and a 48 px bar give 64 on every pass, not 112 on the second.
        final int base = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.bottomMargin = base + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            v.setLayoutParams(lp);
            return insets;
        });
        // Requests a new insets pass, so the listener also runs when the insets were already
        // dispatched before it was set.
        ViewCompat.requestApplyInsets(view);
    }
}
