/*
 * Models one icon-grid entry, which is either a group header or a selectable icon with a display
 * name.
 */
package com.brarara.qianji.ui.category.submit;

import android.text.TextUtils;

public class IconItem {
    public String group;
    public String icon;
    public String name;

    public IconItem(String group, String icon) {
        this.group = group;
        this.icon = icon;
    }

    public String getName() {
        return this.name;
    }

    public boolean isGroup() {
        return !TextUtils.isEmpty(this.group);
    }

    /**
     * A group header is never an icon, even when it also has an icon value.
     */
    public boolean isIcon() {
        return (isGroup() || TextUtils.isEmpty(this.icon)) ? false : true;
    }
}
