/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
}
