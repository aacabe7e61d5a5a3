/*
 * Drives PT_MainActivity and PT_Privacy under Robolectric and checks what a start or a tap leaves
 * behind: the filter commands queued for the screen-filter service, the interstitial's state, the
 * next activity started, toasts and dialogs. Each test builds a fresh activity through start(), so
 * preferences and shadow settings must be written before that call to be seen at start-up. Tests
 * that grant overlay permission through ShadowSettings do so to stop the permission screen from
 * being started, which leaves the next started activity to be the one a click opens.
 */
package com.brarivan.eyeprotector;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PT_MainActivityTest {

    /**
     * The Robolectric application, whose shadowed system services the tests configure before
     * starting the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create, resume and visible, so the layout is inflated and
     * start-up checks have run before anything is asserted; each call returns a new instance.
     */
    private PT_MainActivity start() {
        return Robolectric.buildActivity(PT_MainActivity.class).setup().get();
    }

    @Test
    public void startRestartsAFilterLeftOnLoadsAdsAndAsksForOverlayPermission() {
        // main_color on with no schedule key is the case in which start-up is expected to send
        // exactly one command, 0.
        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).commit();
        PT_MainActivity home = start();

        // sentCommands drains the started-service queue, so a later call sees only commands sent
        // after this one.
        assertEquals(Arrays.asList(0), PT_Phone.sentCommands());
        assertTrue(home.interstitialAd.isLoaded());
        // Overlay permission is not granted in this test, so start-up is expected to open the
        // system's overlay permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(R.drawable.hidebg, shadowOf(home.findViewById(R.id.rrr).getBackground()).getCreatedFromResId());
        // The default locale's country is not in the consent stub's EEA list, so no consent dialog
        // is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void filterUnderScheduleIsNotRestartedAndOfflineIsToldSo() {
        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).putBoolean("schedule", true).commit();
        // Clearing both the Wi-Fi and the mobile network info makes the device look offline, which
        // should produce the toast checked below.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With overlay permission granted, nothing at all should be started, and the null check on
        // the next started activity tests exactly that.
        ShadowSettings.setCanDrawOverlays(true);
        PT_MainActivity home = start();

        // With schedule on, start-up leaves the filter to the alarms and sends no command.
        assertEquals(Collections.emptyList(), PT_Phone.sentCommands());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsAskedInTheEeaOnceAndItsAnswerRecorded() {
        PT_MainActivity home = start();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(PT_Phone.prefs("consentpreff").getBoolean("isDone", false));
        // Until consent is answered, the interstitial has not been created, so the start button
        // still finishes the activity without it.
        assertNull(home.interstitialAd);
        home.findViewById(R.id.img_start).performClick();
        assertTrue(home.isFinishing());

        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, so the answer is stored
        // and the dialog closes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PT_Phone.prefs("consentpreff").getBoolean("isDone", false));
        assertFalse(consent.isShowing());
        assertTrue(home.interstitialAd.isLoaded());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());

        // Clearing the static dialog means it could only be set again by a new consent request; it
        // stays null because isDone is now true.
        ConsentSDK.Builder.dialog = null;
        start();
        assertNull(ConsentSDK.Builder.dialog);
    }

    @Test
    public void homeButtonsOpenTheirScreensAfterTheInterstitial() {
        ShadowSettings.setCanDrawOverlays(true);
        PT_MainActivity home = start();
        // The interstitial stub's show() calls onAdClosed at once, so the click opens the next
        // screen and finishes home within the same call.
        home.findViewById(R.id.img_start).performClick();
        assertEquals(PT_Eye_Protector.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A new instance is built because the previous one is finishing.
        home = start();
        home.findViewById(R.id.img_easy_touch).performClick();
        assertEquals(PT_Easy_Touch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void morePopupOpensClosesAndBackLeavesForThePhonesHome() {
        ShadowSettings.setCanDrawOverlays(true);
        PT_MainActivity home = start();
        View popup = home.findViewById(R.id.relative_popup);
        home.findViewById(R.id.img_more).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.performClick();
        assertEquals(View.GONE, popup.getVisibility());

        home.findViewById(R.id.img_more).performClick();
        // The first back only hides the open popup; the second sends the phone to its home screen
        // and finishes.
        home.onBackPressed();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void popupShareRateMoreAndPrivacy() {
        ShadowSettings.setCanDrawOverlays(true);
        PT_MainActivity home = start();
        String pkg = home.getPackageName();

        home.findViewById(R.id.layout_share_app).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected text joins the download string, a tab, the app name, the share link and the
        // package name, with no separator between the last two.
        assertEquals(home.getString(R.string.download) + "\t" + home.getString(R.string.app_name)
                + home.getString(R.string.share_app_link) + pkg, share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.layout_rate_app).performClick();
        assertEquals(home.getString(R.string.rate_app_link) + pkg, shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.layout_more_app).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.more), more.getDataString());

        home.findViewById(R.id.layout_privacy).performClick();
        assertEquals(PT_Privacy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateWithNothingToOpenItShowsAToast() {
        ShadowSettings.setCanDrawOverlays(true);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // rate click takes its fallback path and shows the Google Play toast.
        shadowOf(app).checkActivities(true);
        PT_MainActivity home = start();
        home.findViewById(R.id.layout_rate_app).performClick();
        assertEquals(home.getString(R.string.google_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyShowsTheBundledPolicyAndBackReopensHome() throws Exception {
        PT_Privacy privacy = Robolectric.buildActivity(PT_Privacy.class).setup().get();
        assertEquals("file:///android_asset/policy/policy.txt",
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        // read() returns -1 on an empty stream, so a positive first byte shows the bundled policy
        // exists and is not empty.
        assertTrue(privacy.getAssets().open("policy/policy.txt").read() > 0);

        // Back from the privacy screen is expected to reopen the home screen and finish.
        privacy.onBackPressed();
        assertEquals(PT_MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }
}
