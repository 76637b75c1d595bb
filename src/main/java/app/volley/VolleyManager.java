/*
 * Static facade over VolleyTaskExecutor. init must run first, because requests submitted before it
 * are dropped without error.
 */
package app.volley;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class VolleyManager {

    /**
     * initQueue
     */
    public static void init(Application context, boolean debuggable){
        VolleyTaskExecutor.initQueue(context, debuggable);
    }

    public static int getVersionCode(){
        // Both version getters return fixed literals.
        return 6;
    }

    public static String getVersionName(){
        return "2.3";
    }

    /**
     * 提交到队列
     */
    public static void runRequest(Request request, Object tag){
        if (request != null) {
            // A null tag leaves any tag already on the request; the tag is what cancelRequest
            // matches.
            if (tag != null) request.setTag(tag);
            VolleyTaskExecutor.runRequest(request);
        }
    }


    public static void cancelRequest(Object tag){
        VolleyTaskExecutor.cancelByTag(tag);
    }

    public static RequestQueue getRequestQueue() {
        return VolleyTaskExecutor.getRequestQueue();
    }

}
