/*
 * Declares the contract for the main bill list. The presenter loads bills and can delete one. The
 * view receives the list, broadcast intents, page-scroll offsets and whether assets are opened,
 * and exposes its current calendar.
 */
package com.brarara.qianji.bill.mainlist;

import android.content.Intent;

import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.bill.IBillPresenter;
import com.brarara.qianji.data.model.Bill;

import java.util.Calendar;
import java.util.List;

public class MainBillContract {

    interface Presenter extends IBillPresenter<View> {

        void loadBillList();

    }

    public interface View extends IView<Presenter> {

        void startRefresh();

        void onGetList(List<Bill> list);

        void onBroadCastReceived(Intent intent);

        void onAssetOpened(boolean opened);

        void setMainActionListener(MainBillActions.OnMainActionListener listener);

        void onPageScrolled(int position, float positionOffset);

        void refreshHeaderImage();

        Calendar getCurrentCalendar();

    }

}
