package app.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;

import app.base.ids.StringIds;
import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;
import app.device.vendor.ToastUtils;
import app.ui.activity.BaseActivity;
import app.ui.activity.ToolbarActivity;

import java.util.ArrayList;

public abstract class BaseFragment extends com.brarara.arc.lifecycle.BaseFragment {

    protected View rootView;
    private boolean firstResumed;
    /**
     * Defaults to true; only setKeepable changes it.
     */
    private boolean keepable = true;
    protected Context context;

    private ArrayList<BaseActionReceiver> tasks = null;

    private void cancelTasks() {
        if (tasks == null) {
            return;
        }
        for (BaseActionReceiver actionReceiver : tasks) {
            LocalBroadcast.unregisterReceiver(actionReceiver);
        }
        tasks.clear();
        tasks = null;
    }

    protected void clearActivityDialog() {
        if (getActivity() != null && (getActivity() instanceof ToolbarActivity)) {
            ToolbarActivity activity = (ToolbarActivity) getActivity();
            activity.clearDialog();
        }
    }

    /**
     * A repeated receiver is not added twice to the list, but registerReceiver is still called
     * again and true is returned.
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
        }
        LocalBroadcast.registerReceiver(actionReceiver, action);
        return true;
    }

    public <T extends View> T fview(int id) {
        return findViewWithListener(id, null);
    }

    public boolean getIsKeepable() {
        return this.keepable;
    }

    public abstract int getLayout();

    public abstract void initViews();

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * On invalid arguments this calls onDestroy directly, which unregisters tasks and nulls
     * context, but the fragment is not removed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseArguments()) {
            ToastUtils.getInstance().show(StringIds.error_invalid_params);
            onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the root of the layout resource are
        // not applied.
        rootView = inflater.inflate(getLayout(), null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTasks();
        // Cleared so the fragment does not keep a reference to the destroyed context.
        context = null;
    }

    public void onFirstResume() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.firstResumed) {
            this.firstResumed = true;
            onFirstResume();
        }
    }

    public boolean parseArguments() {
        return true;
    }

    public void setKeepable(boolean able) {
        this.keepable = able;
    }

    /**
     * Returns null until onCreateView has set rootView; the listener is set only when both the
     * view and the listener are non-null.
     */
    protected <T extends View> T findViewWithListener(int id, View.OnClickListener listener) {
        if (rootView != null) {
            T view = (T) rootView.findViewById(id);
            if (!(view == null || listener == null)) {
                view.setOnClickListener(listener);
            }
            return view;
        }
        return null;
    }

    /**
     * Silently ignored when the dialog is null, the fragment is detached, or the host is not a
     * BaseActivity.
     */
    protected void showActivityDialog(Dialog dialog) {
        if (dialog != null && !isDetached() && getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showDialog(dialog);
        }
    }

    protected void navigateTo(Class cls) {
        getActivity().startActivity(new Intent(getActivity(), cls));
    }

    protected final boolean registerActionReceiver(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerLocalReceiver(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerActions(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerAction(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected <T extends View> T fviewWithClick(int id, View.OnClickListener listener) {
        return findViewWithListener(id, listener);
    }

    // The same as fviewWithClick, under the names the fragments call it by.
    protected <T extends View> T bindClick(int id, View.OnClickListener listener) {
        return findViewWithListener(id, listener);
    }

    protected <T extends View> T bindClickView(int id, View.OnClickListener listener) {
        return findViewWithListener(id, listener);
    }

    protected <T extends View> T findViewAndClick(int id, View.OnClickListener listener) {
        return findViewWithListener(id, listener);
    }

    protected <T extends View> T setClickListener(int id, View.OnClickListener listener) {
        return findViewWithListener(id, listener);
    }

    protected <T extends View> T setOnClick(int id, View.OnClickListener listener) {
        return findViewWithListener(id, listener);
    }

    protected final boolean registerReceiver(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected final boolean registerBroadcastReceiver(BaseActionReceiver actionReceiver, String... action) {
        return addTask(actionReceiver, action);
    }

    protected void launchActivity(Class cls) {
        navigateTo(cls);
    }

    protected void showDialog(Dialog dialog) {
        showActivityDialog(dialog);
    }

    protected void dismissDialog() {
        clearActivityDialog();
    }

    protected void hideDialog() {
        dismissDialog();
    }

    protected void hideProgressDialog() {
        dismissDialog();
    }

    protected void clearDialog() {
        dismissDialog();
    }

    /**
     * The presenter follows this fragment's lifecycle.
     */
    protected void bindPresenter(LifecycleObserver presenter) {
        addObserver(presenter);
    }

    protected void attachPresenter(LifecycleObserver presenter) {
        addObserver(presenter);
    }
}
