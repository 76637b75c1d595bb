/*
 * Uploads a user's unsynced records in one request and stores what the server returns. syncAll
 * refuses when nobody is logged in or the syncing flag is set; otherwise it runs a task that asks
 * each registered SyncSource for its pending items, turns them into change and delete lists with
 * buildUnsyncJson, and nests each result under that source's key. uploadSyncData posts the object
 * through BillApi and reports through the optional SyncListener, and a successful response is
 * saved via BillRepository. The request callbacks clear the syncing flag.
 */
package com.brarara.qianji.sync;

import android.content.Context;

import app.base.core.thread.ThreadUtils;

import app.ui.dialog.CollectionUtils;
import app.log.Logger;
import app.net.RequestListener;
import app.volley.VolleyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.http.BillApi;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.BillSyncResult;

import java.util.HashMap;
import java.util.List;

/**
 * 同步服务器数据
 */
public class SyncManager {

  private static final String TAG = "f";

  /**
   * 账单
   */
  public static final int BILL = 1;
  /**
   * 类别
   */
  public static final int CATEGORY = 2;

  /**
   * Delete wins over update: an item flagged both ways adds only its id to the second array. Null
   * items and items with neither flag are skipped. Example: A (update), B (delete, id 9) and C
   * (neither) give the first array [A's JSON] and the second [9].
   */
  public static <T extends SyncItem> void assembleUnsyncData(List<T> list, JsonArray jsonArray, JsonArray jsonArray2) {
    for (T t : list) {
      if (t != null) {
        if (t.sync_is_delete()) {
          jsonArray2.add(t.sync_get_id());
        } else if (t.sync_is_update()) {
          jsonArray.add(t.toSyncJson());
        }
      }
    }
  }

  private static SyncManager instance;
  /**
   * Keyed by the BILL and CATEGORY constants; the constructor registers only BILL.
   */
  private HashMap<Integer, SyncSource> syncers;

  private boolean syncing;

  public static SyncManager getInstance() {
    if (instance == null) {
      synchronized (SyncManager.class) {
        if (instance == null) {
          instance = new SyncManager();
        }
      }
    }
    return instance;
  }

  private SyncManager() {
    this.syncers = new HashMap<>();
    this.syncing = false;
    this.syncers.put(BILL, new BillSyncSource());
  }

  /**
   * The same instance, for callers that reach it through Companion.
   */
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    public SyncManager getInstance() {
      return SyncManager.getInstance();
    }
  }

  /**
   * Uploads the logged-in user's unsynced data, with no listener.
   */
  public void startSync(Context context) {
    syncAll(AccountManager.getInstance().getLoginUserID(), null);
  }

  public boolean isSyncing() {
    return this.syncing;
  }

  /**
   * Each rejection reports through the listener, if any, and does no work. In the task, sources
   * with nothing pending add nothing, and jsonObject stays null when none have data; with bills
   * only, the payload looks like {"bills":{"changelist":[...]}}.
   */
  public void syncAll(final String str, final SyncListener syncListener) {
    if (!AccountManager.getInstance().isLogin()) {
      if (syncListener != null) {
        syncListener.onSyncError("not login");
      }
    } else if (this.syncing) {
      if (syncListener != null) {
        syncListener.onSyncError("has sync-ing");
      }
    } else {
      ThreadUtils.execute(() -> {
        JsonObject jsonObject = null;
        for (SyncSource source : syncers.values()) {
          if (source != null) {
            JsonObject buildUnsyncJson = buildUnsyncJson(str, source);
            if (buildUnsyncJson != null) {
              if (jsonObject == null) {
                jsonObject = new JsonObject();
              }
              jsonObject.add(source.getKey(), buildUnsyncJson);
            }
          }
        }

        uploadSyncData(jsonObject, syncListener);
      });
    }
  }

  private void resetSyncing() {
    this.syncing = false;
  }

  /**
   * Returns null when the source yields null or an empty list. Empty arrays are left out, so a
   * list whose items carry neither flag yields an empty object that is still uploaded under the
   * source key.
   */
  private JsonObject buildUnsyncJson(String str, SyncSource syncSource) {
    List allUnSync = syncSource.getAllUnSync(str);
    if (!CollectionUtils.notEmpty(allUnSync)) {
      return null;
    }
    Logger.info(TAG, "未同步账单数 " + allUnSync.size());

    JsonObject jsonObject = new JsonObject();
    JsonArray jsonArray = new JsonArray();
    JsonArray jsonArray2 = new JsonArray();
    assembleUnsyncData(allUnSync, jsonArray, jsonArray2);
    if (jsonArray.size() > 0) {
      jsonObject.add("changelist", jsonArray);
    }
    if (jsonArray2.size() > 0) {
      jsonObject.add("dellist", jsonArray2);
    }
    if (Logger.isDebug()) {
      Logger.info(TAG, "同步的账单数据");
      Logger.info(TAG, jsonObject.toString());
    }
    return jsonObject;
  }

  private void uploadSyncData(JsonObject jsonObject, final SyncListener syncListener) {
    // Nothing pending: report finished without sending any request.
    if (jsonObject == null) {
      if (syncListener != null) {
        syncListener.onSyncFinished();
      }
      return;
    }

    if (Logger.isDebug()) {
      Logger.info(TAG, "同步数据 " + jsonObject.toString());
    }

    VolleyManager.runRequest(
        new BillApi().syncAll(jsonObject, new RequestListener<ValueResponse<SyncResponse>>() {

          @Override
          public void onError(int i, String str) {
            super.onError(i, str);
            resetSyncing();
            if (syncListener != null) {
              syncListener.onSyncError(str);
            }
          }

          @Override
          public void onExecuteRequest(ValueResponse<SyncResponse> response) {
            super.onExecuteRequest(response);
            // Only a successful response is written back to the repository.
            if (response.isSuccess()) {
              saveSyncResult(response.getData());
            }
          }

          @Override
          public void onFinish(ValueResponse<SyncResponse> response) {
            super.onFinish(response);
            resetSyncing();

            // A bill result marked has_failed becomes an error callback even though the request
            // itself completed.
            BillSyncResult billSyncResult = response.getData().bill;
            if (syncListener != null) {
              if (billSyncResult != null && billSyncResult.has_failed) {
                syncListener.onSyncError("同步失败");
              } else {
                syncListener.onSyncFinished();
              }
            }
          }
        })
        , hashCode()
    );
  }

  /**
   * Skips a null body; otherwise hands on its bill part, which may itself be null.
   */
  private void saveSyncResult(SyncResponse syncResponse) {
    if (syncResponse == null) return;
    new BillRepository().saveSyncedResult(syncResponse.bill);
  }
}
