/*
 * Sends a single request to currency/list carrying only the user id. CurrencyListParser turns the
 * reply's list into Currency objects.
 */
package com.brarara.qianji.network.api.currency;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Currency;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 货币API
 */
public class CurrencyApi extends HttpParams {

    /**
     * Every currency of every type with its base price; the reply carries them under "list".
     */
    public Request listAll(String uid, RequestListener listener) {
        // Returns the request that send gives back, with the caller's listener wrapped by
        // ApiResponseListener.ListenerFactory.
        return new RequestBuilder().path("currency", "list")
                .params("uid", uid)
                .build().send(new CurrencyListParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    private static class CurrencyListParser extends ListParser<Currency> {
        @Override
        protected Type getItemType() {
            // The anonymous TypeToken subclass keeps ArrayList<Currency> as the item type
            // ListParser needs at runtime, despite erasure.
            return new TypeToken<ArrayList<Currency>>() {
            }.getType();
        }
    }
}
