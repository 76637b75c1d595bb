/*
 * Declares the drawer's view and presenter contract. The view exposes refresh and scaling hooks,
 * and the presenter supplies the unsynced-items text for the sync row.
 */
package com.brarara.qianji.ui.maindrawer;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;

public class MainDrawerContract {

    public interface View extends IView<Presenter> {

        void setContentScale(float scale);

        void refreshAccount();

        void refreshDayCount(int daycount);

        void refreshHeaderBgImage();

        void refreshSyncCount();

    }

    public interface Presenter extends IPresenter<View> {

        CharSequence getUnSyncString();

    }

}
