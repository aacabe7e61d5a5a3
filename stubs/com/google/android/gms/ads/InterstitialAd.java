/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. No ad is fetched
 * or shown: loadAd marks it loaded, and show() closes it at once and tells the listener, as a user
 * who closes the ad would.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean mLoaded = false;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void show() {
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
