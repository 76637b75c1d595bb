/*
 * Callback interface that receives a request id, its URL and an error string.
 */
package com.brarara.arc.http.listener;

public interface ErrorListener {
    void onRequestError(int requestId, String url, String error);
}
