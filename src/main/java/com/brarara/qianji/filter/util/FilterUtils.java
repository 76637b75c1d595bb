/*
 * Turns filters into one JSON object keyed by each filter's key. The list overload copies the list
 * into an array and delegates to the varargs method, which does all the work.
 */
package com.brarara.qianji.filter.util;

import com.google.gson.JsonObject;
import com.brarara.qianji.filter.filters.BaseFilter;

import java.util.List;

/**
 * Filter相关的一些工具方法
 */
public class FilterUtils {

    /**
     * build json params according to a list of [BaseFilter]
     */
    public static JsonObject buildFilterParams(List<BaseFilter> filterList) {
        // The list must not be null; an empty one yields an empty array and so an empty object.
        BaseFilter[] filterArray = new BaseFilter[filterList.size()];
        filterList.toArray(filterArray);
        return buildFilterParams(filterArray);
    }

    /**
     * build json params according to [BaseFilter] array
     */
    public static JsonObject buildFilterParams(BaseFilter... filters) {
        JsonObject params = new JsonObject();
        // Null or empty input yields an empty object, never null.
        if (filters == null || filters.length == 0) return params;
        for (BaseFilter filter : filters) {
            // Null filters and filters with a null value are skipped and add no key.
            if (filter == null) continue;

            Object value = filter.getValue();
            if (value == null) continue;

            // Only String, Integer, Long and Boolean values are added; any other type, such as a
            // Double, is dropped without notice.
            if (value instanceof String) {
                // A repeated key replaces the earlier value, e.g. key "t" with 1 and then 2 gives
                // {"t":2}.
                params.addProperty(filter.getKey(), (String) value);
            } else if (value instanceof Integer) {
                params.addProperty(filter.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                params.addProperty(filter.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                params.addProperty(filter.getKey(), (Boolean) value);
            }
        }
        return params;
    }

}
