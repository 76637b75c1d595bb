/*
 * One shared instance owns the only toast on screen. Every public method ends in the CharSequence
 * toast, which resolves a context, then always builds and shows the toast on the main thread,
 * either directly or by posting to mainHandler. current is read and written only inside that
 * main-thread runnable, so it needs no lock.
 */
package app.device.vendor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.base.context.AppContextHolder;

/**
 * Shows toasts from any thread; a new toast replaces the one still showing. Error, warning,
 * success and info toasts differ only in name: all show the given text.
 */
public class ToastUtils {

    /**
     * Created eagerly with the class, so its Handler binds to the main looper whatever thread
     * loads it first.
     */
    private static final ToastUtils INSTANCE = new ToastUtils();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last toast shown, cancelled before the next so messages replace each other instead of
     * queueing.
     */
    private Toast current;

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public static ToastUtils get() {
        return INSTANCE;
    }

    public static ToastUtils instance() {
        return INSTANCE;
    }

    private void toast(Context context, CharSequence text, int duration) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is kept so a pending toast holds no reference to an activity.
        final Context ctx = (context != null ? context : AppContextHolder.getApplication()).getApplicationContext();
        Runnable show = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(ctx, text, duration);
            current.show();
        };
        // Off the main thread the toast is posted and shows later; on it, it shows at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    private void toast(Context context, int resId, int duration) {
        // The string is resolved on the calling thread, with the given context or the Application.
        Context ctx = context != null ? context : AppContextHolder.getApplication();
        toast(ctx, ctx.getString(resId), duration);
    }

    public void show(int resId) { toast(null, resId, Toast.LENGTH_SHORT); }
    public void show(CharSequence text) { toast(null, text, Toast.LENGTH_SHORT); }
    public void show(Context context, int resId) { toast(context, resId, Toast.LENGTH_SHORT); }
    public void show(Context context, CharSequence text) { toast(context, text, Toast.LENGTH_SHORT); }

    public void showToast(int resId) { show(resId); }
    public void showToast(CharSequence text) { show(text); }
    public void showToast(Context context, int resId) { show(context, resId); }
    public void showToast(Context context, CharSequence text) { show(context, text); }

    public void showShort(int resId) { show(resId); }
    public void showShort(CharSequence text) { show(text); }

    /**
     * The only methods that use the long duration; every other entry point is short.
     */
    public void showLong(int resId) { toast(null, resId, Toast.LENGTH_LONG); }
    public void showLong(CharSequence text) { toast(null, text, Toast.LENGTH_LONG); }
    public void showToastLong(int resId) { showLong(resId); }

    public void showMessage(int resId) { show(resId); }
    public void showMessage(CharSequence text) { show(text); }
    public void showMessage(Context context, CharSequence text) { show(context, text); }

    public void showText(CharSequence text) { show(text); }
    public void showText(Context context, CharSequence text) { show(context, text); }
    public void showToastText(Context context, CharSequence text) { show(context, text); }
    public void showRes(int resId) { show(resId); }
    public void showToastRes(int resId) { show(resId); }
    public void showToastResId(Context context, int resId) { show(context, resId); }

    public void showInfo(int resId) { show(resId); }
    public void showInfo(CharSequence text) { show(text); }
    public void showInfo(Context context, int resId) { show(context, resId); }
    public void showInfo(Context context, CharSequence text) { show(context, text); }
    public void info(Context context, int resId) { show(context, resId); }
    public void hint(Context context, CharSequence text) { show(context, text); }
    public void notice(Context context, CharSequence text) { show(context, text); }

    public void showSuccess(int resId) { show(resId); }
    public void showSuccess(CharSequence text) { show(text); }
    public void showSuccess(Context context, int resId) { show(context, resId); }
    public void showSuccess(Context context, CharSequence text) { show(context, text); }
    public void showSuccessToast(Context context, int resId) { show(context, resId); }
    public void success(Context context, int resId) { show(context, resId); }

    public void showError(int resId) { show(resId); }
    public void showError(CharSequence text) { show(text); }
    public void showError(Context context, int resId) { show(context, resId); }
    public void showError(Context context, CharSequence text) { show(context, text); }
    public void showErrorText(CharSequence text) { show(text); }
    public void showErrorResId(Context context, int resId) { show(context, resId); }
    public void error(int resId) { show(resId); }
    public void error(Context context, int resId) { show(context, resId); }

    public void showWarning(int resId) { show(resId); }
    public void showWarning(CharSequence text) { show(text); }
    public void showWarning(Context context, int resId) { show(context, resId); }
    public void showWarningResId(Context context, int resId) { show(context, resId); }
    public void showWarning(Context context, CharSequence text) { show(context, text); }
    public void showWarn(int resId) { show(resId); }
    public void showToastWarning(Context context, CharSequence text) { show(context, text); }
    public void showToastResIdWarning(Context context, int resId) { show(context, resId); }
    public void warning(Context context, CharSequence text) { show(context, text); }
}
