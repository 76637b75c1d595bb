/*
 * Reports whether the device has a connected network and what kind it is, using the active network
 * from ConnectivityManager. isNetworkAvailable always asks through the Application, while
 * getNetworkType uses the given context and reports "none" for null.
 */
package app.device.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.base.context.AppContextHolder;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        // No context or no connectivity service both count as offline.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(AppContextHolder.getApplication());
        // A network that exists but is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /**
     * "wifi", "mobile", another type's lowercased name, or "none" when offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other types report their lowercased type name, such as "ethernet"; a null name
                // becomes "null".
                return String.valueOf(info.getTypeName()).toLowerCase();
        }
    }
}
