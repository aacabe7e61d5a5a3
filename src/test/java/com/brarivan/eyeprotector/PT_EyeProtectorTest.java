/*
 * Robolectric checks of the eye protector screen together with the filter service. They cover the
 * on/off and schedule switches, preset and picked colours, the strength seek bar, and the start
 * and end times, all kept in the eye_protector preferences. Commands the screen sends are read
 * from PT_Phone.sentCommands, and phone.deliver passes them on. The resulting overlay windows and
 * their painted colour are read through PT_Phone, and alarms are read from the shadow
 * AlarmManager.
 */
package com.brarivan.eyeprotector;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.lf.model.PT_SettingsModel;
import com.pt.receiver.PT_AlarmReceiver;
import com.pt.receiver.PT_AlarmReceiver1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PT_EyeProtectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PT_Phone phone = new PT_Phone();
    private PT_Eye_Protector screen;

    @Before
    public void overlayAllowed() {
        // Every test starts with overlays allowed; one test withdraws this midway.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private PT_Eye_Protector open() {
        screen = Robolectric.buildActivity(PT_Eye_Protector.class).setup().get();
        return screen;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int storedColour() {
        // Reads through a new PT_SettingsModel over the default preferences, the store the filter
        // service reads, so it checks what the filter will paint; with nothing saved, it returns
        // R.color.orange.
        return new PT_SettingsModel(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app)).getShadesColor();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * The receiver class is taken from the Intent saved in the alarm's PendingIntent.
     */
    private String receiverOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private long todayAt(int hour, int minute) {
        // Gives today's date at hour:minute:00 in whole seconds, to compare with alarm times cut
        // to seconds; Calendar is lenient by default, so hour 24 becomes 00:00 of the next day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    @Test
    public void onOffShowsAndRemovesTheFilter() {
        open();
        click(R.id.img_on_off);
        // On saves main_color, but the filter window appears, exactly one, only after delivery;
        // off removes it after the next delivery.
        assertTrue(PT_Phone.prefs("eye_protector").getBoolean("main_color", false));
        phone.deliver();
        assertEquals(1, PT_Phone.overlays().size());

        click(R.id.img_on_off);
        assertFalse(PT_Phone.prefs("eye_protector").getBoolean("main_color", true));
        phone.deliver();
        assertTrue(PT_Phone.overlays().isEmpty());
    }

    @Test
    public void onUnderAScheduleSendsNothingAndWithoutPermissionAsksForIt() {
        PT_Phone.prefs("eye_protector").edit().putBoolean("schedule", true).commit();
        open();
        click(R.id.img_on_off);
        assertTrue(PT_Phone.prefs("eye_protector").getBoolean("main_color", false));
        // Under a schedule, the switch is saved but no command is sent.
        assertEquals(Collections.emptyList(), PT_Phone.sentCommands());

        ShadowSettings.setCanDrawOverlays(false);
        open();
        // Drops whatever opening started, so the next read sees only what the click started.
        shadowOf(screen).getNextStartedActivity();
        click(R.id.img_on_off);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());
        // main_color still reads true, yet nothing is sent while the permission is missing.
        assertTrue(PT_Phone.prefs("eye_protector").getBoolean("main_color", false));
        assertEquals(Collections.emptyList(), PT_Phone.sentCommands());
    }

    @Test
    public void presetColourIsStoredAndTakenByTheFilter() {
        PT_Phone.prefs("eye_protector").edit().putInt("alpha", 100).commit();
        // Both strengths at 100 make the painted alpha 255 * 100 / 100 = 255, so the painted
        // colour equals the stored 0xFFFF0000.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("shades_dim_level", 100).commit();
        open();
        click(R.id.btn_color2);
        assertEquals(0xFFFF0000, PT_Phone.prefs("eye_protector").getInt("color", 0));
        assertEquals(0xFFFF0000, storedColour());
        phone.deliver();
        assertEquals(0xFFFF0000, PT_Phone.paintedColor(PT_Phone.overlays().get(0)));
    }

    @Test
    public void pickedColourIsStoredAndTakenByTheFilter() {
        open();
        click(R.id.img_picker);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's sliders are the children of the custom view's first child, and the fifth
        // one is set to 0xFF.
        ViewGroup sliders = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) sliders.getChildAt(4)).setProgress(0xFF);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int stored = PT_Phone.prefs("eye_protector").getInt("color", 0);
        // Expects rgb 0xFF0088 with alpha 0x44 in the saved colour, the same int in the model's
        // store, one ON command, and the picker closed.
        assertEquals(0xFF0088, stored & 0xFFFFFF);
        assertEquals(0x44, Color.alpha(stored));
        assertEquals(stored, storedColour());
        assertEquals(Arrays.asList(0), PT_Phone.sentCommands());
        assertFalse(picker.isShowing());
    }

    @Test
    public void strengthIsStoredAndTheShowingFilterFollows() {
        open();
        // Once preset 4 shows, strength 30 is saved as alpha and painted over black as 255 * 30 /
        // 100 = 76 in integer division; since only one ON command was sent, the new strength
        // reached the view through the preference listener.
        click(R.id.btn_color4);
        phone.deliver();
        ((SeekBar) screen.findViewById(R.id.seek_color)).setProgress(30);
        assertEquals(30, PT_Phone.prefs("eye_protector").getInt("alpha", 0));
        assertEquals(Arrays.asList(0), PT_Phone.sentCommands());
        assertEquals(Color.argb(76, 0, 0, 0), PT_Phone.paintedColor(PT_Phone.overlays().get(0)));
    }

    @Test
    public void scheduleArmsBothAlarmsAndOffOnALaterVisitCancelsBoth() {
        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).commit();
        open();
        click(R.id.img_schedule);
        assertTrue(PT_Phone.prefs("eye_protector").getBoolean("schedule", false));
        // With the filter on, the schedule switch sends stop (1) and arms two alarms: the default
        // 22:00 for PT_AlarmReceiver and midnight for PT_AlarmReceiver1.
        assertEquals(Arrays.asList(1), PT_Phone.sentCommands());
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms();
        assertEquals(2, armed.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
            long at = alarm.getTriggerAtMs() / 1000;
            if (receiverOf(alarm).equals(PT_AlarmReceiver.class.getName())) {
                assertEquals(todayAt(22, 0), at);
            } else {
                assertEquals(PT_AlarmReceiver1.class.getName(), receiverOf(alarm));
                assertEquals(todayAt(24, 0), at);
            }
        }

        open();
        click(R.id.img_schedule);
        assertFalse(PT_Phone.prefs("eye_protector").getBoolean("schedule", true));
        // A second click on a new visit turns the schedule off, sends ON (0) and cancels both
        // alarms.
        assertEquals(Arrays.asList(0), PT_Phone.sentCommands());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void scheduleIsRefusedWhileTheFilterIsOff() {
        open();
        click(R.id.img_schedule);
        assertEquals("Please On Main Button First", ShadowToast.getTextOfLatestToast());
        // With the filter off, the schedule switch is refused with a toast and arms nothing.
        assertFalse(PT_Phone.prefs("eye_protector").getBoolean("schedule", false));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void pickedTimesAreShownStoredAndReArmOnlyWhileBothSwitchesAreOn() {
        open();
        setTime(R.id.btn_start_time, 21, 5);
        assertEquals("21:05", ((Button) screen.findViewById(R.id.btn_start_time)).getText().toString());
        assertEquals(21, PT_Phone.prefs("eye_protector").getInt("str_hour", 0));
        assertEquals(5, PT_Phone.prefs("eye_protector").getInt("str_min", 0));
        // Times are shown zero-padded in 24-hour form and saved as str_hour and str_min, but they
        // arm nothing while the switches are off.
        assertTrue(alarms().isEmpty());

        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).putBoolean("schedule", true).commit();
        open();
        setTime(R.id.btn_end_time, 0, 0);
        assertEquals("00:00", ((Button) screen.findViewById(R.id.btn_end_time)).getText().toString());
        // With both switches on, a new end time re-arms both alarms: start at the saved 21:05, and
        // end at 00:00, which todayAt(24, 0) gives as the next day.
        assertEquals(2, alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            boolean start = receiverOf(alarm).equals(PT_AlarmReceiver.class.getName());
            assertEquals(start ? todayAt(21, 5) : todayAt(24, 0), alarm.getTriggerAtMs() / 1000);
        }
    }

    private void setTime(int button, int hour, int minute) {
        // Opens the time picker from the button, checks that it is in 24-hour view, sets the time,
        // confirms and idles the main looper.
        click(button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
