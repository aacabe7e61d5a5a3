/*
 * Drives a settings screen for a color overlay across the whole display. It scales its views from
 * a 1080 by 1920 reference, keeps the toggles, dim level, color and schedule times in the
 * "eye_protector" preferences, and turns each change into a numbered command that
 * PT_FilterCommandFactory builds and PT_FilterCommandSender sends. A PT_SettingsModel over the
 * default preferences, with a PT_ScreenFilterPresenter as its listener, also receives the color
 * and dim values directly. The schedule arms two exact alarms, one for PT_AlarmReceiver at the
 * start time and one for PT_AlarmReceiver1 at the end time, and both share one pendingIntent
 * field. Overlay permission is checked when the screen is created and again before each press of
 * the main toggle.
 */
package com.brarivan.eyeprotector;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandParser;
import com.lf.helper.PT_FilterCommandSender;
import com.lf.manager.PT_ScreenManager;
import com.lf.manager.PT_WindowViewManager;
import com.lf.model.PT_SettingsModel;
import com.lf.presenter.PT_ScreenFilterPresenter;
import com.lf.service.PT_ServiceLifeCycleController;
import com.lf.view.PT_ScreenFilterView;
import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;
import com.pt.receiver.PT_AlarmReceiver;
import com.pt.receiver.PT_AlarmReceiver1;

import java.util.Calendar;

/**
 * The activity is passed to the presenter twice, once as a context and once as itself; the
 * controller and listener methods it implements have empty bodies.
 */
public class PT_Eye_Protector extends AppCompatActivity implements PT_ServiceLifeCycleController, PT_SettingsModel.OnSettingsChangedListener {


    /**
     * Request code for the settings screen that permissionToDrawOverlays opens; check_overlay uses
     * the separate code below, and that is the code onActivityResult tests.
     */
    public static final int REQUEST_CODE = 777;
    /**
     * Static handle to the most recently created instance; onCreate sets it and nothing in this
     * class clears it.
     */
    public static PT_Eye_Protector obj_eye;
    /**
     * Passed by check_overlay and matched in onActivityResult; it is static but not final, so both
     * sites read whatever value it holds at the time.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1234;
    AdView adView;
    RelativeLayout main_root;
    /**
     * Handle to the "eye_protector" file; onResume and both alarm setters replace it with a fresh
     * lookup.
     */
    SharedPreferences pref;
    /**
     * The click listeners read this field at click time, so after onResume or an alarm setter they
     * write through the newer editor.
     */
    SharedPreferences.Editor et;
    LinearLayout layout_color_bg, layout_on, layout_color, layout_color_selection, layout_button, layout_schedule, layout_schedule_time, layout_change_brightness;
    ImageView btn_color1, btn_color2, btn_color3, btn_color4, btn_color5, btn_color6, img_picker, img_on_off, img_back, img_schedule;
    SeekBar seek_color;
    /**
     * alpha is the dim level 0..100, read from key "alpha" (default 50) only in onCreate; the seek
     * bar stores new levels without updating it. alphacolor holds the last color written to key
     * "color".
     */
    int screenheight, screenwidth, alpha, alphacolor;
    DisplayMetrics metrics;
    ImageView img_devider1, img_devider2, img_devider3;
    Button btn_start_time, btn_end_time;

    PT_ScreenFilterPresenter mPresenter;
    private PT_SettingsModel mSettingsModel;
    /**
     * Starting color for the picker dialog; each picked color replaces it, so the next dialog
     * opens on the last choice.
     */
    private int mBackgroundColor = 0x88000088;
    /**
     * Id returned by the picker dialog's show(), used to attach its listener; -1 marks that no
     * dialog is open.
     */
    private int mDialogId = -1;
    private int mShadesFabIconResId = -1;

    /**
     * Mirrors of preference keys "main_color" and "schedule"; is_overlay becomes true only once
     * overlay drawing is known to be allowed.
     */
    boolean is_main_on = false, is_overlay = false, is_schedule = false;
    Typeface typeface;
    TextView tv_toolbar, tv_set_time, tv_select_color, tv_change_brightness, tv_schedule_time, tv_service_on, tv_start, tv_end;
    /**
     * Set to main_root; inside onCreate a local variable of the same name shadows it for the
     * filter view.
     */
    View view;
    private int paintAlpha = 0xFF;
    /**
     * Schedule times from keys str_* and end_*; the seconds are stored but the alarm setters
     * always use second 0.
     */
    int str_hour, str_min, str_sec, end_hour, end_min, end_sec;
    /**
     * Both intents are built once in onCreate; the alarm setters wrap them in PendingIntents with
     * request codes 454 (start) and 0 (stop).
     */
    Intent startschedule, stopschedule;
    PendingIntent pendingIntent;
    AlarmManager alarm;
    LinearLayout layout_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before loadBanner and every findViewById below, or the lookups
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_eye_protector);
        loadBanner();
        // Keeps the display awake only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every size below is derived from these two pixel counts.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        obj_eye = this;
        main_root = findViewById(R.id.main_root);
        view = main_root;
        // createFromAsset throws if the font asset cannot be loaded, which would abort onCreate.
        typeface = Typeface.createFromAsset(getAssets(), "fontstyle.ttf");

        img_devider1 = findViewById(R.id.img_devider1);
        img_devider2 = findViewById(R.id.img_devider2);
        img_devider3 = findViewById(R.id.img_devider3);
        tv_service_on = findViewById(R.id.tv_service_on);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_select_color = findViewById(R.id.tv_select_color);
        tv_set_time = findViewById(R.id.tv_set_time);
        tv_schedule_time = findViewById(R.id.tv_schedule_time);
        tv_change_brightness = findViewById(R.id.tv_change_brightness);
        tv_start = findViewById(R.id.tv_start_time);
        tv_end = findViewById(R.id.tv_end_time);

        layout_color_bg = findViewById(R.id.layout_color_bg);
        btn_color1 = findViewById(R.id.btn_color1);
        btn_color2 = findViewById(R.id.btn_color2);
        btn_color3 = findViewById(R.id.btn_color3);
        btn_color4 = findViewById(R.id.btn_color4);
        btn_color5 = findViewById(R.id.btn_color5);
        btn_color6 = findViewById(R.id.btn_color6);
        layout_on = findViewById(R.id.layout_on);
        layout_color = findViewById(R.id.layout_color);
        layout_color_selection = findViewById(R.id.layout_color_selection);
        layout_schedule_time = findViewById(R.id.layout_schedule_time);
        layout_schedule = findViewById(R.id.layout_schedule);
        layout_change_brightness = findViewById(R.id.layout_change_brightness);
        layout_button = findViewById(R.id.layout_button);
        seek_color = findViewById(R.id.seek_color);
        img_schedule = findViewById(R.id.img_schedule);
        img_picker = findViewById(R.id.img_picker);
        img_on_off = findViewById(R.id.img_on_off);
        img_back = findViewById(R.id.img_back);
        btn_end_time = findViewById(R.id.btn_end_time);
        btn_start_time = findViewById(R.id.btn_start_time);
        layout_timer = findViewById(R.id.layout_timer);
        tv_service_on.setTypeface(typeface);
        tv_toolbar.setTypeface(typeface);
        tv_set_time.setTypeface(typeface);
        tv_select_color.setTypeface(typeface);
        tv_schedule_time.setTypeface(typeface);
        tv_change_brightness.setTypeface(typeface);
        tv_start.setTypeface(typeface);
        tv_end.setTypeface(typeface);
        // Each size is its reference value on a 1080 by 1920 layout, scaled by integer division,
        // which truncates. For example, on a 720 by 1280 screen the divider width is 720 × 991 /
        // 1080 = 660 px and its height is 2 × 1280 / 1920 = 1 px.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_devider1.getLayoutParams();
        lp.width = screenwidth * 991 / 1080;
        lp.height = (screenheight * 2) / 1920;
        lp.setMargins(0, (screenheight * 10) / 1920, 0, (screenheight * 10) / 1920);
        // One LayoutParams object is shared by all three dividers, so any later change to lp
        // resizes them together.
        img_devider1.setLayoutParams(lp);
        img_devider2.setLayoutParams(lp);
        img_devider3.setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layout_button.getLayoutParams();
        lp1.width = screenwidth * 500 / 1080;
        lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp1.setMargins((screenheight * 50) / 1920, 0, 0, 0);
        layout_button.setLayoutParams(lp1);

        // The six preset buttons share this single params object; on a 1080 px wide screen each is
        // 243 by 91 px.
        LinearLayout.LayoutParams lpcolor = (LinearLayout.LayoutParams) btn_color1.getLayoutParams();
        lpcolor.width = screenwidth * 243 / 1080;
        lpcolor.height = screenheight * 91 / 1920;
        lpcolor.gravity = Gravity.CENTER;

        btn_color1.setLayoutParams(lpcolor);
        btn_color2.setLayoutParams(lpcolor);
        btn_color3.setLayoutParams(lpcolor);
        btn_color4.setLayoutParams(lpcolor);
        btn_color5.setLayoutParams(lpcolor);
        btn_color6.setLayoutParams(lpcolor);

        // The start and end time buttons share one params object and are always the same size.
        LinearLayout.LayoutParams lpbutton = (LinearLayout.LayoutParams) btn_start_time.getLayoutParams();
        lpbutton.width = screenwidth * 216 / 1080;
        lpbutton.height = screenheight * 88 / 1920;
        lpbutton.gravity = Gravity.CENTER;

        btn_start_time.setLayoutParams(lpbutton);
        btn_end_time.setLayoutParams(lpbutton);

        // The cast requires layout_on to sit in a RelativeLayout; otherwise it throws
        // ClassCastException, as do the similar casts that follow.
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) layout_on.getLayoutParams();
        lp2.width = screenwidth;
        lp2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The width is the full screen plus margins of 30/1080 of the width on each side, i.e. 30
        // px each on a 1080 px screen.
        lp2.setMargins(screenwidth * 30 / 1080, screenheight * 50 / 1920, screenwidth * 30 / 1080, 0);
        layout_on.setLayoutParams(lp2);

        RelativeLayout.LayoutParams layoutParams_color = (RelativeLayout.LayoutParams) layout_color.getLayoutParams();
        layoutParams_color.width = screenwidth;
        layoutParams_color.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams_color.setMargins(screenwidth * 30 / 1080, screenheight * 20 / 1920, screenwidth * 30 / 1080, 0);
        layout_color.setLayoutParams(layoutParams_color);

        RelativeLayout.LayoutParams layoutParams_color_selection = (RelativeLayout.LayoutParams) layout_color_selection.getLayoutParams();
        layoutParams_color_selection.width = screenwidth;
        layoutParams_color_selection.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams_color_selection.setMargins(screenwidth * 30 / 1080, screenheight * 20 / 1920, screenwidth * 30 / 1080, screenheight * 50 / 1920);
        layout_color_selection.setLayoutParams(layoutParams_color_selection);

        RelativeLayout.LayoutParams layoutParams_schedule = (RelativeLayout.LayoutParams) layout_schedule.getLayoutParams();
        layoutParams_schedule.width = screenwidth;
        layoutParams_schedule.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams_schedule.setMargins(screenwidth * 30 / 1080, screenheight * 20 / 1920, screenwidth * 30 / 1080, 0);
        layout_schedule.setLayoutParams(layoutParams_schedule);

        RelativeLayout.LayoutParams layoutParams_schedule_time = (RelativeLayout.LayoutParams) layout_schedule_time.getLayoutParams();
        layoutParams_schedule_time.width = screenwidth;
        layoutParams_schedule_time.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams_schedule_time.setMargins(screenwidth * 30 / 1080, screenheight * 20 / 1920, screenwidth * 30 / 1080, screenheight * 50 / 1920);
        layout_schedule_time.setLayoutParams(layoutParams_schedule_time);

        RelativeLayout.LayoutParams layoutParams_change_brightness = (RelativeLayout.LayoutParams) layout_change_brightness.getLayoutParams();
        layoutParams_change_brightness.width = screenwidth;
        layoutParams_change_brightness.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams_change_brightness.setMargins(screenwidth * 30 / 1080, screenheight * 40 / 1920, screenwidth * 30 / 1080, 0);
        layout_change_brightness.setLayoutParams(layoutParams_change_brightness);

        // The range is set before the stored level is applied, so progress maps directly to the
        // 0..100 value kept under "alpha".
        seek_color.setMax(100);
        alarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        // The stop intent targets PT_AlarmReceiver1 and the start intent targets PT_AlarmReceiver;
        // the alarm setters pair each with its own request code.
        stopschedule = new Intent(PT_Eye_Protector.this, PT_AlarmReceiver1.class);
        startschedule = new Intent(PT_Eye_Protector.this, PT_AlarmReceiver.class);
        // Until a schedule is armed, the schedule-off branch cancels this one: the stop alarm
        // (request code 0), which an earlier visit to this screen may have armed.
        pendingIntent = PendingIntent.getBroadcast(PT_Eye_Protector.this, 0, stopschedule, PendingIntent.FLAG_UPDATE_CURRENT);
        LinearLayout.LayoutParams lp_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        lp_back.width = screenwidth * 90 / 1080;
        lp_back.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(lp_back);

        LinearLayout.LayoutParams lp_picker = (LinearLayout.LayoutParams) img_picker.getLayoutParams();
        lp_picker.width = screenwidth * 260 / 1080;
        lp_picker.height = screenheight * 260 / 1920;
        img_picker.setLayoutParams(lp_picker);

        LinearLayout.LayoutParams lp_color = (LinearLayout.LayoutParams) layout_color_bg.getLayoutParams();
        lp_color.width = screenwidth * 788 / 1080;
        lp_color.height = screenheight * 271 / 1920;
        layout_color_bg.setLayoutParams(lp_color);

        LinearLayout.LayoutParams lp_img_on_off = (LinearLayout.LayoutParams) img_on_off.getLayoutParams();
        lp_img_on_off.width = screenwidth * 117 / 1080;
        lp_img_on_off.height = screenheight * 117 / 1920;
        img_on_off.setLayoutParams(lp_img_on_off);
        // img_schedule reuses img_on_off's params object, so both toggles share one size.
        img_schedule.setLayoutParams(lp_img_on_off);

        // On API 23 and up without the grant, this opens the system overlay settings; onCreate
        // still continues to the end.
        check_overlay();

        // The model reads the default preferences, a different file from "eye_protector", which
        // holds the screen's own state.
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(PT_Eye_Protector.this);
        mSettingsModel = new PT_SettingsModel(this.getResources(), defaultPref);
        // The click handlers use this factory and sender; the presenter gets a separate factory
        // built below.
        final PT_FilterCommandFactory filterCommandFactory = new PT_FilterCommandFactory(PT_Eye_Protector.this);
        final PT_FilterCommandSender filterCommandSender = new PT_FilterCommandSender(PT_Eye_Protector.this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        PT_ScreenFilterView view = new PT_ScreenFilterView(PT_Eye_Protector.this);
        PT_WindowViewManager viewManager = new PT_WindowViewManager(windowManager);
        PT_ScreenManager screenManager = new PT_ScreenManager(PT_Eye_Protector.this, windowManager);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(PT_Eye_Protector.this);
        PT_FilterCommandFactory filterCommandFactoryPres = new PT_FilterCommandFactory(PT_Eye_Protector.this);
        PT_FilterCommandParser commandParser = new PT_FilterCommandParser();
        // The listener is opened here before the presenter is attached, and onStart opens it
        // again.
        mSettingsModel.openSettingsChangeListener();
        // The arguments are passed in this order: filter view, model, the activity as context, the
        // activity as controller, window and screen managers, notification builder, factory and
        // parser.
        mPresenter = new PT_ScreenFilterPresenter(
                view,
                mSettingsModel,
                PT_Eye_Protector.this,
                this,
                viewManager,
                screenManager,
                notificationBuilder,
                filterCommandFactoryPres,
                commandParser);
        // This only stores the same presenter that was just assigned to mPresenter.
        registerPresenter(mPresenter);
        // The presenter, not this activity, becomes the model's listener for settings changes.
        mSettingsModel.setOnSettingsChangedListener(mPresenter);

        // Keys used: main_color, schedule, alpha, color, str_hour/min/sec,
        // end_hour/min/sec.
        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();
        // The toggle images start from the stored flags; onResume repeats this on every return to
        // the screen.
        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);
        if (is_main_on) {
            img_on_off.setImageResource(R.drawable.toggle_presed);
        } else {
            img_on_off.setImageResource(R.drawable.toggle_unpresed);
        }
        if (is_schedule) {
            img_schedule.setImageResource(R.drawable.toggle_presed);
        } else {
            img_schedule.setImageResource(R.drawable.toggle_unpresed);
        }
        // The seek bar is set here, before its listener is attached further down, so restoring the
        // level writes nothing and sends no command.
        alpha = pref.getInt("alpha", 50);
        seek_color.setProgress(alpha);

        // The defaults give a window from 22:00 to 24:00; setStopServiceAlarm rolls an end hour of
        // 24 to midnight.
        str_hour = pref.getInt("str_hour", 22);
        str_min = pref.getInt("str_min", 0);
        str_sec = pref.getInt("str_sec", 0);
        end_hour = pref.getInt("end_hour", 24);
        end_min = pref.getInt("end_min", 0);
        end_sec = pref.getInt("end_sec", 0);
        // Two-digit fields, e.g. hour 7 and minute 5 show as "07:05"; the default end shows as
        // "24:00".
        btn_start_time.setText(String.format("%02d:%02d", str_hour, str_min));
        btn_end_time.setText(String.format("%02d:%02d", end_hour, end_min));

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to PT_MainActivity without the task flags that onBackPressed adds on
                // newer releases.
                Intent intent = new Intent(PT_Eye_Protector.this, PT_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The schedule toggle works only while the main toggle is on; otherwise it just shows a
        // toast.
        img_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main flag is re-read from preferences here, not taken from the field.
                is_main_on = pref.getBoolean("main_color", false);
                if (is_main_on) {
                    if (!is_schedule) {
                        is_schedule = true;
                        img_schedule.setImageResource(R.drawable.toggle_presed);
                        et.putBoolean("schedule", true);
                        // commit writes synchronously, so the flag is stored before the command
                        // below is sent.
                        et.commit();
                        et.apply();
                        // Turning the schedule on sends command 1, which is also what the main
                        // toggle sends when it turns off, and then arms both alarms.
                        Intent intentCommand = filterCommandFactory.createCommand(1);
                        filterCommandSender.send(intentCommand);
                        // The order matters: the stop setter runs last, so pendingIntent is left
                        // holding the stop alarm that the off branch cancels through the field.
                        setStartServiceAlarm();
                        setStopServiceAlarm();
                    } else {
                        // Turning the schedule off stores false, sends command 0 while the main
                        // toggle is on, and cancels both alarms.
                        is_schedule = false;
                        img_schedule.setImageResource(R.drawable.toggle_unpresed);
                        et.putBoolean("schedule", false);
                        et.commit();
                        et.apply();
                        if (is_main_on && !is_schedule) {
                            Intent intentCommand = filterCommandFactory.createCommand(0);
                            filterCommandSender.send(intentCommand);
                        }
                        // pendingIntent holds the stop alarm (request code 0); the start alarm
                        // (request code 454) is cancelled beside it.
                        alarm.cancel(pendingIntent);
                        // Building the same request code and intent again yields an equal
                        // PendingIntent, so cancel removes the start alarm that
                        // setStartServiceAlarm armed.
                        alarm.cancel(PendingIntent.getBroadcast(PT_Eye_Protector.this, 454, startschedule, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                } else {
                    Toast.makeText(PT_Eye_Protector.this, "Please On Main Button First", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The picker opens at the current clock time, not at the stored start time.
        btn_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(PT_Eye_Protector.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The label, the stored time and the alarm all come from the picked
                        // values; for example, 21 and 30 are stored as 21:30:00.
                        btn_start_time.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        et.putInt("str_hour", selectedHour);
                        et.putInt("str_min", selectedMinute);
                        et.putInt("str_sec", 0);
                        et.commit();
                        et.apply();
                        // The alarms are re-armed only if both fields are set; each setter then
                        // re-checks the same flags from preferences.
                        if (is_main_on && is_schedule) {
                            setStartServiceAlarm();
                            // The stop alarm is re-armed as well, because its move to the next day
                            // compares the end time with the start time.
                            setStopServiceAlarm();
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Start Time");
                mTimePicker.show();
            }
        });

        btn_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(PT_Eye_Protector.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The same flow as the start picker, writing the end_* keys instead.
                        btn_end_time.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        et.putInt("end_hour", selectedHour);
                        et.putInt("end_min", selectedMinute);
                        et.putInt("end_sec", 0);
                        et.commit();
                        et.apply();
                        if (is_main_on && is_schedule) {
                            setStartServiceAlarm();
                            setStopServiceAlarm();
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select End Time");
                mTimePicker.show();
            }
        });
        // Each preset stores an opaque color, gives it to the model and sends command 0, whether
        // or not the main toggle is on.
        btn_color1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ARGB value has alpha 0xFF; the dim level reaches the model separately,
                // through setDIMValue on the seek bar.
                alphacolor = 0xFF00FFFF;
                et.putInt("color", alphacolor);
                et.commit();
                et.apply();
                mSettingsModel.setShadedColor(alphacolor);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }
        });
        btn_color2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alphacolor = getColorWithAlpha(0xFFff0000, alpha);
                alphacolor = 0xFFff0000;
                et.putInt("color", alphacolor);
                et.commit();
                et.apply();
                mSettingsModel.setShadedColor(alphacolor);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }
        });
        btn_color3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alphacolor = getColorWithAlpha(0xFFffff00, alpha);
                alphacolor = 0xFFffff00;
                et.putInt("color", alphacolor);
                et.commit();
                et.apply();
                mSettingsModel.setShadedColor(alphacolor);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }
        });
        btn_color4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alphacolor = getColorWithAlpha(0xFF000000, alpha);
                alphacolor = 0xFF000000;
                et.putInt("color", alphacolor);
                et.commit();
                et.apply();
                mSettingsModel.setShadedColor(alphacolor);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }
        });
        btn_color5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preset color comes from the resource R.color.orange and is stored with
                // whatever alpha that resource defines.
                alphacolor = getColorWithAlpha(getResources().getColor(R.color.orange), alpha);
                alphacolor = getResources().getColor(R.color.orange);
                et.putInt("color", alphacolor);
                et.commit();
                et.apply();
                mSettingsModel.setShadedColor(alphacolor);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }
        });
        btn_color6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alphacolor = getColorWithAlpha(0xFF00ff00, alpha);
                alphacolor = 0xFF00ff00;
                et.putInt("color", alphacolor);
                et.commit();
                et.apply();
                mSettingsModel.setShadedColor(alphacolor);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }
        });

        // Unlike the presets, a picked color is stored with the dim level applied to its alpha
        // channel.
        img_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() returns the id that keys the listener registration below.
                mDialogId = new ColorPickerDialog(PT_Eye_Protector.this, mBackgroundColor, true).show();

                // The listener is attached by id after the dialog has been shown.
                SetColorPickerListenerEvent.setListener(mDialogId,
                        new ColorPickerListener() {
                            @Override
                            public void onDialogClosing() {
                                mDialogId = -1;
                            }

                            @Override
                            public void onColorChanged(int pColor) {
                                // The raw pick is kept so the next dialog opens on it.
                                mBackgroundColor = pColor;

                                // Unlike the presets, the picked color passes through
                                // getColorWithAlpha with the dim level read in onCreate, as a
                                // ratio of 0..1, before it is stored.
                                alphacolor = getColorWithAlpha(mBackgroundColor, alpha / 100f);
                                // For example, with alpha 50 and a pick of 0xFF0000FF the stored
                                // alpha is round(255 × 0.5) = 128, giving 0x800000FF.
                                et.putInt("color", alphacolor);
                                et.commit();
                                et.apply();
                                mSettingsModel.setShadedColor(alphacolor);
                                Intent intentCommand = filterCommandFactory.createCommand(0);
                                filterCommandSender.send(intentCommand);

                            }
                        });
            }
        });

        // The main toggle first checks overlay permission and acts only once drawing over other
        // apps is allowed.
        img_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the grant is missing, this opens the settings screen and is_overlay keeps
                // its earlier value, so the click does nothing further.
                check_overlay();
                if (is_overlay) {
                    if (!is_main_on) {
                        is_main_on = true;
                        img_on_off.setImageResource(R.drawable.toggle_presed);
                        et.putBoolean("main_color", true);
                        et.commit();
                        et.apply();
                        // With a schedule on, switching on sends no command here.
                        if (!is_schedule) {
                            Intent intentCommand = filterCommandFactory.createCommand(0);
                            filterCommandSender.send(intentCommand);
                        }

                    } else {
                        // Switching off sends command 1 whatever the schedule state; the schedule
                        // flag itself is not touched.
                        is_main_on = false;
                        img_on_off.setImageResource(R.drawable.toggle_unpresed);
                        et.putBoolean("main_color", false);
                        et.commit();
                        et.apply();
                        Intent intentCommand = filterCommandFactory.createCommand(1);
                        filterCommandSender.send(intentCommand);
                    }
                }
            }
        });

        // onProgressChanged runs on every step, user-driven or not, so dragging the bar stores and
        // sends a command once per value passed.
        seek_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                et.putInt("alpha", progress);
                et.commit();
                et.apply();
                // The presenter and the model both get the new level before command 0 is sent.
                mPresenter.onShadesDimLevelChanged(progress);
                mSettingsModel.setDIMValue(progress);
                Intent intentCommand = filterCommandFactory.createCommand(0);
                filterCommandSender.send(intentCommand);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Scans the running services for one whose class name equals serviceClass's name and returns
     * on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Since API 26 getRunningServices returns only the caller's own services, which still
        // covers a service class of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                // Both outcomes are logged at error level under the tag "isMyServiceRunning?".
                Log.e("isMyServiceRunning?", String.valueOf(true));
                return true;
            }
        }
        Log.e("isMyServiceRunning?", String.valueOf(false));
        return false;
    }

    /**
     * Scales only the alpha channel and leaves red, green and blue untouched. For example,
     * 0xFF112233 with ratio 0.5 gives alpha round(127.5) = 128, i.e. 0x80112233.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        // ratio must lie in 0..1 for the product to stay within the 0..255 alpha channel that
        // Color.argb expects.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    @Override
    public void onBackPressed() {
        // After the default handling, the main screen is started explicitly and this activity
        // finishes.
        super.onBackPressed();
        Intent intent = new Intent(PT_Eye_Protector.this, PT_MainActivity.class);
        // From API 26 the main screen starts in a fresh task that replaces the current one,
        // without animation and hidden from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Below API 23 overlay drawing needs no runtime grant, so the flag is set and true is
     * returned.
     */
    public boolean permissionToDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(PT_Eye_Protector.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
            // From API 23 the result is false in both cases; the settings screen is opened only
            // when the grant is missing.
            return false;
        }
        is_overlay = true;
        return is_overlay;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from check_overlay's request arrive here; the grant is read again rather
        // than taken from resultCode.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    is_overlay = false;
                    // If the grant is still missing, the settings screen opens again, and this
                    // repeats on each return without it.
                    check_overlay();
                } else {
                    is_overlay = true;
                }
            } else {
                is_overlay = true;
            }
        }
    }

    /**
     * Sets is_overlay to true when drawing is allowed; when it is not, it requests the grant and
     * leaves the flag unchanged.
     */
    public void check_overlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intentforoverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                // The reply comes back through onActivityResult under
                // ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
                startActivityForResult(intentforoverlay, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                is_overlay = true;
            }
        } else {
            is_overlay = true;
        }
    }


    /**
     * Refreshes the two flags and toggle images from preferences each time the screen returns;
     * times, dim level and color are not re-read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // pref and et are replaced, so later clicks write through this editor.
        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();
        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);
        if (is_main_on) {
            img_on_off.setImageResource(R.drawable.toggle_presed);
        } else {
            img_on_off.setImageResource(R.drawable.toggle_unpresed);
        }
        if (is_schedule) {
            img_schedule.setImageResource(R.drawable.toggle_presed);
        } else {
            img_schedule.setImageResource(R.drawable.toggle_unpresed);
        }

    }

    /**
     * Arms a one-shot alarm for PT_AlarmReceiver1 at end_hour:end_min today. A time already past
     * today moves to tomorrow when it is earlier in the day than the start time (a window that runs
     * overnight); otherwise AlarmManager delivers it at once. Hour 24 rolls to 00:00 tomorrow.
     */
    public void setStopServiceAlarm() {

        // The flags and end time come fresh from preferences, so values saved just before the call
        // are used.
        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();
        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);
        end_hour = pref.getInt("end_hour", 24);
        end_min = pref.getInt("end_min", 0);
        end_sec = pref.getInt("end_sec", 0);

        // Only hour, minute and second are set, so the trigger keeps the current millisecond.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so hour 24 becomes 00:00 of the next day.
        cal.set(Calendar.HOUR_OF_DAY, end_hour);
        cal.set(Calendar.MINUTE, end_min);
        cal.set(Calendar.SECOND, 0);
        // For example, with start 22:00 and end 06:00 at 23:00, 06:00 today is past and 360 <
        // 1320, so the alarm moves to 06:00 tomorrow. With end 23:30 at 23:45, 1410 is not below
        // 1320, so the past time stays.
        if (cal.getTimeInMillis() < System.currentTimeMillis()
                && end_hour * 60 + end_min < pref.getInt("str_hour", 22) * 60 + pref.getInt("str_min", 0)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Request code 0 with the stop intent matches the PendingIntent built in onCreate; arming
        // it again replaces any earlier stop alarm.
        pendingIntent = PendingIntent.getBroadcast(PT_Eye_Protector.this, 0, stopschedule, PendingIntent.FLAG_UPDATE_CURRENT);
        // Nothing is armed unless both stored flags are on, but pendingIntent is reassigned either
        // way.
        if (is_main_on && is_schedule) {
            // From API 23 this fires at the exact time even in Doze.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            } else {
                // From API 19 set() may be deferred, so setExact is used; on older releases set()
                // is already exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                } else {
                    alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }
            }
        }

    }

    /**
     * Arms the start alarm at the stored start time today, with no move to the next day, so a time
     * already past gives a trigger in the past that AlarmManager delivers at once. It leaves
     * pendingIntent on the start alarm, so setStopServiceAlarm has to run after it.
     */
    public void setStartServiceAlarm() {

        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();
        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);
        // Start defaults are 22:00:00, matching the defaults in onCreate and in the stop setter's
        // comparison.
        str_hour = pref.getInt("str_hour", 22);
        str_min = pref.getInt("str_min", 0);
        str_sec = pref.getInt("str_sec", 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, str_hour);
        cal.set(Calendar.MINUTE, str_min);
        cal.set(Calendar.SECOND, 0);

        // Request code 454 with the start intent; the schedule-off branch cancels the same pair.
        pendingIntent = PendingIntent.getBroadcast(PT_Eye_Protector.this, 454, startschedule, PendingIntent.FLAG_UPDATE_CURRENT);
        // The same flag check and API-level choice of exactness as in setStopServiceAlarm.
        if (is_main_on && is_schedule) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                } else {
                    alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

    /**
     * Stores the presenter in mPresenter, which the seek bar calls directly.
     */
    public void registerPresenter(@NonNull PT_ScreenFilterPresenter basePresenter) {
        mPresenter = basePresenter;
    }

    /**
     * Reopens the model's listener on each start, paired with the close in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mSettingsModel.openSettingsChangeListener();
    }

    /**
     * The listener is closed before the default stop handling runs.
     */
    @Override
    protected void onStop() {
        mSettingsModel.closeSettingsChangeListener();
        super.onStop();
    }

    /**
     * The controller methods do nothing in this activity, so any call the presenter makes through
     * them has no effect here.
     */
    @Override
    public void stopForeground(boolean removeNotification) {

    }

    @Override
    public void startForeground(int id, Notification notification) {

    }

    /**
     * The model's listener registered in onCreate is the presenter, not this activity; these
     * listener bodies are empty.
     */
    @Override
    public void onShadesColorChanged(int color) {

    }

    @Override
    public void onShadesDimLevelChanged(int level) {

    }

    @Override
    public void onShadesPowerStateChanged(boolean isOn) {

    }

    @Override
    public void onShadesPauseStateChanged(boolean isPaused) {

    }

    /**
     * Empty, so pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void stop() {

    }

    /**
     * Needs the content view with an adView, and builds its ad request through ConsentSDK before
     * loading.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest request = ConsentSDK.getAdRequest(this);
        adView.loadAd(request);
    }


}
