/*
 * Volley request whose response is turned into a BaseBean on the parsing thread and handed to a
 * BaseResponseListener. The request holds its parameters and extra headers in maps, and getHeaders
 * merges the extra headers over Volley's defaults. parseNetworkResponse decodes the body, runs the
 * listener's raw, parse and execute callbacks, and wraps the bean with cache headers.
 * deliverResponse then passes the bean to onResponse.
 */
package app.net;

import android.text.TextUtils;

import app.bean.BaseBean;
import app.log.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取的response是javabean 并已经序列化好
 */
public class BeanRequest<T extends BaseBean> extends Request<BaseBean> {
    private static final String TAG = BeanRequest.class.getSimpleName();

    private BaseResponseListener<T> listener;
    private HashMap<String,String> params;
    private HashMap<String,String> headers;

    public BeanRequest(String url, HashMap<String,String> params, BaseResponseListener listener) {
        this(Method.POST,url,params,listener);
    }

    public BeanRequest(int method, String url, HashMap<String,String> params,  BaseResponseListener listener) {
        // The listener's own error listener is registered here, so network and parse failures both
        // end in its onServerError.
        super(method, url, listener.buildErrorListener());
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void deliverResponse(BaseBean data) {
        if(this.listener != null){
            this.listener.onResponse((T) data);
        }
    }

    public boolean addHeader(String k, String v){
        // A null or empty key or value is rejected with false; the map is created on the first
        // valid header.
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) return false;
        if (headers == null){
            headers = new HashMap<>();
        }
        headers.put(k,v);
        return true;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's headers are copied first, so entries from addHeader replace any with the same
        // key.
        Map<String,String> map = new HashMap<>(super.getHeaders());
        if (headers!= null && !headers.isEmpty())   map.putAll(headers);
        return map;
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }


    @Override
    protected Response<BaseBean> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (listener != null) listener.onRawResponse(json);

            BaseBean bean = null;
            // An empty body returns null instead of a Response, after onRawResponse has already
            // received it.
            if (TextUtils.isEmpty(json))  return null;
            Logger.i(TAG, "" + json);
            JsonParser parser = new JsonParser();
            // A body that is not a JSON object throws here and ends in the catch as a ParseError.
            JsonObject obj = parser.parse(json).getAsJsonObject();
            if (listener != null) {
                bean = listener.onExecuteRequestParse(obj);
                listener.onExecuteRequestCallback((T) bean);
            }
            return Response
                    .success(bean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "parse result failed:" + e.getMessage());
            return Response.error(new ParseError(e));
        }
    }
}
