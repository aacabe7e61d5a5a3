/*
 * Stand-in for ConsentSDK, the ad-consent library, which no registry here serves. It uses no
 * network: whether the user is in the EEA is decided on the device from its locale's country, and
 * checkConsent asks the user in a plain dialog whose answer goes to the callback.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

public class ConsentSDK {

    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE",
            "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private Context context;

    private ConsentSDK(Context context) {
        this.context = context;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return EEA_COUNTRIES.contains(context.getResources().getConfiguration().locale.getCountry());
    }

    /**
     * Unlike the library, which adds a non-personalised-ads extra to the request when consent was
     * refused, this stub ignores the context and returns an empty request.
     */
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    /**
     * Unlike the library, which asks Google's consent service over the network, this stub always
     * shows a local dialog, and both buttons report only the locale-based EEA result.
     */
    public void checkConsent(final ConsentCallback callback) {
        final boolean inEea = isUserLocationWithinEea(context);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(inEea);
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setMessage("May the ads in this app be chosen for you?")
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .setCancelable(false)
                .create();
        Builder.dialog.show();
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {

        public static Dialog dialog;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String customLogTag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyUrl) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }
}
