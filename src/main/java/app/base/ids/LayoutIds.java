/*
 * Re-exports the app's empty-list layout id as a constant for the base kit.
 */
package app.base.ids;

import com.brarara.qianji.R;

/**
 * Layout resources the base kit inflates.
 */
public final class LayoutIds {
    public static final int layout_empty_list_default = R.layout.layout_empty_list_default;
}
