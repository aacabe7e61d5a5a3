/*
 * Robolectric checks of the floating bar service. They cover its start place, orientation and
 * notification, and what its buttons do with accessibility on and off. They also check how a drag
 * moves the bar, snaps it to an edge and saves it, and that a lock in preferences stops the moves.
 * The bar and its buttons are static fields of the service, read here after start.
 */
package com.brarivan.eyeprotector;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pt.service.PT_AssistiveTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PT_AssistiveTouchServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PT_AssistiveTouchService start() {
        ServiceController<PT_AssistiveTouchService> controller = Robolectric.buildService(PT_AssistiveTouchService.class);
        // Creates the service and delivers one start with flags 0 and start id 1, then returns the
        // live instance so that its shadow's recorded global actions can be read.
        return controller.create().startCommand(0, 1).get();
    }

    private WindowManager.LayoutParams barPosition() {
        // The bar sits in its own window, so its layout params carry the window's x and y.
        return (WindowManager.LayoutParams) PT_AssistiveTouchService.assistiveView.getLayoutParams();
    }

    private void drag(View button, int fromX, int fromY, int toX, int toY) {
        // Sends a down, a move 300 ms later and an up 400 ms later at the end point; the positions
        // asserted below follow the difference between the two points.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, toX, toY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void barShowsAtTheSavedPlaceAndItsButtonsPerformTheGlobalActions() {
        // The saved icon_x and icon_y become the window position, and Orientation false gives a
        // horizontal bar.
        PT_Phone.prefs("settings").edit().putInt("icon_x", 30).putInt("icon_y", 200).putBoolean("Orientation", false).commit();
        PT_Phone.accessibilityOn();
        PT_AssistiveTouchService service = start();

        assertEquals(30, barPosition().x);
        assertEquals(200, barPosition().y);
        assertEquals(LinearLayout.HORIZONTAL, PT_AssistiveTouchService.assistiveView.getOrientation());
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The service posts its notification under id 1.
        assertEquals("Service is running...",
                shadowOf(manager).getNotification(1).extras.getString("android.text"));

        PT_AssistiveTouchService.img_back_key.performClick();
        PT_AssistiveTouchService.img_home.performClick();
        PT_AssistiveTouchService.img_recent.performClick();
        PT_AssistiveTouchService.img_noti.performClick();
        // Back, home, recents and notifications are recorded in click order.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                        AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void buttonsOpenHomeWhileAccessibilityIsOff() {
        PT_AssistiveTouchService service = start();
        PT_AssistiveTouchService.img_home.performClick();
        // With accessibility off, a button starts PT_MainActivity instead, and no global action is
        // recorded.
        assertEquals(PT_MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void dragMovesTheBarAndSnapsItToTheNearestEdge() {
        start();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // From (0, 400) by (+150, -300): 150 from the left, 100 from the top, so it snaps to the top.
        drag(PT_AssistiveTouchService.img_home, 10, 10, 160, -290);
        assertEquals(150, barPosition().x);
        assertEquals(0, barPosition().y);
        // The snapped place is saved under the same keys that start reads, so the bar comes back
        // there.
        assertEquals(150, PT_Phone.prefs("settings").getInt("icon_x", -1));
        assertEquals(0, PT_Phone.prefs("settings").getInt("icon_y", -1));

        // Then 20 short of the right edge: it snaps against it, its own width inside the screen.
        drag(PT_AssistiveTouchService.img_home, 0, 0, width - 170, 100);
        assertEquals(width - PT_AssistiveTouchService.assistiveView.getWidth(), barPosition().x);
        // A drag is not taken as a click: no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockedBarDoesNotMoveAndItsButtonsStillWorkAfterTheLastDrag() {
        PT_Phone.accessibilityOn();
        PT_AssistiveTouchService service = start();
        drag(PT_AssistiveTouchService.img_home, 10, 10, 160, -290);
        PT_Phone.prefs("settings").edit().putBoolean("move_switch", true).commit();
        // This drag's offset of (+150, +290) moves nothing once locked: the place and the saved y
        // stay at (150, 0), and no action is recorded.
        drag(PT_AssistiveTouchService.img_home, 10, 10, 160, 300);
        assertEquals(150, barPosition().x);
        assertEquals(0, barPosition().y);
        assertEquals(0, PT_Phone.prefs("settings").getInt("icon_y", -1));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());

        long now = SystemClock.uptimeMillis();
        View home = PT_AssistiveTouchService.img_home;
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Work posted by the tap runs off the main looper before the action list is checked, and
        // only home is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
    }
}
