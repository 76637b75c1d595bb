/*
 * Supplies the asset-type view with its list from three places in turn: an in-memory cache, a JSON
 * file in internal storage, and the server. startRefresh uses the memory cache when it holds a
 * list. Otherwise it either calls the server directly or reads the file on a background thread,
 * and CacheHandler hands that result back to deliverList. For any delivery not from the server,
 * deliverList also starts a server load when the list is empty or the refresh stamp has expired. A
 * successful server response rewrites the file and the stamp, and a non-empty list is put in the
 * memory cache.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.os.Message;
import android.text.TextUtils;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;
import app.file.share.FileUtils;
import app.file.share.StorageDirs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.asset.model.AssetTypeEntry;
import com.brarara.qianji.helper.MemoryCache;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.asset.api.AssetApi;

import java.io.File;
import java.util.List;

public class AssetTypePresenterImpl extends BasePX<AssetTypeView> implements AssetTypePresenter {

  /**
   * Receives the list read by loadCacheInBackground, which may be null, and passes it on with the
   * server flag false so that an empty or stale file result still leads to a server load.
   */
  private static class CacheHandler extends WeakHandler<AssetTypePresenterImpl> {

    public CacheHandler(AssetTypePresenterImpl assetTypePresenter) {
      super(assetTypePresenter);
    }

    @Override
    protected void onMessage(Message message) {
      ((AssetTypePresenterImpl) this.getRef())
          .deliverList((List<AssetTypeEntry>) message.obj, false);
    }
  }

  private CacheHandler handler;

  public AssetTypePresenterImpl(AssetTypeView assetTypeView) {
    super(assetTypeView);
    this.handler = new CacheHandler(this);
  }

  private static File getCacheFile() {
    return new File(StorageDirs.getInternalStorePath(), "asset_types.qj");
  }

  /**
   * A successful response is written to the file as the raw list JSON and the refresh time is
   * recorded. Only a non-empty list reaches the memory cache, so an empty server answer still
   * leaves startRefresh without a memory hit next time.
   */
  private void loadFromServer() {
    this.view.onStartLoading();
    RequestListener<ListResponse<AssetTypeEntry>> requestListener =
        new RequestListener<ListResponse<AssetTypeEntry>>() {
          @Override
          public void onError(int i, String str) {
            super.onError(i, str);
            // Passing true stops deliverList from calling loadFromServer again, so a failed
            // request does not retry itself in a loop.
            AssetTypePresenterImpl.this.deliverList(null, true);
          }

          @Override
          public void onExecuteRequest(ListResponse<AssetTypeEntry> listResponse) {
            super.onExecuteRequest(listResponse);
            if (listResponse.isSuccess()) {
              FileUtils.saveString(listResponse.getListJsonOfData().toString(),
                  AssetTypePresenterImpl.getCacheFile());
              AppHelper.recordTimeApp("last_refresh_asset_type");
            }
          }

          @Override
          public void onFinish(ListResponse<AssetTypeEntry> listResponse) {
            super.onFinish(listResponse);
            List<AssetTypeEntry> data = listResponse.getData();
            if (CollectionUtils.notEmpty(data)) {
              MemoryCache.Companion.put("cached_asset_type", data);
            }
            AssetTypePresenterImpl.this.deliverList(data, true);
          }
        };
    addRequest(new AssetApi().typeList(requestListener));
  }

  /**
   * Runs on the thread started by startRefresh and sends the list to the handler even when it is
   * null or empty, so the view always gets an answer.
   */
  private void loadCacheInBackground() {
    List<AssetTypeEntry> readCachedTypes = readCachedTypes();
    if (CollectionUtils.notEmpty(readCachedTypes)) {
      MemoryCache.Companion.put("cached_asset_type", readCachedTypes);
    }
    Message obtainMessage = this.handler.obtainMessage();
    obtainMessage.obj = readCachedTypes;
    obtainMessage.sendToTarget();
  }

  // Refresh at most every 12 hours
  private boolean isRefreshExpired() {
    // 43200000 ms is 12 × 60 × 60 × 1000.
    return AppHelper.timeoutApp("last_refresh_asset_type", 43200000L);
  }

  /**
   * Returns null when the file is empty or unreadable, when parsing throws, or when the root is
   * neither an array nor an object with "list". Both [ ... ] and {"list": [ ... ]} give the same
   * list.
   */
  public static List<AssetTypeEntry> readCachedTypes() {
    List<AssetTypeEntry> list = null;
    JsonElement jsonElement = null;
    String readString = FileUtils.readString(getCacheFile());
    if (!TextUtils.isEmpty(readString)) {
      try {
        Gson gson = new Gson();
        JsonElement jsonElement2 = gson.fromJson(readString, JsonElement.class);
        // The cache holds either a bare array or an object wrapping it under "list"
        if (jsonElement2.isJsonArray()) {
          jsonElement = jsonElement2.getAsJsonArray();
        } else if (jsonElement2.isJsonObject()) {
          JsonObject asJsonObject = jsonElement2.getAsJsonObject();
          if (asJsonObject != null && asJsonObject.has("list")) {
            jsonElement = asJsonObject.get("list");
          }
        }
        if (jsonElement != null) {
          list = gson.fromJson(jsonElement, new TypeToken<List<AssetTypeEntry>>() {
          }.getType());
        }
      } catch (JsonParseException e) {
        return null;
      }
    }
    return list;
  }

  @Override
  public void startRefresh(boolean z) {
    // A memory hit skips both the file and the server. It is delivered with false, so an expired
    // stamp still triggers a server load.
    List<AssetTypeEntry> list =
        (List) MemoryCache.Companion.get("cached_asset_type");
    if (list != null) {
      deliverList(list, false);
      return;
    }
    if (z) {
      loadFromServer();
    } else {
      ThreadUtils.runInBackground(new Runnable() {
        @Override
        public void run() {
          AssetTypePresenterImpl.this.loadCacheInBackground();
        }
      });
    }
  }

  private void deliverList(List<AssetTypeEntry> list, boolean z) {
    if (this.view != null) {
      ((AssetTypeView) this.view).onGetList(list, z);
    }
    // Only cached deliveries can start a load. For example, a file list read 13 hours after the
    // last refresh is shown, then fetched again, so the view gets onGetList twice: first with
    // false, then with true.
    if (!z && (isRefreshExpired() || CollectionUtils.isEmpty(list))) {
      loadFromServer();
    }
  }
}
