/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core:0.9.6.0): see MaterialDialog.
 * The button a SingleButtonCallback was called for.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * Has no NEUTRAL, unlike material-dialogs, whose DialogAction also has one.
     */
    POSITIVE, NEGATIVE
}
