/*
 * Operations the card management screen calls on its presenter: loading cards and handling a
 * tapped card.
 */
package com.brarara.qianji.ui.card.manage;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.Card;

public interface CardManagePresenter extends XPresenter<CardManageView> {

  void startGetList(boolean forceNet);

  void onCardItemClicked(Card card);

}
