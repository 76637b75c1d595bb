package com.brarara.arc.http.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.bean.BaseBean;

import java.util.Collection;
import java.util.Map;

/**
 * Holds a parsed API reply: a numeric code and message, the raw data object, a parsed Data value
 * and a has-more flag. A code of 200 means success. trackDataCount counts collections, maps and
 * object arrays by size, and anything else, including null, as one.
 */
public abstract class BaseResponse<Data> extends BaseBean {

    public static final String GSON_KEY_LIST = "list";
    public static final String GSON_KEY_VALUE = "v";

    private int code;
    private String message;

    private JsonObject dataJson;
    private boolean hasmore;
    private Data data = null;

    public Data getData() {
        return data;
    }

    public JsonObject getDataJson() {
        return dataJson;
    }

    public int getEc() {
        return code;
    }

    public String getEm() {
        return message;
    }

    /**
     * Throws a NullPointerException when dataJson is null; returns null when the object has no
     * list key.
     */
    public JsonArray getListJsonOfData() {
        return dataJson.getAsJsonArray(GSON_KEY_LIST);
    }

    public boolean hasmore() {
        return hasmore;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setDataJson(JsonObject dataJson) {
        this.dataJson = dataJson;
    }

    public void setEc(int code) {
        this.code = code;
    }

    public void setEm(String message) {
        this.message = message;
    }

    public void setHasmore(boolean hasmore) {
        this.hasmore = hasmore;
    }

    @Override
    public int trackDataCount() {
        // E.g. a list of three items gives 3, an empty map 0, a String 1.
        int count = 1;
        if (data == null) return 1;
        if (data instanceof Collection) {
            count = ((Collection) data).size();
        } else if (data instanceof Map) {
            count = ((Map) data).size();
        } else if (data instanceof Object[]) {
            count = ((Object[]) data).length;
        }
        return count;
    }
}
