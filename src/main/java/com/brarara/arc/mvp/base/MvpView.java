/*
 * Deprecated view contract: set up from a root View, expose a Context, and accept a presenter.
 */
package com.brarara.arc.mvp.base;

import android.content.Context;
import android.view.View;

@Deprecated
public interface MvpView<P extends Presenter> {

    @Deprecated
    void init(View view);

    @Deprecated
    Context getContext();

    @Deprecated
    void setPresenter(P presenter);
}
