/*
 * Sends filter commands through PT_FilterCommandFactory and PT_FilterCommandSender, has
 * PT_Phone.deliver run them through a single PT_ScreenFilterService, and checks the overlay views
 * the service adds to the window manager, their painted colour, the foreground notification and
 * its buttons. Native graphics mode is needed because paintedColor draws a view into a real
 * bitmap. The phone field keeps the service controller between deliver calls, so later commands in
 * a test reach the same service until that service stops itself.
 */
package com.brarivan.eyeprotector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandSender;
import com.lf.model.PT_SettingsModel;
import com.lf.service.PT_ScreenFilterService;
import com.lf.view.PT_ScreenFilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PT_ScreenFilterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each method, so no service controller carries over
     * from one test to the next.
     */
    private final PT_Phone phone = new PT_Phone();
    private final PT_FilterCommandFactory factory = new PT_FilterCommandFactory(app);
    private final PT_FilterCommandSender sender = new PT_FilterCommandSender(app);

    @Test
    public void commandZeroShowsStoredColourAtStrengthAndCommandOneRemovesIt() {
        // The model writes to the default shared preferences, and it does so before the command is
        // sent so that the service reads these values.
        PT_SettingsModel model = new PT_SettingsModel(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        model.setShadedColor(0xFFFF0000);
        // A strength of 50 is expected to paint alpha 127, which is half of 255 rounded down.
        model.setDIMValue(50);
        sender.send(factory.createCommand(0));
        PT_ScreenFilterService service = phone.deliver();

        assertEquals(1, PT_Phone.overlays().size());
        PT_ScreenFilterView overlay = PT_Phone.overlays().get(0);
        assertEquals(Color.argb(127, 255, 0, 0), PT_Phone.paintedColor(overlay));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // An application overlay that is neither touchable nor focusable lets touches and key
        // input pass through to the apps beneath it.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        // The service is expected to run in the foreground under PT_Utill.NOTIFICATION_ID.
        assertEquals(PT_Utill.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());

        sender.send(factory.createCommand(1));
        phone.deliver();
        assertTrue(PT_Phone.overlays().isEmpty());
        // Command 1 removes the overlay and makes the service stop itself, at which point deliver
        // destroys the controller.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void controlNotificationTurnsTheFilterOnAndOffAndOpensHome() {
        sender.send(factory.createCommand(0));
        phone.deliver();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(PT_Utill.NOTIFICATION_ID);
        assertEquals(PT_MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification's contentView holds RemoteViews; applying them inflates real views
        // whose buttons fire their pending intents, and Robolectric records those as started
        // activities.
        View controls = notification.contentView.apply(app, new FrameLayout(app));

        controls.findViewById(R.id.img_off).performClick();
        Intent off = shadowOf(app).getNextStartedActivity();
        assertEquals(PT_StopActviity.class.getName(), off.getComponent().getClassName());
        // main_color is set to true first so that the stop activity's clearing of it can be
        // observed.
        PT_Phone.prefs("eye_protector").edit().putBoolean("main_color", true).commit();
        // The stop activity is expected to finish inside onCreate, turn main_color off and queue a
        // command, which deliver then runs to remove the overlay and its notification.
        assertTrue(Robolectric.buildActivity(PT_StopActviity.class, off).create().get().isFinishing());
        assertFalse(PT_Phone.prefs("eye_protector").getBoolean("main_color", true));
        phone.deliver();
        assertTrue(PT_Phone.overlays().isEmpty());
        assertNull(shadowOf(manager).getNotification(PT_Utill.NOTIFICATION_ID));

        controls.findViewById(R.id.img_on).performClick();
        Intent on = shadowOf(app).getNextStartedActivity();
        assertEquals(PT_StartActviity.class.getName(), on.getComponent().getClassName());
        // The start activity is expected to set main_color and send a show command, which brings
        // back a single overlay.
        Robolectric.buildActivity(PT_StartActviity.class, on).create();
        assertTrue(PT_Phone.prefs("eye_protector").getBoolean("main_color", false));
        phone.deliver();
        assertEquals(1, PT_Phone.overlays().size());
    }

    @Test
    public void stopActivitySendsNothingWhenTheFilterIsAlreadyOff() {
        // main_color was never set, so it is off, and the stop activity sends nothing.
        Robolectric.buildActivity(PT_StopActviity.class).create();
        assertTrue(PT_Phone.sentCommands().isEmpty());
    }

    @Test
    public void colourAndStrengthChangesRedrawTheShowingFilter() {
        sender.send(factory.createCommand(0));
        phone.deliver();
        PT_SettingsModel model = new PT_SettingsModel(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        // The preferences change while the filter is showing, and the view is expected to repaint
        // without any new command: strength 100 paints opaque blue and strength 0 paints
        // transparent.
        model.setShadedColor(0xFF0000FF);
        model.setDIMValue(100);
        assertEquals(0xFF0000FF, PT_Phone.paintedColor(PT_Phone.overlays().get(0)));
        model.setDIMValue(0);
        assertEquals(Color.TRANSPARENT, PT_Phone.paintedColor(PT_Phone.overlays().get(0)));
    }
}
