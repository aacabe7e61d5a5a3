/*
 * Stand-in for Google Mobile Ads' AdView, which no registry here serves: a plain empty View that
 * the layouts place. No ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
