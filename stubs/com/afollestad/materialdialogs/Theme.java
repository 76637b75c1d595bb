/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core:0.9.6.0): see MaterialDialog.
 * Light or dark colours for a dialog.
 */
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT, DARK
}
