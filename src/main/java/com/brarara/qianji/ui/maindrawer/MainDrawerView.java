/*
 * Callbacks the drawer's presenter and host use to refresh sections, deliver the unsynced text,
 * scale content and set the swipe listener.
 */
package com.brarara.qianji.ui.maindrawer;

import com.brarara.arc.mvp.base.XView;

public interface MainDrawerView extends XView {

  void onGetUnSyncString(String unSyncString);

  void refreshBook();

  void refreshAccount();

  void refreshSyncCount();

  void refreshBank();

  void refreshBaoXiao();

  void setContentScale(float scale);

  void setDrawCallback(MainDrawerLayout.SlideLeftListener drawCallback);

}
