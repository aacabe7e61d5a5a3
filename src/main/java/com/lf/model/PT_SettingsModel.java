/*
 * Stores the filter's colour and strength as ints in the preferences it is given, and falls back
 * to a resource colour and a strength of 50 when nothing is saved. Writes use apply(). While
 * registered, the model re-reads the changed key and hands the new value to its listener, so a
 * write from any screen reaches the showing filter. Notices flow only between
 * openSettingsChangeListener and closeSettingsChangeListener.
 */
package com.lf.model;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brarivan.eyeprotector.R;

/**
 * Keeps the filter's colour and strength in the preferences it is given, and tells its listener
 * when either changes there, whoever wrote it.
 */
public class PT_SettingsModel implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_COLOR = "shades_color";
    private static final String KEY_DIM = "shades_dim_level";
    /**
     * The same default strength that PT_Eye_Protector shows on its seek bar for an unsaved "alpha".
     */
    private static final int DEFAULT_DIM = 50;

    private SharedPreferences mSharedPreferences;
    private int mDefaultColor;
    private OnSettingsChangedListener mSettingsChangedListener;

    public PT_SettingsModel(Resources resources, SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        // Read once at construction; getShadesColor returns it whenever no colour has been saved.
        mDefaultColor = resources.getColor(R.color.orange);
    }

    public void setOnSettingsChangedListener(OnSettingsChangedListener listener) {
        mSettingsChangedListener = listener;
    }

    public void openSettingsChangeListener() {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void closeSettingsChangeListener() {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public int getShadesColor() {
        return mSharedPreferences.getInt(KEY_COLOR, mDefaultColor);
    }

    public void setShadedColor(int color) {
        mSharedPreferences.edit().putInt(KEY_COLOR, color).apply();
    }

    /**
     * The strength, 0..100 as on the seek bar.
     */
    public int getDIMValue() {
        return mSharedPreferences.getInt(KEY_DIM, DEFAULT_DIM);
    }

    public void setDIMValue(int level) {
        mSharedPreferences.edit().putInt(KEY_DIM, level).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change that arrives before a listener is set is dropped, not queued.
        if (mSettingsChangedListener == null) {
            return;
        }
        // The new value is read back from the preferences rather than taken from the event, and
        // any other key is ignored.
        if (KEY_COLOR.equals(key)) {
            mSettingsChangedListener.onShadesColorChanged(getShadesColor());
        } else if (KEY_DIM.equals(key)) {
            mSettingsChangedListener.onShadesDimLevelChanged(getDIMValue());
        }
    }

    /**
     * This model raises only the colour and strength callbacks; it never calls the power or pause
     * ones.
     */
    public interface OnSettingsChangedListener {

        void onShadesColorChanged(int color);

        void onShadesDimLevelChanged(int level);

        void onShadesPowerStateChanged(boolean isOn);

        void onShadesPauseStateChanged(boolean isPaused);
    }
}
