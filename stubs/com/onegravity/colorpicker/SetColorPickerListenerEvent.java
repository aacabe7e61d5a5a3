/*
 * Replacement for the android-colorpicker library, which no registry here serves: attaches a
 * listener to the dialog that show() numbered.
 */
package com.onegravity.colorpicker;

import android.util.SparseArray;

public class SetColorPickerListenerEvent {

    private static final SparseArray<ColorPickerListener> LISTENERS = new SparseArray<>();

    public static void setListener(int dialogId, ColorPickerListener listener) {
        LISTENERS.put(dialogId, listener);
    }

    static ColorPickerListener getListener(int dialogId) {
        return LISTENERS.get(dialogId);
    }

    static ColorPickerListener removeListener(int dialogId) {
        ColorPickerListener listener = LISTENERS.get(dialogId);
        LISTENERS.remove(dialogId);
        return listener;
    }
}
