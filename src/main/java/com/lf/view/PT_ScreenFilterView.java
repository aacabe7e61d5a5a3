package com.lf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Paints the filter colour over the whole view at the strength, the seek bar's 0..100: 0 leaves the
 * screen clear, and the colour covers it more strongly as it rises, fully at 100.
 */
public class PT_ScreenFilterView extends View {

    private int mColor = Color.BLACK;
    private int mDimLevel = 0;

    public PT_ScreenFilterView(Context context) {
        super(context);
    }

    public void setFilterColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setFilterDimLevel(int level) {
        mDimLevel = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.argb(255 * mDimLevel / 100, Color.red(mColor), Color.green(mColor), Color.blue(mColor)));
    }
}
