/*
 * Provides the settings screen that switches a floating assistive-touch service on and off and
 * stores its lock and orientation options. In onCreate it lays out views scaled from a 1080 by
 * 1920 reference size, then restores the toggles from PT_SharedPreference and wires their
 * listeners. Turning the main switch on checks the overlay permission first, then starts
 * PT_AssistiveTouchService and asks for the accessibility setting. Turning it off goes through the
 * accessibility settings screen when the service is still enabled there. The in-memory flags, the
 * stored back-switch flag and the toggle image are kept in step, and onActivityResult settles them
 * once the user returns from a system settings screen.
 */
package com.brarivan.eyeprotector;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pt.handler.PT_RequestPermissionHandler;
import com.pt.preference.PT_SharedPreference;
import com.pt.service.PT_AssistiveTouchService;

@SuppressWarnings("ALL")
public class PT_Easy_Touch extends AppCompatActivity {

    /**
     * Request code for the overlay permission screen opened by openDrawer; onActivityResult uses
     * it to tell that result apart from the accessibility one.
     */
    public int REQUEST_DRAWER = 222;
    /**
     * Request code shared by both accessibility dialogs. Its result branch re-reads the real
     * accessibility state rather than trusting the result code.
     */
    private int REQUEST_ACCESS = 111;

    /**
     * Passed with the permissions array to the request handler in handleButtonClicked.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    public String[] permissions = new String[]{Manifest.permission.BIND_ACCESSIBILITY_SERVICE};

    ImageView img_back,img_devider1,img_devider2,img_on_off,img_lock_pos;
    LinearLayout layout_on,layout_movable,layout_orientation;
    TextView tv_on_off,tv_movable,tv_orientation,tv_toolbar;
    RadioGroup set_orientation;
    RadioButton radioVertical;
    RadioButton radioHorizontal;

    /**
     * Mirrors the on/off toggle image. It is restored from the saved back switch flag in onCreate.
     */
    boolean is_mainon = false;
    /**
     * Mirrors the lock toggle image and the stored movable flag. It is flipped and saved together
     * with the image on each click.
     */
    boolean is_lock_pos = false;

    DisplayMetrics metrics;
    /**
     * Read once in onCreate. They are the base for every scaled size here, including those in the
     * two dialogs, so those dialogs rely on onCreate having run first.
     */
    int screenwidth;
    int screenheight;

    /**
     * While false, onCreate opens no accessibility prompt even when the service is disabled. The
     * toggle click path does not consult it.
     */
    public boolean isPermission = false;
    Typeface typeface;

    String[] fonts;
    /**
     * Created in onCreate before the saved flags are read and before any listener can fire. The
     * listeners and onActivityResult all read or write through it.
     */
    PT_SharedPreference sp;
    private PT_RequestPermissionHandler mRequestPermissionHandler;

    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_easy_touch);
        // Runs after setContentView because it looks up the ad view in the inflated layout; called
        // earlier, findViewById would find no view.
        loadBanner();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        typeface = Typeface.createFromAsset(this.getAssets(), "fontstyle.ttf");

        img_devider1 = findViewById(R.id.img_devider1);
        img_devider2 = findViewById(R.id.img_devider2);
        img_lock_pos = findViewById(R.id.img_lock_pos);
        img_on_off = findViewById(R.id.img_on_off);
        img_back = findViewById(R.id.img_back);

        set_orientation = findViewById(R.id.setOrientation);
        radioVertical = findViewById(R.id.radioVertical);
        radioHorizontal = findViewById(R.id.radioHorizontol);

        layout_on = findViewById(R.id.layout_on);
        layout_movable = findViewById(R.id.layout_movable);
        layout_orientation = findViewById(R.id.layout_orientation);

        tv_on_off = findViewById(R.id.tv_service_on);
        tv_movable = findViewById(R.id.tv_lock_pos);
        tv_orientation = findViewById(R.id.txt_oreint);
        tv_toolbar = findViewById(R.id.tv_toolbar);

        tv_on_off.setTypeface(typeface);
        tv_movable.setTypeface(typeface);
        tv_orientation.setTypeface(typeface);
        radioVertical.setTypeface(typeface);
        radioHorizontal.setTypeface(typeface);
        tv_toolbar.setTypeface(typeface);
        // The handler must exist before handleButtonClicked, which passes the permission request
        // through it.
        mRequestPermissionHandler = new PT_RequestPermissionHandler();
        handleButtonClicked();

        LinearLayout.LayoutParams layoutParamsback = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Sizes scale the 1080 by 1920 reference by the real screen. On a 720 by 1280 screen, the
        // width is 720*90/1080 = 60 and the height is 1280*90/1920 = 60. Multiplying before
        // dividing keeps integer division from truncating to zero early.
        layoutParamsback.width = screenwidth*90/1080;
        layoutParamsback.height = screenheight*90/1920;
        img_back.setLayoutParams(layoutParamsback);

        LinearLayout.LayoutParams layoutParamsLock = (LinearLayout.LayoutParams) img_lock_pos.getLayoutParams();
        // On a 720 by 1280 screen both toggles come out at 720*117/1080 = 78 by 1280*117/1920 = 78
        // pixels.
        layoutParamsLock.width = screenwidth*117/1080;
        layoutParamsLock.height = screenheight*117/1920;
        img_lock_pos.setLayoutParams(layoutParamsLock);

        LinearLayout.LayoutParams layoutParamsOnOff = (LinearLayout.LayoutParams) img_on_off.getLayoutParams();
        layoutParamsOnOff.width = screenwidth*117/1080;
        layoutParamsOnOff.height = screenheight*117/1920;
        img_on_off.setLayoutParams(layoutParamsOnOff);

        LinearLayout.LayoutParams layoutParamSetOrient = (LinearLayout.LayoutParams) set_orientation.getLayoutParams();
        layoutParamSetOrient.width = screenwidth*387/1080;
        layoutParamSetOrient.height = screenheight*281/1920;
        layoutParamSetOrient.setMargins(screenwidth*50/1080,screenheight*50/1920,0,0);
        set_orientation.setLayoutParams(layoutParamSetOrient);

        LinearLayout.LayoutParams layoutParamsDivider = (LinearLayout.LayoutParams) img_devider1.getLayoutParams();
        layoutParamsDivider.width = screenwidth*991/1080;
        // Integer division truncates here: a 1280 px tall screen gives 1280*2/1920 = 1, and any
        // screen under 960 px tall gives 0.
        layoutParamsDivider.height = screenheight*2/1920;
        layoutParamsDivider.setMargins(0,screenheight*10/1920,0,screenheight*10/1920);
        img_devider1.setLayoutParams(layoutParamsDivider);
        // Both dividers share the one params object, so a later change to it affects both.
        img_devider2.setLayoutParams(layoutParamsDivider);

        RelativeLayout.LayoutParams layoutParamson = (RelativeLayout.LayoutParams) layout_on.getLayoutParams();
        // Full screen width plus side margins of 30/1080 of the width each; the parent layout
        // decides how that overflow is fitted.
        layoutParamson.width = screenwidth;
        layoutParamson.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParamson.setMargins(screenwidth*30/1080,screenheight*50/1920,screenwidth*30/1080,0);
        layout_on.setLayoutParams(layoutParamson);

        RelativeLayout.LayoutParams layoutParamsOrientation = (RelativeLayout.LayoutParams) layout_orientation.getLayoutParams();
        layoutParamsOrientation.width = screenwidth;
        layoutParamsOrientation.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParamsOrientation.setMargins(screenwidth*30/1080,screenheight*20/1920,screenwidth*30/1080,0);
        layout_orientation.setLayoutParams(layoutParamsOrientation);

        RelativeLayout.LayoutParams layoutParamsMovable = (RelativeLayout.LayoutParams) layout_movable.getLayoutParams();
        layoutParamsMovable.width = screenwidth;
        layoutParamsMovable.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParamsMovable.setMargins(screenwidth*30/1080,screenheight*10/1920,screenwidth*30/1080,0);
        layout_movable.setLayoutParams(layoutParamsMovable);

        // Runs before sp exists, which is fine because openPermission only touches views and
        // screen sizes.
        if(!isAccessibilitySettingsOn(this)&&isPermission){
            openPermission();
        }

        sp = new PT_SharedPreference(this);
        // Restores the main switch from the stored back-switch flag, so the image and is_mainon
        // match what was saved last time.
        if(sp.readBackSwitch()){
            is_mainon = true;
            img_on_off.setImageResource(R.drawable.toggle_presed);
        }else{
            is_mainon = false;
            img_on_off.setImageResource(R.drawable.toggle_unpresed);
        }

        if(sp.readMovable()){
            is_lock_pos = true;
            img_lock_pos.setImageResource(R.drawable.toggle_presed);
        }else{
            is_lock_pos = false;
            img_lock_pos.setImageResource(R.drawable.toggle_unpresed);
        }
        // The radio buttons are set before the listener is attached, so restoring the saved choice
        // does not save it again or call the service.
        if(sp.readOrientation()){
            radioVertical.setChecked(true);
        }else {
            radioHorizontal.setChecked(true);
        }


        set_orientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){
                // Gated on the stored flag, not is_mainon. While the switch is off, the radio
                // still moves but nothing is saved and the service is not told.
                if(sp.readBackSwitch()){
                    if(checkedId==R.id.radioHorizontol){
                        sp.saveOrientation(false);
                        // Horizontal maps to a stored false and orientation 0, vertical to true
                        // and 1, which matches how readOrientation is restored above.
                        PT_AssistiveTouchService.assistiveView.setOrientation(0);
                    }else if(checkedId==R.id.radioVertical){
                        sp.saveOrientation(true);
                        PT_AssistiveTouchService.assistiveView.setOrientation(1);
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Please On Main Button First", 200).show();
                }
            }
        });

        img_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and image are set to on before the permission check. If the overlay
                // permission is then refused, onActivityResult resets them.
                if(!is_mainon){
                    is_mainon = true;
                    img_on_off.setImageResource(R.drawable.toggle_presed);
                    if(hasOverlayPermission()){
                        // The flag is saved before the service starts, so anything reading it
                        // during startup already sees on.
                        sp.saveBackSwitch(true);
                        Intent intent = new Intent(PT_Easy_Touch.this, PT_AssistiveTouchService.class);
                        // From API 26 a background-started service must be started as a foreground
                        // service; older versions use plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        // The accessibility prompt comes only after the service has been started,
                        // and only when the service is not yet listed as enabled.
                        if(!isAccessibilitySettingsOn(PT_Easy_Touch.this)){
                            openPermission();
                        }
                    }
                    else{
                        // Leaves the toggle showing on while the user is in the overlay settings;
                        // the REQUEST_DRAWER branch of onActivityResult decides the final state.
                        openDrawer();
                    }
                }else {
                    is_mainon = false;
                    img_on_off.setImageResource(R.drawable.toggle_unpresed);
                    // While accessibility still lists the service, the app asks the user to turn
                    // it off in settings instead of stopping it. Cancel in that dialog puts the
                    // switch back on.
                    if(isAccessibilitySettingsOn(PT_Easy_Touch.this)){
                        openPermissionOFF();
                    }
                    else{
                        sp.saveBackSwitch(false);
                        stopService(new Intent(PT_Easy_Touch.this, PT_AssistiveTouchService.class));
                        sp.saveBackSwitch(false);
                    }
                }

            }
        });
        img_lock_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored movable flag and the image change here; the running service is
                // not called directly.
                if(!is_lock_pos){
                    is_lock_pos = true;
                    img_lock_pos.setImageResource(R.drawable.toggle_presed);
                    sp.saveMovable(true);
                }else {
                    is_lock_pos = false;
                    img_lock_pos.setImageResource(R.drawable.toggle_unpresed);
                    sp.saveMovable(false);
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to PT_MainActivity and finishes this screen, the same path
                // onBackPressed takes.
                Intent intent = new Intent(PT_Easy_Touch.this, PT_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    /**
     * Below API 23 the overlay permission is granted at install, so true is returned without
     * asking Settings.
     */
    public boolean hasOverlayPermission(){
        boolean result = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = true;
        } else {
            result = Settings.canDrawOverlays(this);
        }
        return result;
    }

    /**
     * Both callbacks are empty, so the outcome of the request does not change this screen's state.
     */
    public void handleButtonClicked() {
        mRequestPermissionHandler.requestPermission(PT_Easy_Touch.this, permissions, MY_PERMISSIONS_REQUEST_CODE, new PT_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {

            }
        });
    }

    public boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // Built in the package/class form that the enabled-services setting uses, for example
        // "p/c" when the package is p and the canonical class name is c.
        final String service = getPackageName() + "/" + PT_AssistiveTouchService.class.getCanonicalName();
        try {
            // A missing setting throws SettingNotFoundException. The catch only logs, leaving the
            // value at 0, which falls into the disabled branch.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("AAA" , "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("AAA" , "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The enabled-services value is a colon-separated list; for example "a/x:b/y" yields "a/x"
        // and then "b/y".
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("AAA" , "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("AAA" , "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // Compared ignoring case, so "P/C" matches "p/c". The first match returns at
                    // once.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("AAA" , "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("AAA" , "***ACCESSIBILITY IS DISABLED***");
        }

        // Reached when accessibility is off, when the list is null, or when no entry matches.
        return false;
    }

    /**
     * Shows a prompt whose OK opens the system accessibility settings. Sizes use the screen fields
     * set in onCreate.
     */
    public void openPermission() {
        final Dialog d_off = new Dialog(this);
        d_off.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d_off.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        d_off.setContentView(R.layout.pt_dialog_on_off);
        final RelativeLayout relativePopup = d_off.findViewById(R.id.relative_popup);
        final RelativeLayout relativeTitle = d_off.findViewById(R.id.relative_title);
        final RelativeLayout relativeDesc = d_off.findViewById(R.id.relative_desc);
        final RelativeLayout relativeButton = d_off.findViewById(R.id.relative_button);
        final ImageView imgCancel = d_off.findViewById(R.id.img_cancel);
        final ImageView imgOk = d_off.findViewById(R.id.img_ok);
        // One params object sizes both buttons: on a 1080 by 1920 screen each is 243 by 91.
        LinearLayout.LayoutParams paramsbtn = (LinearLayout.LayoutParams) imgCancel.getLayoutParams();
        paramsbtn.width = screenwidth*243/1080;
        paramsbtn.height = screenheight*91/1920;
        paramsbtn.gravity= Gravity.CENTER;
        imgCancel.setLayoutParams(paramsbtn);

        imgOk.setLayoutParams(paramsbtn);
        RelativeLayout.LayoutParams paramspopup = (RelativeLayout.LayoutParams) relativePopup.getLayoutParams();
        // On a 720 by 1280 screen the popup is 720*763/1080 = 508 wide (truncated from 508.67) and
        // 1280*435/1920 = 290 tall.
        paramspopup.width = screenwidth*763/1080;
        paramspopup.height = screenheight*435/1920;
        paramspopup.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativePopup.setLayoutParams(paramspopup);
        RelativeLayout.LayoutParams paramstitle = (RelativeLayout.LayoutParams) relativeTitle.getLayoutParams();
        paramstitle.width = screenwidth*763/1080;
        paramstitle.height = screenheight*100/1920;
        relativeTitle.setLayoutParams(paramstitle);
        RelativeLayout.LayoutParams paramsdesc = (RelativeLayout.LayoutParams) relativeDesc.getLayoutParams();
        paramsdesc.width = screenwidth*763/1080;
        paramsdesc.height = screenheight*200/1920;
        relativeDesc.setLayoutParams(paramsdesc);
        RelativeLayout.LayoutParams paramsbutton = (RelativeLayout.LayoutParams) relativeButton.getLayoutParams();
        paramsbutton.width = screenwidth*763/1080;
        paramsbutton.height = screenheight*135/1920;
        relativeButton.setLayoutParams(paramsbutton);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the toggle stays as the click left it.
                d_off.dismiss();
            }
        });
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d_off.dismiss();
                // The dialog is dismissed before settings open; the result is handled in the
                // REQUEST_ACCESS branch of onActivityResult.
                startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),REQUEST_ACCESS);
            }
        });
        d_off.show();
    }

    /**
     * Same layout, sizes and OK action as openPermission. Only the cancel handler differs,
     * restoring the on state that the off click had cleared.
     */
    public void openPermissionOFF() {
        final Dialog d_off = new Dialog(this);
        d_off.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d_off.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        d_off.setContentView(R.layout.pt_dialog_on_off);
        final RelativeLayout relativePopup = d_off.findViewById(R.id.relative_popup);
        final RelativeLayout relativeTitle = d_off.findViewById(R.id.relative_title);
        final RelativeLayout relativeDesc = d_off.findViewById(R.id.relative_desc);
        final RelativeLayout relativeButton = d_off.findViewById(R.id.relative_button);
        final ImageView imgCancel = d_off.findViewById(R.id.img_cancel);
        final ImageView imgOk = d_off.findViewById(R.id.img_ok);
        LinearLayout.LayoutParams paramsbtn = (LinearLayout.LayoutParams) imgCancel.getLayoutParams();
        paramsbtn.width = screenwidth*243/1080;
        paramsbtn.height = screenheight*91/1920;
        paramsbtn.gravity= Gravity.CENTER;
        imgCancel.setLayoutParams(paramsbtn);

        imgOk.setLayoutParams(paramsbtn);
        RelativeLayout.LayoutParams paramspopup = (RelativeLayout.LayoutParams) relativePopup.getLayoutParams();
        paramspopup.width = screenwidth*763/1080;
        paramspopup.height = screenheight*435/1920;
        paramspopup.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativePopup.setLayoutParams(paramspopup);
        RelativeLayout.LayoutParams paramstitle = (RelativeLayout.LayoutParams) relativeTitle.getLayoutParams();
        paramstitle.width = screenwidth*763/1080;
        paramstitle.height = screenheight*100/1920;
        relativeTitle.setLayoutParams(paramstitle);
        RelativeLayout.LayoutParams paramsdesc = (RelativeLayout.LayoutParams) relativeDesc.getLayoutParams();
        paramsdesc.width = screenwidth*763/1080;
        paramsdesc.height = screenheight*200/1920;
        relativeDesc.setLayoutParams(paramsdesc);
        RelativeLayout.LayoutParams paramsbutton = (RelativeLayout.LayoutParams) relativeButton.getLayoutParams();
        paramsbutton.width = screenwidth*763/1080;
        paramsbutton.height = screenheight*135/1920;
        relativeButton.setLayoutParams(paramsbutton);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelled, the bar stays on, so the switch shows on again.
                is_mainon = true;
                img_on_off.setImageResource(R.drawable.toggle_presed);
                d_off.dismiss();
            }
        });
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d_off.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),REQUEST_ACCESS);
            }
        });
        d_off.show();
    }


    /**
     * When reached from the toggle, both checks hold, since hasOverlayPermission returned false
     * only on API 23 or higher without the permission. Otherwise it opens nothing.
     */
    public void openDrawer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The package URI makes the settings screen open on this app's own entry.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent,REQUEST_DRAWER);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay result can come back without RESULT_OK, so the other branch re-checks the
        // permission instead of taking the result code as a refusal.
        if (requestCode == REQUEST_DRAWER) {
            if (resultCode == RESULT_OK) {
                    // Granted with RESULT_OK: save the flag and start the service the same way the
                    // toggle does.
                    sp.saveBackSwitch(true);
                    Intent intent = new Intent(PT_Easy_Touch.this, PT_AssistiveTouchService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                img_on_off.setImageResource(R.drawable.toggle_presed);
            }
            else {

                // Still no permission: the switch goes back to off, both in memory and in storage.
                if (!hasOverlayPermission()) {
                is_mainon = false;
                sp.saveBackSwitch(false);
                img_on_off.setImageResource(R.drawable.toggle_unpresed);
                }
                else{
                    // Permission was granted despite the result code: start the service and then
                    // show the accessibility prompt, without first checking whether it is already
                    // enabled.
                    sp.saveBackSwitch(true);
                    Intent intent = new Intent(PT_Easy_Touch.this, PT_AssistiveTouchService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    openPermission();
                    img_on_off.setImageResource(R.drawable.toggle_presed);
                    }
                }
        }
        else if(requestCode==REQUEST_ACCESS){
            // Both dialogs send the user here with REQUEST_ACCESS. If our service is still listed
            // as enabled, the toggle and the stored flag stay on, and only a user who was turning
            // it off (is_mainon false) is told it failed. Otherwise the service is stopped and both
            // are cleared.
            if(isAccessibilitySettingsOn(this))
            {
                if (!is_mainon) {
                    Toast.makeText(this, "Failed to turn off accessibility permission..", Toast.LENGTH_SHORT).show();
                }
                is_mainon = true;
                sp.saveBackSwitch(true);
                img_on_off.setImageResource(R.drawable.toggle_presed);
            }else {
                stopService(new Intent(this, PT_AssistiveTouchService.class));
                is_mainon = false;
                sp.saveBackSwitch(false);
                img_on_off.setImageResource(R.drawable.toggle_unpresed);
            }
        }



    }
    @Override
    public void onBackPressed() {
        // Like the back image, this opens PT_MainActivity and finishes this screen.
        super.onBackPressed();
        Intent intent = new Intent(PT_Easy_Touch.this,PT_MainActivity.class);
        startActivity(intent);
        finish();
    }
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        // The ad request comes from ConsentSDK, which builds it for this activity; it is loaded
        // into the banner from the layout.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

}
