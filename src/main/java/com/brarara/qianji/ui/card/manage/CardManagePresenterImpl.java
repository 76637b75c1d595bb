/*
 * Presenter for the card list that loads cards either from the local CardCache on a background
 * thread or from the server through CardApi, handing each result to the view's onGetList. A local
 * load posts its result through MessageHandler to onLocalListLoaded, which shows the cached list
 * and then fetches remotely when the cache is empty or stale. A successful remote fetch overwrites
 * the cache and records the refresh time that the staleness check reads. Tapping a card opens an
 * action sheet for sharing its number or details, editing it, or deleting it after confirmation.
 */
package com.brarara.qianji.ui.card.manage;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.card.api.CardApi;
import com.brarara.qianji.data.bill.CardCache;
import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.card.CardSubmitActivity;

import app.device.vendor.FunctionUtils;
import app.net.RequestListener;
import app.ui.dialog.DialogHelper;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;

import java.util.Arrays;
import java.util.List;

class CardManagePresenterImpl
    extends BasePX<CardManageView>
    implements CardManagePresenter {

  /**
   * Carries the cache result from the background thread to onLocalListLoaded.
   */
  private MessageHandler handler = new MessageHandler(this);

  CardManagePresenterImpl(CardManageView view) {
    super(view);
  }

  private String getStringRes(int res) {
    return this.view.getContext().getString(res);
  }

  @Override
  public void onCardItemClicked(Card card) {
    if (null == view) return;

    String[] items = view.getContext().getResources().getStringArray(R.array.cardManageOptions);
    // The view's context must be a BaseActivity2, since it is used to start screens and show
    // dialogs.
    BaseActivity2 activity = (BaseActivity2) view.getContext();
    ActionSheet actionSheet = new ActionSheet(Arrays.asList(items),
        null,
        null,
        getStringRes(R.string.cancel),
        (dialog, anchor, text, position) -> {
          // Positions follow the order of R.array.cardManageOptions: 0 shares the number only, 1
          // the full details, 2 opens editing, 3 asks before deleting; any other position only
          // dismisses.
          switch (position) {
            case 0:
              copyCardInfo(card, true);
              break;
            case 1:
              copyCardInfo(card, false);
              break;
            case 2:
              Intent intent = new Intent(activity, CardSubmitActivity.class);
              intent.putExtra("edit_card", card);
              activity.startActivity(intent);
              break;
            case 3:
              // deleteCard runs only when the user confirms the alert.
              activity.showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(activity, R.string.warning, R.string.card_manage_delete_msg, (dialog1, which) -> deleteCard(card)));
              break;
          }
          dialog.dismiss();
        }, null);
    actionSheet.show(activity.getSupportFragmentManager(), "option-dialog");
  }

  @Override
  public void startGetList(boolean forceNet) {
    // true skips the cache and asks the server directly.
    if (forceNet) {
      fetchRemote();
    } else {
      loadLocal();
    }
  }

  private void fetchRemote() {
    RequestListener<ListResponse<Card>> listener = new RequestListener<ListResponse<Card>>() {
      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        // A null list marked remote makes the screen stop refreshing and keep its current cards.
        if (null != view) view.onGetList(null, true);
      }

      @Override
      public void onExecuteRequest(ListResponse<Card> resp) {
        super.onExecuteRequest(resp);
        if (resp.isSuccess()) {
          // Only a successful response overwrites the cache and stamps "last_card_refresh_time",
          // the value onLocalListLoaded checks.
          new CardCache().saveList(resp.getData(), true);
          AppHelper.recordTimeUser("last_card_refresh_time");
        }
      }

      @Override
      public void onFinish(ListResponse<Card> resp) {
        super.onFinish(resp);
        if (null != view) view.onGetList(resp.getData(), true);
      }
    };
    request(new CardApi().list(AccountManager.getInstance().getLoginUserID(), listener));
  }

  private void loadLocal() {
    // The cache query runs off the calling thread, and its list is sent as the Message object to
    // handler.
    ThreadUtils.runInBackground(() -> {
      CardCache cache = new CardCache();
      List<Card> list = cache.listByUser(AccountManager.getInstance().getLoginUserID());
      Message message = handler.obtainMessage();
      message.obj = list;
      message.sendToTarget();
    });
  }

  private void onLocalListLoaded(List<Card> list) {
    // Refresh from the server when there is no local data or it is older than a day
    boolean loadRemote = (!list.isEmpty() && !AppHelper.timeoutUser("last_card_refresh_time", 86400000)) ? false : true;
    // isRemote is the inverse of loadRemote, telling the view whether this list is the final one
    // or a fetch follows.
    if (null != view) this.view.onGetList(list, !loadRemote);
    if (loadRemote) fetchRemote();
  }

  private void copyCardInfo(Card card, boolean justNumber) {
    String content;
    if (justNumber) {
      // Spaces are removed, so "1234 5678" is shared as "12345678".
      content = card.getCardno().replace(" ", "");
    } else {
      // Lines are joined with CRLF; the number and bank lines are always present, the owner and
      // remark lines only when non-empty.
      StringBuilder sb = new StringBuilder();
      String cardnumber = card.getCardno().replace(" ", "");
      sb.append(getStringRes(R.string.card_no));
      sb.append(cardnumber);
      sb.append("\r\n");
      sb.append(getStringRes(R.string.card_bank));
      sb.append(card.getBank());
      if (!TextUtils.isEmpty(card.getOwner())) {
        sb.append("\r\n");
        sb.append(getStringRes(R.string.card_owner));
        sb.append(card.getOwner());
      }
      if (!TextUtils.isEmpty(card.getRemark())) {
        sb.append("\r\n");
        sb.append(getStringRes(R.string.card_remark));
        sb.append(card.getRemark());
      }
      content = sb.toString();
    }
    FunctionUtils.shareText(content, "", null);
  }

  private void deleteCard(Card card) {
    BaseActivity2 activity = (BaseActivity2) view.getContext();
    // The progress dialog shown here is cleared in both onError and onFinish.
    activity.showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(activity));
    RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {
      @Override
      public void onExecuteRequest(SingleResponse resp) {
        super.onExecuteRequest(resp);
        // The cached copy is removed only when the server reports success.
        if (resp.isSuccess()) {
          CardCache cache = new CardCache();
          cache.delete(card);
        }
      }

      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        activity.clearDialog();
      }

      @Override
      public void onFinish(SingleResponse resp) {
        super.onFinish(resp);
        activity.clearDialog();
        if (null != view) view.onCardDeleted(card);
      }
    };
    request(new CardApi().delete(card.getId(), listener));
  }

  /**
   * Unwraps the List<Card> carried in msg.obj and passes it to the presenter returned by getRef.
   */
  private static class MessageHandler extends WeakHandler<CardManagePresenterImpl> {

    public MessageHandler(CardManagePresenterImpl ref) {
      super(ref);
    }

    @Override
    public void onMessage(Message msg) {
      List<Card> list = (List<Card>) msg.obj;
      getRef().onLocalListLoaded(list);
    }
  }

}
