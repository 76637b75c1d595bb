/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core:0.9.6.0): see MaterialDialog.
 * Where the title or the buttons of a dialog sit.
 */
package com.afollestad.materialdialogs;

public enum GravityEnum {
    START, CENTER, END
}
