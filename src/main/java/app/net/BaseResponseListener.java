/*
 * Base Volley listener for bean requests: BeanRequest registers it as the success listener and,
 * through buildErrorListener, as the error listener. On the parsing thread BeanRequest calls
 * onRawResponse with the decoded body, then onExecuteRequestParse, which delegates to the
 * BeanParser given to setBeanParser, then onExecuteRequestCallback. The bean later reaches the
 * abstract onResponse. Errors arrive in the inner ResponseErrorListener, which forwards a status
 * code and message to onServerError.
 */
package app.net;

import android.os.Looper;

import app.bean.BaseBean;
import app.log.Logger;
import app.parser.BeanParser;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

/**
 * Response 的监听器基类
 */
public abstract class BaseResponseListener<T extends BaseBean> implements Response.Listener<T> {

    private static final String TAG = "";
    private BeanParser beanParser;

    /**
     * Stored for subclasses; it is set by the constructor or by setSilentTask.
     */
    protected  boolean silentTask = false;

    public BaseResponseListener(boolean silentTask){
        this.silentTask = silentTask;
    }

    public BaseResponseListener<T>.ResponseErrorListener buildErrorListener(){
        return new ResponseErrorListener(this);
    }

    public class ResponseErrorListener implements Response.ErrorListener {

        BaseResponseListener owner;

        public ResponseErrorListener(BaseResponseListener listener){
            this.owner = listener;
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            // Stays -1 when the error carries no network response, such as a ParseError built from
            // an exception; otherwise it becomes the HTTP status, e.g. 500.
            int code = -1;
            if (error.networkResponse != null) {
                code = error.networkResponse.statusCode;
                Logger.e(TAG, "onErrorResponse:" + error.getMessage() + "" + error.networkResponse.statusCode);
            } else {
                Logger.e(TAG, "onErrorResponse:" + error.getMessage() + "    没有错误返回");
            }

            Logger.e(TAG,""+ error.getClass());

            owner.onServerError(code, error.getMessage());

            error.printStackTrace();
        }
    }

    protected void onRawResponse(String data){

    }

    @Override
    public abstract void onResponse(T BaseBean);


    public void onErrorCallback(int errorCode,String msg){

    }

    public void onSuccessCallback(T BaseBean){

        Logger.e(TAG, "jian-----onSuccess  是否是主线程 "+(Looper.getMainLooper()==Looper.myLooper()));
    }

    public void onExecuteRequestCallback(T BaseBean){

        Logger.e(TAG, "jian-----onExecuteRequest  是否是主线程 "+(Looper.getMainLooper()==Looper.myLooper()));
    }

    public abstract void onNetworkNotAviliable();

    public abstract void onServerError(int errorCode, String msg);

    /**
     * Returns null when no parser is set, so BeanRequest then delivers a null bean. Parser
     * exceptions propagate to BeanRequest, which turns them into a ParseError.
     */
    public final BaseBean onExecuteRequestParse(JsonObject json) throws Exception{
        if (beanParser != null) return beanParser.parse(json);
        return null;
    }

    public void setBeanParser(BeanParser parser){
        this.beanParser = parser;
    }

    public void setSilentTask(boolean task) {
        this.silentTask = task;
    }
}
