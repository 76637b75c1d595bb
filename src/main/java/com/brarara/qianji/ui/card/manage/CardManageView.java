/*
 * Callbacks the card presenter uses on its screen: a context for resources and dialogs, list
 * results, and deletions.
 */
package com.brarara.qianji.ui.card.manage;

import android.content.Context;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Card;

import java.util.List;

public interface CardManageView extends XView {

  Context getContext();

  void onGetList(List<Card> list, boolean isRemote);

  void onCardDeleted(Card card);
}
