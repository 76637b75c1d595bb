/*
 * Converts dp values and dimension resources to pixels, reads the screen size, and makes an
 * activity's window fullscreen. Every size call goes through metrics, so a null Context falls back
 * to the Application from AppContextHolder, which must be set by then. The many short methods are
 * aliases of dpToPx, getDimen and setFullScreen.
 */
package app.device.vendor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import app.base.context.AppContextHolder;

public class DimenUtils {

    /**
     * Null context falls back to the Application; its metrics reflect the app's resources, not any
     * one activity's.
     */
    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context : AppContextHolder.getApplication()).getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // The value is dp times the display density, then rounded: 10 dp at density 2.75 is 27.5,
        // which Math.round turns into 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int getDimen(int resId) {
        // Always reads from the Application's resources, even when a caller holds an activity.
        return AppContextHolder.getApplication().getResources().getDimensionPixelSize(resId);
    }

    public static int getDimenPx(int resId) {
        return getDimen(resId);
    }

    public static int getDimenPixelSize(int resId) {
        return getDimen(resId);
    }

    public static int getDimensionPixel(int resId) {
        return getDimen(resId);
    }

    public static int dimen(int resId) {
        return getDimen(resId);
    }

    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // The same flag is given as value and mask, so only the fullscreen bit changes; activity
        // must be non-null.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showAsFullScreen(Activity activity) {
        setFullScreen(activity);
    }

    public static void setupWindow(Activity activity) {
        setFullScreen(activity);
    }

    public static void applyScreenConfig(Activity activity) {
        setFullScreen(activity);
    }
}
