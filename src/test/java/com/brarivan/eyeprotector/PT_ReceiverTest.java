/*
 * Calls the two alarm receivers directly, sends a boot broadcast, and reads back the filter
 * commands they queue through PT_Phone.sentCommands, where 0 shows the filter and 1 removes it.
 * Whether anything is sent depends on main_color and schedule under eye_protector and on
 * back_switch under settings, so each test writes those preferences before it triggers a receiver.
 */
package com.brarivan.eyeprotector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lf.service.PT_ScreenFilterService;
import com.pt.receiver.PT_AlarmReceiver;
import com.pt.receiver.PT_AlarmReceiver1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PT_ReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Always turns main_color on; only schedule varies between tests.
     */
    private void bothSwitches(boolean schedule) {
        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).putBoolean("schedule", schedule).commit();
    }

    @Test
    public void startAlarmStartsAndStopAlarmStopsTheScheduledFilter() {
        bothSwitches(true);
        new PT_AlarmReceiver().onReceive(app, new Intent(app, PT_AlarmReceiver.class));
        assertEquals(Arrays.asList(0), PT_Phone.sentCommands());
        new PT_AlarmReceiver1().onReceive(app, new Intent(app, PT_AlarmReceiver1.class));
        assertEquals(Arrays.asList(1), PT_Phone.sentCommands());
    }

    @Test
    public void startAlarmRestartsARunningFilter() {
        bothSwitches(true);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PT_ScreenFilterService.class);
        // Reporting PT_ScreenFilterService as running makes the start alarm stop it first, so the
        // commands come out as 1 and then 0.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        new PT_AlarmReceiver().onReceive(app, new Intent(app, PT_AlarmReceiver.class));
        assertEquals(Arrays.asList(1, 0), PT_Phone.sentCommands());
    }

    @Test
    public void alarmsDoNothingWithoutASchedule() {
        // With schedule off, neither alarm sends anything, even though main_color is on.
        bothSwitches(false);
        new PT_AlarmReceiver().onReceive(app, new Intent(app, PT_AlarmReceiver.class));
        new PT_AlarmReceiver1().onReceive(app, new Intent(app, PT_AlarmReceiver1.class));
        assertEquals(Collections.emptyList(), PT_Phone.sentCommands());
    }

    @Test
    public void bootRestartsTheFilterAndAgainForEasyTouch() {
        // sendBroadcast only queues the delivery; idling the main looper runs the manifest
        // receiver. With no preferences set, nothing is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), PT_Phone.sentCommands());

        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).commit();
        // With main_color and back_switch both on, two show commands are expected, the second tied
        // to back_switch as the test name says.
        PT_Phone.prefs("settings").edit().putBoolean("back_switch", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 0), PT_Phone.sentCommands());
    }
}
