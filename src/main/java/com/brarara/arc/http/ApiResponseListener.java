/*
 * Turns parsed API responses and transport failures into success callbacks, error callbacks and
 * toast messages. onRawResponse keeps the last raw body, which showError passes to a process-wide
 * error callback. onResponse judges success from the response code and whether a data object is
 * present, then reports success or routes through showError. showError picks a toast by error code
 * and finishes with onErrorCallback. ListenerFactory wraps this so a RequestListener can watch
 * each callback and intercept toasts.
 */
package com.brarara.arc.http;

import android.text.TextUtils;

import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.net.BaseResponseListener;
import app.net.RequestListener;

import com.google.gson.JsonElement;
import com.brarara.arc.http.listener.ErrorListener;
import com.brarara.arc.http.response.BaseResponse;

import org.json.JSONObject;

public class ApiResponseListener<T extends BaseResponse> extends BaseResponseListener<T> {

    private static final String TAG3 = "b";

    /**
     * Static, so the one callback set via setErrorCallback receives errors from every listener
     * instance.
     */
    private static ErrorListener errorCallback;
    /**
     * Holds the raw text from onRawResponse; still null if an error comes before any raw response,
     * e.g. with no network.
     */
    private String tag;

    public ApiResponseListener(boolean showToast) {
        super(showToast);
    }

    public static void setErrorCallback(ErrorListener callback) {
        errorCallback = callback;
    }

    @Override
    public void onNetworkNotAviliable() {
        showError(-9000, "网络不可用");
    }

    @Override
    public void onServerError(int code, String err) {
        showError(code, err);
    }

    @Override
    protected void onRawResponse(String response) {
        tag = response;
    }

    public void onResponse(T t) {
        // A null parsed response is only logged; no success or error callback fires.
        if (t == null) {
            Logger.logError(TAG3, "tang----onResponse NULL");
            return;
        }

        JsonElement data_jsonObj = t.getDataJson();

        try {
            if (t.isSuccess()) {
                // getDataJson returns a JsonObject, so this check fails only when it is null; a
                // success code without a data object is reported as an error.
                if (data_jsonObj == null || !(data_jsonObj.isJsonObject() || data_jsonObj.isJsonNull())) {
                    Logger.logError(TAG3, "请求错误，返回的data不是JsonObject或者不是 json-null");
                    showError(t.getEc(), t.getEm());
                    return;
                }

                // A non-empty em on success is toasted after the callback; ToastUtils.showMessage
                // is used only when showToastMessage returns false.
                onSuccessCallback(t);

                String msg = t.getEm();
                if (!TextUtils.isEmpty(msg)) {
                    if (!showToastMessage(msg, true))
                        ToastUtils.getInstance().showMessage(msg);
                }
            } else {
                // On failure, absent data becomes -9001 via onServerError, showing the
                // server-wrong toast; otherwise the server's ec and em are reported.
                if (data_jsonObj == null || data_jsonObj.isJsonNull())
                    onServerError(-9001, "Null Result");
                else
                    showError(t.getEc(), t.getEm());
            }
        } catch (Exception e) {
            showError(t.getEc(), t.getEm());
            e.printStackTrace();
        }
    }

    /**
     * Notifies the static callback first, then shows at most one toast chosen by code, then calls
     * onErrorCallback. silentTask suppresses the toasts for -9000, -9001 and the default branch,
     * but not for 8888.
     */
    private void showError(int errorCode, String msg) {
        if (errorCallback != null)
            errorCallback.onRequestError(errorCode, msg, tag);

        Logger.logError(TAG3, "请求出错 " + errorCode + ":" + msg);
        if (errorCode == -9000) {
            if (!this.silentTask)
                ToastUtils.getInstance().show(HttpStrings.error_invalid_network);
        } else if (errorCode == -9001) {
            //服务器错误
            if (!this.silentTask)
                ToastUtils.getInstance().show(HttpStrings.error_server_wrong);
        } else if (errorCode == 8888) {
            //需要自定义错误
            showToastMessage(msg, false);
        } else {
            if (!this.silentTask)
                ToastUtils.getInstance().show(FunctionUtils.getString(HttpStrings.error_request_failed) + "\n" + msg);
        }

        onErrorCallback(errorCode, msg);
    }

    /**
     * Expects msg to be JSON with a msg field: {"msg":"Saved"} toasts "Saved" and returns true.
     * Text that fails to parse, or lacks that field, is toasted as is, returning false only when
     * empty.
     */
    public boolean showToastMessage(String msg, boolean fromSuccess) {
        boolean show = true;
        try {
            JSONObject errorJsonObj = new JSONObject(msg);
            String nmsg = errorJsonObj.getString("msg");
            if (!TextUtils.isEmpty(nmsg))
                ToastUtils.getInstance().show(nmsg);
        } catch (Exception e) {
            e.printStackTrace();
            //就传msg进去
            show = false;
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.getInstance().showMessage(msg);
                show = true;
            }
        }
        return show;
    }

    /**
     * The RequestListener may be null; each override calls super first, so base handling runs
     * before the RequestListener is notified.
     */
    public static class ListenerFactory<T extends BaseResponse> {

        public ApiResponseListener<T> createListener(RequestListener<T> requestListener, boolean task_silent) {
            return new ApiResponseListener<T>(task_silent) {
                @Override
                public boolean showToastMessage(String errormsg, boolean fromSuccess) {
                    // Returning true from onToastMsg takes over the toast and counts it as shown.
                    if (requestListener != null && requestListener.onToastMsg(errormsg)) {
                        return true;
                    }
                    return super.showToastMessage(errormsg, fromSuccess);
                }

                @Override
                public void onExecuteRequestCallback(T post) {
                    super.onExecuteRequestCallback(post);
                    if (requestListener != null)
                        requestListener.onExecuteRequest(post);
                }

                @Override
                public void onSuccessCallback(T post) {
                    super.onSuccessCallback(post);
                    if (requestListener != null)
                        requestListener.onFinish(post);
                }

                @Override
                public void onErrorCallback(int error_code, String errorMsg) {
                    super.onErrorCallback(error_code, errorMsg);
                    if (requestListener != null)
                        requestListener.onError(error_code, errorMsg);
                }
            };
        }

        public ApiResponseListener<T> createListener(RequestListener requestListener) {
            return createListener(requestListener, false);
        }

        public ApiResponseListener<T> create(RequestListener requestListener, boolean task_silent) {
            return createListener(requestListener, task_silent);
        }

        public ApiResponseListener<T> create(RequestListener requestListener) {
            return createListener(requestListener, false);
        }

    }
}
