/*
 * Replacement for the android-colorpicker library, which no registry here serves: the listener a
 * ColorPickerDialog tells of the colour chosen and of its closing.
 */
package com.onegravity.colorpicker;

public interface ColorPickerListener {

    void onColorChanged(int color);

    void onDialogClosing();
}
