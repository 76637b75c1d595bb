/*
 * Holds the single static Volley RequestQueue behind VolleyManager: initQueue creates it and sets
 * the Logger flag, runRequest adds requests, and cancelByTag cancels them by tag.
 */
package app.volley;

import android.app.Application;

import app.log.Logger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * QueueExecutor
 */
public class VolleyTaskExecutor {

    private static RequestQueue requestQueue;

    static void initQueue(Application context, boolean debuggable){
        requestQueue = Volley.newRequestQueue(context);
        Logger.setDebuggable(debuggable);
    }


    static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    static void runRequest(Request request){
        // Before initQueue the queue is null, so the request is silently not sent.
        if(requestQueue != null && request != null){

            Logger.d("VolleyTaskExecutor","VolleyTaskExecutor->runRequest "+request.getTag());

            requestQueue.add(request);
        }
    }

    static void cancelByTag(Object tag){
        Logger.d("VolleyTaskExecutor","VolleyTaskExecutor->cancelRequest tag="+tag);

        // Returns early on a null tag because the filter calls tag.equals. cancelAll then cancels
        // each queued or running request whose tag equals it.
        if (tag == null) return;
        if(requestQueue != null){
            requestQueue.cancelAll(
                    new RequestQueue.RequestFilter() {
                        @Override public boolean apply(Request<?> request) {
                            return tag.equals(request.getTag());
                        }
                    });
        }

    }




}
