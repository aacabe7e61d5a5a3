/*
 * Runs the app's home screen. On create it first settles ad consent, then loads a banner and an
 * interstitial and asks for overlay permission, scales its views from the screen size, and may
 * restart the screen filter from saved settings. Consent is tracked in the "consentpreff"
 * preferences through setPref and isConsentDone, while filter state lives in "eye_protector" under
 * "main_color" and "schedule". The two main buttons show the interstitial if one has loaded, and
 * they move on to the filter or touch screen only once it is closed. A popup menu offers share,
 * more apps, rating and privacy, and back closes that popup before anything else.
 */
package com.brarivan.eyeprotector;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandSender;
import com.lf.service.PT_ScreenFilterService;

public class PT_MainActivity extends AppCompatActivity {

    ImageView img_start, img_touch, img_more, img_share_app, img_rate_app, img_more_app, img_privacy;
    SharedPreferences pref;
    SharedPreferences.Editor et;
    /**
     * Copies of the saved "main_color" and "schedule" flags, read once in onCreate and used only
     * to decide whether the filter is started there.
     */
    boolean is_main_on = false, is_schedule = false;
    DisplayMetrics metrics;
    /**
     * Screen size in pixels; the sizes set below are scaled from a 1080 by 1920 reference using
     * these.
     */
    int screenheight, screenwidth;
    LinearLayout layout_more_app, layout_rate_app, layout_share_app, layout_privacy;
    RelativeLayout relative_bottom, relative_top, relative_popup_bg, relative_more, relative_popup;
    TextView tv_more_app, tv_share_app, tv_rate_app, tv_privacy;
    /**
     * Request code used when permissionToDrawOverlays opens the overlay permission settings.
     */
    public static final int REQUEST_CODE = 777;
    private ConsentSDK consentSDK;
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Set by loadInterstitial inside goToMain and null until then, as in the consent path where
     * goToMain waits for the callback; the click handlers check for null before use.
     */
    InterstitialAd interstitialAd;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_main);

        // Must come before the consent checks and goToMain, since both use consentSDK.
        initConsentSDK(this);

        // Consent is asked only on a launch that has no saved consent, is online and is inside the
        // EEA; every other path goes straight to goToMain. In the asking path goToMain runs only
        // from the callback, so ads and the overlay request start after the user answers.
        if (!isConsentDone()) {
            if (isNetworkAvailable()) {
                if (consentSDK.isUserLocationWithinEea(this)) {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            // Records consent as done whatever the answer, so later launches skip
                            // the dialog; the dialog is closed before the ads start loading.
                            setPref();
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });

                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }
        } else {
            goToMain();
        }


        // Root view whose background is swapped when the device is online.
        RelativeLayout r = findViewById(R.id.rrr);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileData = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // If both network types are missing, the device counts as offline. A missing one is skipped
        // below, so isConnected never runs on a null NetworkInfo.
        if (mWifi == null && mobileData == null) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

        } else {
            if ((mWifi != null && mWifi.isConnected()) || (mobileData != null && mobileData.isConnected())) {
                // When WiFi or mobile data is connected the background becomes hidebg; otherwise a
                // toast reports no connection and the layout's own background stays.
                r.setBackground(getResources().getDrawable(R.drawable.hidebg));
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }


        // Keeps the display on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_start = findViewById(R.id.img_start);
        img_more = findViewById(R.id.img_more);
        img_touch = findViewById(R.id.img_easy_touch);
        img_share_app = findViewById(R.id.img_share_app);

        img_rate_app = findViewById(R.id.img_rate_app);
        img_more_app = findViewById(R.id.img_more_app);
        img_privacy = findViewById(R.id.img_privacy);

        layout_more_app = findViewById(R.id.layout_more_app);
        layout_rate_app = findViewById(R.id.layout_rate_app);
        layout_share_app = findViewById(R.id.layout_share_app);
        layout_privacy = findViewById(R.id.layout_privacy);

        tv_more_app = findViewById(R.id.tv_more_app);
        tv_share_app = findViewById(R.id.tv_share_app);
        tv_rate_app = findViewById(R.id.tv_rate_app);
        tv_privacy = findViewById(R.id.tv_privacy);

        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);
        img_more_app = findViewById(R.id.img_more_app);
        img_privacy = findViewById(R.id.img_privacy);

        relative_bottom = findViewById(R.id.relative_bottom);
        relative_top = findViewById(R.id.relative_top);
        relative_popup_bg = findViewById(R.id.relative_popup_bg);
        relative_popup = findViewById(R.id.relative_popup);

        relative_popup.setVisibility(View.GONE);


        final PT_FilterCommandFactory   screenEffectCommandFactory = new PT_FilterCommandFactory(this);
        final PT_FilterCommandSender    screenEffectCommandSender = new PT_FilterCommandSender(this);

        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();

        // The "autostart" flag is written only inside the manufacturer check, so on other devices
        // this test passes on every launch but does nothing.
        if (!pref.getBoolean("autostart", false)) {

            // On Xiaomi devices, open the MIUI autostart settings once
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                // Opens the vendor's autostart management screen, and the flag is saved right away
                // so that screen is not opened again on later launches.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                startActivity(intent);
                et.putBoolean("autostart", true);
                et.commit();
            }
        }

        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);

        // Scales the start button from a 1080x1920 design. On a 720x1280 screen it becomes
        // 720*380/1080 = 253 by 1280*198/1920 = 132 pixels, because integer division drops the
        // fractions.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_start.getLayoutParams();
        params.width = screenwidth * 380 / 1080;
        params.height = screenheight * 198 / 1920;
        params.gravity = Gravity.CENTER;
        img_start.setLayoutParams(params);


        // This reads back the same LayoutParams object that img_start now holds, so img_touch and
        // img_start share one instance, including the top margin of screenheight*60/1920 (40 px on
        // a 1280-high screen).
        params = (LinearLayout.LayoutParams) img_start.getLayoutParams();
        params.width = screenwidth * 380 / 1080;
        params.height = screenheight * 198 / 1920;
        params.gravity = Gravity.CENTER;
        params.setMargins(0, screenheight * 60 / 1920, 0, 0);
        img_touch.setLayoutParams(params);

        // The popup card is 500/1080 of the width and 488/1920 of the height. It sits 50/1920 of
        // the height below the top and 90/1080 of the width from the right, with padding of
        // 15/1080 of the width on every side.
        RelativeLayout.LayoutParams relativelayout_params = (RelativeLayout.LayoutParams) relative_popup_bg.getLayoutParams();
        relativelayout_params.width = screenwidth * 500 / 1080;
        relativelayout_params.height = screenheight * 488 / 1920;
        relativelayout_params.setMargins(0, screenheight * 50 / 1920, screenwidth * 90 / 1080, 0);
        relative_popup_bg.setPadding(screenwidth * 15 / 1080, screenwidth * 15 / 1080, screenwidth * 15 / 1080, screenwidth * 15 / 1080);
        relative_popup_bg.setLayoutParams(relativelayout_params);

        // One params object is sized for the share icon and then given to the rate, more and
        // privacy icons too, so all four are 90/1080 of the width by 90/1920 of the height.
        params = (LinearLayout.LayoutParams) img_share_app.getLayoutParams();
        params.width = screenwidth * 90 / 1080;
        params.height = screenheight * 90 / 1920;
        params.gravity = Gravity.CENTER;
        img_share_app.setLayoutParams(params);

        img_rate_app.setLayoutParams(params);
        img_more_app.setLayoutParams(params);
        img_privacy.setLayoutParams(params);


        // The bottom bar spans the full screen width, keeps its content height and is lifted
        // 90/1920 of the screen height from the bottom.
        RelativeLayout.LayoutParams params_bottom_layout = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        params_bottom_layout.width = screenwidth;
        params_bottom_layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params_bottom_layout.setMargins(0, 0, 0, screenheight * 90 / 1920);
        relative_bottom.setLayoutParams(params_bottom_layout);

        // The filter is restarted only when it was left on with no schedule set, and only if its
        // service is not already running, so a live service is not sent a second start command.
        if (is_main_on && !is_schedule) {
            if (!isMyServiceRunning(this, PT_ScreenFilterService.class)) {
                // command 0 starts the screen filter
                screenEffectCommandSender.send(screenEffectCommandFactory.createCommand(0));
            }
        }

        // Tapping the dimmed popup area dismisses the menu.
        relative_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_popup.setVisibility(View.GONE);
            }
        });

        img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_popup.setVisibility(View.VISIBLE);
            }
        });

        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a loaded interstitial, navigation waits for onAdClosed so the ad is seen
                // before this screen finishes; with none, the same steps run at once. On both
                // paths the overlay permission screen may be opened before the next activity
                // starts.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            permissionToDrawOverlays();
                            Intent intent = new Intent(PT_MainActivity.this, PT_Eye_Protector.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    permissionToDrawOverlays();
                    Intent intent = new Intent(PT_MainActivity.this, PT_Eye_Protector.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        img_touch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad-then-navigate flow as the start button, leading to the touch screen
                // instead.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            permissionToDrawOverlays();
                            Intent intent = new Intent(PT_MainActivity.this, PT_Easy_Touch.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    permissionToDrawOverlays();
                    Intent intent = new Intent(PT_MainActivity.this, PT_Easy_Touch.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


        // Each menu action hides the popup first, so it is not still open when the user comes
        // back.
        layout_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_popup.setVisibility(View.GONE);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The share text is the download string, a tab, the app name, then the share link
                // string with this package name appended.
                share.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_app_using)));
            }
        });

        layout_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_popup.setVisibility(View.GONE);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(browserIntent);

            }
        });

        layout_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_popup.setVisibility(View.GONE);
                // Starting the rating link can throw when nothing can open it; the exception is
                // caught and a toast is shown instead.
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_play), 100).show();
                }

            }
        });


        layout_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_popup.setVisibility(View.GONE);
                // This screen finishes here, and PT_Privacy starts it again when the user presses
                // back.
                Intent i = new Intent(PT_MainActivity.this, PT_Privacy.class);
                startActivity(i);
                finish();

            }
        });
    }

    /**
     * Opens the system overlay permission screen for this package when API 23 or later reports the
     * permission missing; below API 23 nothing is requested. The result comes back to
     * onActivityResult under REQUEST_CODE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void permissionToDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                        "package:" + getPackageName())), REQUEST_CODE);
            }
        }
    }

    /**
     * Walks the running services list and returns true at the first entry whose class name equals
     * serviceClass's name, false when none match, logging the answer.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.e("isMyServiceRunning?", false + "");
        return false;
    }

    /**
     * An open popup is closed and nothing else happens; otherwise the default back handling runs,
     * the home screen is launched, and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (relative_popup.getVisibility() == View.VISIBLE) {
            relative_popup.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // setFlags replaces all earlier flags, so when the intent starts it carries new
                // task, exclude from recents, no animation and clear task; the clear-top set
                // before is overwritten.
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                a.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(a);
                finish();
            } else {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 5469 finishes this screen once overlay permission is
        // granted. permissionToDrawOverlays asks with REQUEST_CODE (777), which is handled below.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                } else {
                    finish();
                }
            }
        }


        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {

                } else {

                }
            }
        }
    }


    /**
     * Builds a fresh interstitial with the ad unit from resources and starts loading it with a
     * request from the consent SDK; it is ready only once isLoaded reports true, which the click
     * handlers check.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(consentSDK.getAdRequest(this));
    }

    /**
     * Builds the consent helper with a log tag, the privacy policy link and the publisher ID, all
     * read from resources.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")

                        //Add logs TAG, just For debugging
                .addPrivacyPolicy(getString(R.string.privacy_link))
                        //Add your privacy policy url
                .addPublisherId(getString(R.string.publisher_id))
                        //Add your admob publisher id
                .build();

    }

    /**
     * Runs once consent is settled: it starts both ad loads, then asks for overlay permission.
     */
    private void goToMain() {
        loadInterstitial();
        loadBanner();
        permissionToDrawOverlays();
    }

    /**
     * Marks consent as handled in the "consentpreff" store under the same key that isConsentDone
     * reads.
     */
    void setPref() {
        SharedPreferences logConsent = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = logConsent.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * False until setPref has run at least once on this install.
     */
    boolean isConsentDone() {
        SharedPreferences logConsent = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return (logConsent.getBoolean("isDone", false));
    }

    /**
     * True only when an active network exists and reports connected; having no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Needs the content view already set, since adView is looked up from it; the banner uses the
     * same consent SDK request as the interstitial.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(consentSDK.getAdRequest(this));
    }

}
