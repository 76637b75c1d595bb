/*
 * Base screen holding one current dialog and a list of local broadcast receivers, both tied to the
 * activity's lifecycle. showDialog and clearDialog accept calls from any thread and post their
 * work with runOnUiThread when off the main thread, so the dialog field is handled on the main
 * thread. Receivers enter through addTask, which the register methods all delegate to, and
 * onDestroy unregisters them and cancels a showing dialog. isDestroyed is extended for old
 * platform versions by a flag set at the end of onDestroy.
 */
package app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;
import app.device.vendor.FunctionUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity extends com.brarara.arc.lifecycle.BaseActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private Dialog dialog;
    /**
     * Set at the end of onDestroy; read only by the old-version branch of isDestroyed.
     */
    private AtomicBoolean destroyedFlag;

    /**
     * Null until the first addTask and reset to null by cancelTasks, so a later addTask starts a
     * new list.
     */
    private ArrayList<BaseActionReceiver> tasks = null;

    protected void setStatusBarColor2(int statusBarColor) {
        if (FunctionUtils.supportsStatusBarColor()) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Takes a colour resource, where setStatusBarColor2 takes the colour itself.
     */
    protected void setStatusBarColor(int colorRes) {
        setStatusBarColor2(ContextCompat.getColor(this, colorRes));
    }

    protected final void cancelTasks() {
        if (tasks == null) {
            return;
        }
        for (BaseActionReceiver actionReceiver : tasks) {
            LocalBroadcast.unregisterReceiver(actionReceiver);
        }
        tasks.clear();
        tasks = null;
    }

    public void clearDialog() {
        // Once the activity reports destroyed nothing is done; onDestroy cancels the dialog
        // itself.
        if (isDestroyed()) {
            return;
        }
        // Off the main thread the showing check is posted too, so it sees the dialog as it is when
        // the cancel runs.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDialogShowing())
                        return;
                    dialog.cancel();
                }
            });
        } else {
            if (!isDialogShowing())
                return;

            dialog.cancel();
        }
    }

    /**
     * The cast is unchecked: a wrong view type fails with ClassCastException where the result is
     * assigned, and a missing id gives null.
     */
    public <T extends View> T fview(int id) {
        return (T) findViewById(id);
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public boolean isDestroyed() {
        // Before JELLY_BEAN_MR1, destroyedFlag or a finishing activity counts as destroyed, and
        // the flag exists only after onCreate has run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return super.isDestroyed();

        return destroyedFlag.get() || isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyedFlag = new AtomicBoolean(false);
    }

    /**
     * Receivers are unregistered and the dialog cancelled directly, because clearDialog returns
     * early once isDestroyed is true, which the platform may already report here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTasks();
        if (isDialogShowing()) {
            dialog.cancel();
        }
        destroyedFlag.set(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean showDialog(final Dialog dialog) {
        // Off the main thread the body is posted and true returned at once, whatever the posted
        // code later finds; only the main-thread path can return false.
        boolean isInUiThread = Looper.getMainLooper() == Looper.myLooper();
        if (!isInUiThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearDialog();
                    if (dialog == null) {
                        Logger.debug(TAG, "showDialog failed:dialog is null");
                        return;
                    }
                    if (isDestroyed()) {
                        Logger.debug(TAG, "showDialog failed: activity has been destroyed");
                        return;
                    }
                    BaseActivity.this.dialog = dialog;
                    if (!dialog.isShowing()) {
                        Logger.debug(TAG, "show dialog...");
                        dialog.show();
                    }
                }
            });
        } else {
            clearDialog();
            if (dialog == null) {
                Logger.error(TAG, "showDialog failed:dialog is null");
                return false;
            }
            // Unlike the posted path, a finishing activity is refused here on all versions.
            if (isFinishing()) {
                Logger.error(TAG, "showDialog failed: activity has been destroyed");
                return false;
            }
            if (isDestroyed()) {
                Logger.error(TAG, "showDialog failed: activity has been destroyed");
                return false;
            }
            // Stored before show, so a later clearDialog can cancel it even when show is skipped
            // because it was already showing.
            this.dialog = dialog;
            if (!dialog.isShowing()) {
                Logger.debug(TAG, "show dialog...");
                dialog.show();
            }
        }
        return true;
    }

    /**
     * The listener is set only on a found view; a missing id gives null.
     */
    public <T extends View> T fview(int id, View.OnClickListener listener) {
        T view = (T) findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Returns false, with nothing registered, for a null receiver or one already listed; otherwise
     * the receiver is listed before it is registered, so cancelTasks will unregister it.
     */
    protected final boolean addTask(BaseActionReceiver actionReceiver, String... action) {
        if (actionReceiver == null) {
            return false;
        }
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        if (!tasks.contains(actionReceiver)) {
            tasks.add(actionReceiver);
        } else {
            return false;
        }
        LocalBroadcast.registerReceiver(actionReceiver, action);
        return true;
    }

    protected void navigateTo(Class activityClass) {
        startActivity(new Intent(thisActivity(), activityClass));
    }

    protected void openActivity(Class activityClass) {
        navigateTo(activityClass);
    }

    /**
     * This and the other register methods all delegate to addTask unchanged.
     */
    protected final boolean registerActionReceiver(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerActionHandler(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerAction(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerActions(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerBroadcastReceiver(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    /**
     * The presenter follows this screen's lifecycle.
     */
    protected void bindPresenter(LifecycleObserver presenter) {
        addObserver(presenter);
    }

    /**
     * The same addObserver call as bindPresenter, as are the two below.
     */
    protected void attachPresenter(LifecycleObserver presenter) {
        addObserver(presenter);
    }

    protected void addPresenter(LifecycleObserver presenter) {
        addObserver(presenter);
    }

    protected void registerPresenter(LifecycleObserver presenter) {
        addObserver(presenter);
    }

    public final Activity thisActivity() {
        return this;
    }

}
