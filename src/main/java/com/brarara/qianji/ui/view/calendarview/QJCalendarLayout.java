/*
 * Calendar layout with a map-based cache for views looked up by id.
 */
package com.brarara.qianji.ui.view.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.haibin.calendarview.CalendarLayout;

import java.util.HashMap;

public final class QJCalendarLayout extends CalendarLayout {
    private HashMap cachedViews;

    /**
     * Looks an id up once and keeps the result; a null result is stored but reads back as a miss,
     * so absent ids are searched again on each call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.cachedViews.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Empties the cache so later lookups search the hierarchy again.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public QJCalendarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
