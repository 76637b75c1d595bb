/*
 * Base for parcelable filters that expose a key and a value; toString joins them as key:value.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcelable;

public abstract class BaseFilter<T> implements Parcelable {

    public abstract String getKey();

    public abstract T getValue();

    @Override
    public String toString() {
        return getKey() + ":" + getValue();
    }
}
