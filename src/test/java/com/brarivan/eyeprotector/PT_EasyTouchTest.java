/*
 * Robolectric checks of the bar's settings screen. They cover the on/off toggle saved as
 * back_switch in the settings preferences, starting and stopping the bar service, and the overlay
 * permission round trip. They also cover the accessibility dialog in both directions and the lock,
 * orientation and back controls. Each test opens a fresh activity through open, and click idles
 * the main looper so that posted work has run before anything is asserted.
 */
package com.brarivan.eyeprotector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pt.service.PT_AssistiveTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PT_EasyTouchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PT_Easy_Touch screen;

    private PT_Easy_Touch open() {
        screen = Robolectric.buildActivity(PT_Easy_Touch.class).setup().get();
        return screen;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean switchedOn() {
        return PT_Phone.prefs("settings").getBoolean("back_switch", false);
    }

    private int toggleImage() {
        // The toggle's state is read as the drawable resource its image was created from.
        return shadowOf(((ImageView) screen.findViewById(R.id.img_on_off)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithItsPermissionRequestAndTheSavedSwitches() {
        PT_Phone.prefs("settings").edit().putBoolean("back_switch", true).putBoolean("Orientation", false).commit();
        open();
        // Opening asks for permissions under request code 123.
        assertEquals(123, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(R.drawable.toggle_presed, toggleImage());
        assertTrue(((RadioButton) screen.findViewById(R.id.radioHorizontol)).isChecked());
    }

    @Test
    public void onStartsTheBarAndSendsTheUserToAccessibility() {
        // With overlays allowed, switching on saves the switch, starts the bar service and shows a
        // dialog; its OK closes the dialog and opens the accessibility settings.
        ShadowSettings.setCanDrawOverlays(true);
        open();
        click(R.id.img_on_off);
        assertTrue(switchedOn());
        assertEquals(PT_AssistiveTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.img_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void onWithoutOverlayPermissionIsSettledByTheResult() {
        open();
        click(R.id.img_on_off);
        // Overlays are not allowed by default here, so switching on opens the overlay permission
        // screen instead.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The result code does not decide the outcome: a cancelled result leaves the switch off
        // while overlays are still denied.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(switchedOn());
        assertEquals(R.drawable.toggle_unpresed, toggleImage());

        click(R.id.img_on_off);
        request = shadowOf(screen).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(true);
        // The same cancelled result turns the switch on and starts the service once overlays have
        // been granted before it arrives.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(switchedOn());
        assertEquals(PT_AssistiveTouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offStopsTheBarOrAsksToTurnAccessibilityOffFirst() {
        PT_Phone.prefs("settings").edit().putBoolean("back_switch", true).commit();
        open();
        // With the switch on and accessibility off, one click turns the switch off and stops the
        // bar service directly.
        click(R.id.img_on_off);
        assertFalse(switchedOn());
        assertEquals(PT_AssistiveTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        PT_Phone.prefs("settings").edit().putBoolean("back_switch", true).commit();
        PT_Phone.accessibilityOn();
        open();
        click(R.id.img_on_off);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_ok).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // Coming back from the accessibility settings with accessibility still on gives a toast,
        // keeps the switch on and stops nothing.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to turn off accessibility permission..", ShadowToast.getTextOfLatestToast());
        assertTrue(switchedOn());
        assertNull(shadowOf(app).getNextStoppedService());
        click(R.id.img_on_off);
        // The next click shows the dialog again, two dialogs in all during this test.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lockOrientationAndBack() {
        open();
        // The lock writes move_switch true even while the bar is off.
        click(R.id.img_lock_pos);
        assertTrue(PT_Phone.prefs("settings").getBoolean("move_switch", false));

        click(R.id.radioHorizontol);
        // While the switch is off, a change of orientation is refused with a toast, and
        // Orientation stays unset or true.
        assertEquals("Please On Main Button First", ShadowToast.getTextOfLatestToast());
        assertTrue(PT_Phone.prefs("settings").getBoolean("Orientation", true));

        PT_Phone.prefs("settings").edit().putBoolean("back_switch", true).commit();
        // Creating the service builds the static bar, which the radio buttons reorient once the
        // switch is on.
        Robolectric.buildService(PT_AssistiveTouchService.class).create();
        click(R.id.radioVertical);
        click(R.id.radioHorizontol);
        assertFalse(PT_Phone.prefs("settings").getBoolean("Orientation", true));
        assertEquals(LinearLayout.HORIZONTAL, PT_AssistiveTouchService.assistiveView.getOrientation());

        click(R.id.img_back);
        // Back opens PT_MainActivity and finishes this screen.
        assertEquals(PT_MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
