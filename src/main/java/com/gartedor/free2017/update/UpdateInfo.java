/*
 * Holds an update description that Gson fills from the keys named in SerializedName: a list of
 * change notes, a store link, and the new version's code and name. Callers pass their own version
 * code to hasNewVersion to see whether to offer the update.
 */
package com.gartedor.free2017.update;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateInfo {

    @SerializedName("changes")
    private List<String> changes;

    @SerializedName("market_url")
    private String marketUrl;

    @SerializedName("new_version_code")
    private int newVersionCode;

    @SerializedName("new_version_name")
    private String newVersionName;

    public List<String> getChanges() {
        return changes;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    /**
     * The check is strictly greater, so an equal code reports no update. A code Gson left at 0
     * because the key was absent also reports no update.
     */
    public boolean hasNewVersion(int current) {
        return newVersionCode > current;
    }
}
