/*
 * Fluent builder that collects a path and parameters, then turns them into an ApiRequestFactory.
 */
package app.net.request;

import android.text.TextUtils;

import com.brarara.arc.http.ApiRequestFactory;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.AppConfig;

import java.util.HashMap;

public class RequestBuilder {
    private HashMap<String, String> params;
    private String pathPrefix;
    private String pathSuffix;

    /**
     * path must be called before build. Otherwise the URL contains the text "null" in place of
     * each missing part.
     */
    public RequestBuilder path(String prefix, String suffix) {
        this.pathPrefix = prefix;
        this.pathSuffix = suffix;
        return this;
    }

    /**
     * The map is created on first use, and a repeated key overwrites the earlier value.
     */
    public RequestBuilder params(String key, String value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.put(key, value);
        return this;
    }

    public ApiRequestFactory build() {
        String userID = AccountManager.getInstance().getLoginUserID();
        // When a user is logged in, their ID is sent as the "fr" parameter, overwriting any "fr"
        // value set by the caller.
        if (!TextUtils.isEmpty(userID)) {
            params("fr", userID);
        }
        // For example, prefix "user" and suffix "info" give the API host followed by "user/info".
        String strURL = AppConfig.getAPIHost() + this.pathPrefix + "/" + this.pathSuffix;
        ApiRequestFactory factory = new ApiRequestFactory(strURL, this.pathPrefix, this.pathSuffix);
        factory.setHeaderAppender(builder -> {
            // The token is read each time the appender runs, not when build is called.
            String token = AccountManager.getInstance().getUserToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("htoken", "1");
                builder.addHeader("utoken", token);
            }
        });
        // If no parameter was ever set and no user is logged in, params is still null here.
        factory.setParams(this.params);
        return factory;
    }
}
