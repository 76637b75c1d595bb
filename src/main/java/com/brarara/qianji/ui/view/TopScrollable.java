/*
 * Single-method contract for scrolling an implementer back to its top.
 */
package com.brarara.qianji.ui.view;

public interface TopScrollable {
    void scrollToTop();
}
