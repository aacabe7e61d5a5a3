package com.lf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Paints the filter colour over the whole view. The strength is the seek bar's 0..100: 0 leaves the
 * screen clear, and each step lays the colour on more strongly, up to the colour's own alpha at 100.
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
        int alpha = Color.alpha(mColor) * mDimLevel / 100;
        canvas.drawColor(Color.argb(alpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor)));
    }
}
