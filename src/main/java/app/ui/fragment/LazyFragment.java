/*
 * Defers loading until the fragment has its view and is visible, then runs onLazyLoad once;
 * onResume and setUserVisibleHint both try the load.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LazyFragment extends BaseFragment {

    private boolean viewCreated = false;
    private AtomicBoolean lazyInited = new AtomicBoolean(false);

    private boolean isLazyInited() {
        return this.lazyInited.get();
    }

    protected abstract void onLazyLoad();

    // Loads once, after the view exists and the fragment is visible (or when forced)
    protected void tryLazyLoad(boolean forceLoad) {
        // A visibility hint that arrives before the view exists returns here; the load then
        // happens on a later resume or hint.
        if (!this.viewCreated || isLazyInited()) {
            return;
        }
        if (forceLoad || getUserVisibleHint()) {
            // Marked before onLazyLoad, so a call from inside it does not load again;
            // setIsLazyInited(false) allows a new load.
            setIsLazyInited(true);
            onLazyLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after the base class has run initViews, so onLazyLoad sees the views.
        this.viewCreated = true;
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad(false);
    }

    public void setIsLazyInited(boolean isInited) {
        lazyInited.set(isInited);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad(false);
    }
}
