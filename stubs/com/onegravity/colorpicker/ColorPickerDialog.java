/*
 * Replacement for the android-colorpicker library, which no registry here serves. A dialog built in
 * code: a swatch of the colour and a slider for each channel (alpha only when asked for), starting
 * at the initial colour. OK hands the colour to the listener; closing the dialog tells it so.
 */
package com.onegravity.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog {

    private static final String[] CHANNELS = {"Alpha", "Red", "Green", "Blue"};
    private static int sNextDialogId = 0;

    private Activity mActivity;
    private int mColor;
    private boolean mShowAlpha;

    public ColorPickerDialog(Activity activity, int initialColor, boolean showAlpha) {
        mActivity = activity;
        mColor = showAlpha ? initialColor : initialColor | 0xFF000000;
        mShowAlpha = showAlpha;
    }

    /**
     * Opens the dialog and returns its id, for SetColorPickerListenerEvent.setListener.
     */
    public int show() {
        final int dialogId = sNextDialogId++;
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(mActivity);
        swatch.setBackgroundColor(mColor);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        for (int channel = mShowAlpha ? 0 : 1; channel < CHANNELS.length; channel++) {
            final int shift = 24 - 8 * channel;
            TextView label = new TextView(mActivity);
            label.setText(CHANNELS[channel]);
            layout.addView(label);
            SeekBar slider = new SeekBar(mActivity);
            slider.setMax(255);
            slider.setProgress((mColor >>> shift) & 0xFF);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mColor = (mColor & ~(0xFF << shift)) | (progress << shift);
                    swatch.setBackgroundColor(mColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(slider);
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.getListener(dialogId);
                        if (listener != null) {
                            listener.onColorChanged(mColor);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ColorPickerListener listener = SetColorPickerListenerEvent.removeListener(dialogId);
                if (listener != null) {
                    listener.onDialogClosing();
                }
            }
        });
        dialog.show();
        return dialogId;
    }
}
