/*
 * Builds a network request for one endpoint, fixed at construction by a URL plus ctrl and act
 * values. setParams and setHeaderAppender may adjust the body and add extra headers before a
 * build. Each buildRequest call assembles a BeanRequest carrying device, app and signing headers
 * and gives the response listener its parser. When there is no network, the listener gets an
 * immediate callback instead of a request. The other public methods forward to one of the two
 * buildRequest overloads.
 */
package com.brarara.arc.http;

import android.content.Context;
import android.os.Build;

import app.base.context.AppContextHolder;
import app.device.vendor.DimenUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.NetworkUtils;
import app.net.BeanRequest;
import app.parser.BeanParser;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

public class ApiRequestFactory {

    private HeaderAppender headerAppender;
    /**
     * Starts empty for each instance; setParams swaps in the caller's map itself, so later edits
     * to that map show up in requests built afterwards.
     */
    private HashMap<String, String> params;

    private String url;
    private String ctrl;
    private String act;

    public ApiRequestFactory(String url, String ctrl, String act) {
        this.params = new HashMap<>();

        this.url = url;
        this.ctrl = ctrl;
        this.act = act;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setHeaderAppender(HeaderAppender headerAppender) {
        this.headerAppender = headerAppender;
    }

    /**
     * Returns null after calling onNetworkNotAviliable when no network is available, so callers
     * must check for null. Otherwise every built-in header is set before the optional
     * HeaderAppender runs.
     */
    public Request buildRequest(BeanParser parser, ApiResponseListener readyResponse, int timeout_ms, int retries) {
        if (!NetworkUtils.isNetworkAvailable()) {
            readyResponse.onNetworkNotAviliable();
            return null;
        }

        if (Logger.isEnabled()) {
            Logger.log("APIRequest", "请求的URL是 " + url);
            Logger.log("APIRequest", "请求的参数是 " + params);
        }

        BeanRequest request = new BeanRequest(url, params, readyResponse);

        // set parser
        if (parser == null)
            readyResponse.setBeanParser(new com.brarara.arc.http.parser.BeanParser());
        else
            readyResponse.setBeanParser(parser);

        //set ctrl and act
        request.addHeader("ctrl", ctrl);
        request.addHeader("act", act);
        request.addHeader("mk", FunctionUtils.getMk());
        request.addHeader("os", HttpParams.OS_Android);
        request.addHeader("osvs", Build.VERSION.SDK_INT + "");
        // Brand is upper-cased, or "unknown" when the platform reports null; e.g. "abc" is sent as
        // "ABC".
        String brand = Build.BRAND;
        if (brand != null) brand = brand.toUpperCase();
        else brand = "unknown";
        request.addHeader("devbrand", brand);
        request.addHeader("devname", Build.MODEL);
        request.addHeader("devid", FunctionUtils.getDeviceId() + "");

        // These five headers need an application context and are left out entirely when none is
        // held.
        Context content = AppContextHolder.getApplication();
        if (content != null) {
            request.addHeader("vs", FunctionUtils.getVersionCode(content) + "");//版本号
            request.addHeader("pkg", content.getPackageName());//包名
            request.addHeader("vsn", FunctionUtils.getVersionName(content));//版本名名
            request.addHeader("reso", DimenUtils.getScreenWidth(content) + "," + DimenUtils.getScreenHeight(content));//分辨率
            request.addHeader("network", NetworkUtils.getNetworkType(content));//联网方式
        }
        //请求id
        String req_id = JNIHelper.requestId(content, ctrl, act, FunctionUtils.getVersionCode(content));
        // The request id comes from native code and also feeds the token, so tok must be derived
        // from the same req_id that is sent in reqid.
        request.addHeader("reqid", req_id + "");
        request.addHeader("tok", JNIHelper.signRequest(req_id, ctrl, act));

        request.addHeader("clang", FunctionUtils.getLanguage());// 语言
        request.addHeader("cregion", FunctionUtils.getRegion());//地区

        if (headerAppender != null) {
            headerAppender.appendHeaders(request);
        }

        if (Logger.isEnabled()) {
            // getHeaders may throw a checked exception; a failure here only skips the log line.
            try {
                Logger.log("APIRequest", "请求的Header 是 " + request.getHeaders());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout_ms, Math.min(1, retries), 1.0f);
        request.setRetryPolicy(policy);

        return request;
    }

    public Request buildRequest(BeanParser parser, ApiResponseListener readyResponse) {
        // Defaults: a 4000 ms timeout and a retries argument of 2.
        return buildRequest(parser, readyResponse, 4000, 2);
    }

    /**
     * Only builds and returns the request; nothing here queues it.
     */
    public Request send(BeanParser parser, ApiResponseListener readyResponse) {
        return buildRequest(parser, readyResponse);
    }

    public Request createRequest(BeanParser parser, ApiResponseListener readyResponse) {
        return buildRequest(parser, readyResponse);
    }

    public Request createRequest(BeanParser parser, ApiResponseListener readyResponse, int timeout_ms, int retries) {
        return buildRequest(parser, readyResponse, timeout_ms, retries);
    }

    public Request toRequest(BeanParser parser, ApiResponseListener readyResponse) {
        return buildRequest(parser, readyResponse);
    }

}
