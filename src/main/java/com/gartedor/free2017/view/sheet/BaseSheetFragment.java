/*
 * Base for bottom-sheet dialog fragments. A subclass either gives a layout resource or returns -1
 * and builds its view in createView; onCreateView stores the result in rootView and then calls
 * initViews, where view lookups through fview or findViewWithClick become usable. Volley requests
 * are tagged with the fragment's hashCode, so dismissing the dialog cancels every request it
 * started. The activity logger is notified when the dialog is created and when it is dismissed. A
 * lazily filled id-to-view cache is emptied in onDestroyView.
 */
package com.gartedor.free2017.view.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.brarara.qianji.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import app.log2.ActivityLogger;
import app.volley.VolleyManager;

public abstract class BaseSheetFragment extends BottomSheetDialogFragment {

    protected View rootView;

    private HashMap findViewCache;

    /**
     * Searches rootView, so it is only usable after onCreateView; may return null, and the
     * listener is attached only when both view and listener exist.
     */
    protected final <T extends View> T findViewWithClick(int vid, View.OnClickListener listener) {
        T btn = rootView.findViewById(vid);
        if (btn != null && listener != null) {
            btn.setOnClickListener(listener);
        }
        return btn;
    }

    protected final <T extends View> T bindClick(int vid, View.OnClickListener listener) {
        return findViewWithClick(vid, listener);
    }

    protected final <T extends View> T findViewWithClick2(int vid, View.OnClickListener listener) {
        return findViewWithClick(vid, listener);
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Fails fast with a NullPointerException when the id is not under rootView, instead of
     * returning null.
     */
    protected final <T extends View> T fview(int vid) {
        T view = findViewWithClick(vid, null);
        if (view == null) {
            throw new NullPointerException();
        }
        return view;
    }

    /**
     * Returning -1 switches onCreateView to the createView path.
     */
    public abstract int getLayoutResId();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ActivityLogger.INSTANCE.onCreate(this.getClass().getSimpleName());
        // style resource for the bottom sheet dialog, used when getTheme() does not supply one
        int theme = getTheme();
        return new BottomSheetDialog(requireContext(), theme != 0 ? theme : R.style.MyTheme_BottomSheetDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On the -1 path createView must return a view, otherwise a NullPointerException is
        // thrown; the view is added to the container explicitly, full width and wrap-content
        // height.
        if (getLayoutResId() == -1) {
            Context context = inflater.getContext();
            rootView = createView(context);
            if (rootView == null) {
                throw new NullPointerException();
            }
            if (container != null) {
                container.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // With a non-null container, inflate attaches the layout to it and returns the
            // container itself, so rootView is then the container.
            rootView = inflater.inflate(getLayoutResId(), container);
        }
        // Runs after rootView is assigned, so subclasses can look up views here.
        initViews();
        return rootView;
    }

    protected View createView(Context context) {
        return null;
    }

    protected void initViews() {

    }

    /*
     * ===============================================================================================
     *
     *                           V o l l e y  r e q u e s t  s e c t i o n
     *
     * ===============================================================================================
     */
    protected final void addRequest(Request request) {
        runRequest(request);
    }

    protected final void runRequest(Request<Object> request) {
        if (request == null) {
            return;
        }
        // The hashCode tag is what onDismiss cancels by, tying every request's lifetime to this
        // dialog.
        VolleyManager.runRequest(request, hashCode());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancels every request tagged with this fragment before logging and the framework
        // dismissal.
        VolleyManager.cancelRequest(hashCode());

        String clzName = this.getClass().getSimpleName();
        ActivityLogger.INSTANCE.onDestroy(clzName);

        super.onDismiss(dialog);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Creates the map on first use and returns null while the fragment has no view. Because a null
     * lookup result is cached as null, the search is repeated on every call.
     */
    public View _$_findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = (View) findViewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops cached views after the view hierarchy is gone, so they are not returned for a
        // recreated view.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
