/*
 * Stand-in for the colour picker com.github.QuadFlask:colorpicker (served by no registry): see
 * ColorPickerView. Told the colour a user picks.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
