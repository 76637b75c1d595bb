/*
 * Gson target for the init reply, mapping the keys configs, userconfigs, updateinfo, userinfo and
 * books onto fields through SerializedName. There are no setters, so Gson fills the fields by
 * reflection, and any key missing from the reply leaves its field null.
 */
package com.brarara.qianji.api.system;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.gartedor.free2017.update.UpdateInfo;

import java.util.List;

public class ConfigResult {

    /**
     * Stored as an unparsed JsonObject, leaving the lookup of individual keys to the caller.
     */
    @SerializedName("configs")
    private JsonObject configJson;

    @SerializedName("userconfigs")
    private JsonObject userConfig;

    @SerializedName("updateinfo")
    private UpdateInfo updateInfo;

    @SerializedName("userinfo")
    private User userInfo;

    @SerializedName("books")
    private List<Book> bookList;

    public List<Book> getBookList() {
        return this.bookList;
    }

    public JsonObject getConfigJson() {
        return configJson;
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    public JsonObject getUserConfig() {
        return userConfig;
    }

    public User getUserInfo() {
        return this.userInfo;
    }
}
