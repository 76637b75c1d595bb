/*
 * Calendar view with a map-based cache for views looked up by id.
 */
package com.brarara.qianji.ui.view.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.haibin.calendarview.CalendarView;

import java.util.HashMap;

public final class QJCalendarView extends CalendarView {
    private HashMap cachedViews;

    /**
     * Keeps the first result per id; a stored null reads back as a miss, so an id that is not
     * found is searched for again on every call.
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
     * Empties the cache so the next lookups search the hierarchy again.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }


    public QJCalendarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
