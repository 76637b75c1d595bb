/*
 * Each method builds a Volley request for one trial endpoint, with the user id as uid.
 * GsonValueParser turns the response's data object into TrialStatusData for the status call and
 * into TrialInfo for the start call.
 */
package trial;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.ValueParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

/**
 * Auto-record trial on the server: trial/status reads it, trial/start starts it for the user.
 * Times are in seconds.
 */
public class TrialApi extends HttpParams {

    public static class TrialInfo {
        /** vip, trial, expired or not. */
        public String status;
        public long startAt;
        public long expiredAt;
    }

    public static class TrialStatusData {
        public TrialInfo trial;
    }

    public Request getStatus(String userId, RequestListener responseListener) {
        return new RequestBuilder()
                .path("trial", "status")
                .params("uid", userId)
                .build()
                .createRequest(new GsonValueParser<>(TrialStatusData.class), new ApiResponseListener.ListenerFactory().createListener(responseListener, true));
    }

    public Request startTrial(String userId, RequestListener responseListener) {
        return new RequestBuilder()
                .path("trial", "start")
                .params("uid", userId)
                .build()
                .createRequest(new GsonValueParser<>(TrialInfo.class), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

    /** Reads the whole data object into the given class. */
    static class GsonValueParser<T> extends ValueParser<T> {
        /**
         * Kept because generic type arguments are erased at run time, and Gson needs the Class to
         * build the object.
         */
        private final Class<T> type;

        GsonValueParser(Class<T> type) {
            this.type = type;
        }

        @Override
        protected T parseObject(JsonObject jsonObject) {
            // Gson fills fields by name, so the JSON keys must be trial, status, startAt and
            // expiredAt. Keys absent from the JSON leave null or 0.
            return new Gson().fromJson(jsonObject, type);
        }
    }
}
