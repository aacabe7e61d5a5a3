/*
 * Keeps a small floating bar of four buttons over other apps and turns taps on them into the
 * system back, home, recents and notification-shade actions. As an accessibility service, it calls
 * overlay from onCreate. overlay inflates the bar, adds it to the window manager at the last saved
 * position, sizes the buttons from the screen metrics and wires the click and touch listeners. One
 * touch listener, shared by the buttons, confirms single taps with a gesture detector and, when
 * the movable preference reads false, drags the window and snaps it to the nearest edge on
 * release, saving the position. The isDrag flag, shared between that listener and the click
 * handlers, stops a release after a drag from also acting as a click. onStartCommand posts an
 * ongoing notification, and the bar is removed in onDestroy and stopService.
 */
package com.pt.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarivan.eyeprotector.PT_MainActivity;
import com.brarivan.eyeprotector.R;
import com.pt.handler.PT_StatusBarHelper;
import com.pt.preference.PT_SharedPreference;

import java.lang.reflect.Method;

public class PT_AssistiveTouchService extends AccessibilityService {

    private WindowManager windowManager;

    View mScreenShotView;
    Context context;

    private GestureDetector gestureDetector;

    PT_SharedPreference sp;
    /**
     * The touch listener sets this true when a drag ends on ACTION_UP, and each button's click
     * handler checks it; a click only acts while it is false.
     */
    boolean isDrag = false;
    /**
     * lastX and lastY hold the finger's raw screen position at ACTION_DOWN, and paramX and paramY
     * hold the window's params.x and params.y at that moment; ACTION_MOVE adds the finger's offset
     * from the former to the latter.
     */
    int lastX, paramX, lastY, paramY;

    AccessibilityServiceInfo info = new AccessibilityServiceInfo();
    public static ImageView img_noti, img_home, img_back_key, img_recent;
    public static LinearLayout assistiveView;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams params;
    /**
     * Screen size in pixels from the default display, set in overlay and refreshed in
     * onConfigurationChanged; the edge snap measures right and bottom distances against these.
     */
    int height, width;
    public static NotificationManager mNotificationManager;
    public static Notification.Builder mBuilder;
    static final int NOTIFICATION_ID = 543;
    /**
     * The channel id, name and importance are used only from Android O on, where onStartCommand
     * registers the channel before building the notification.
     */
    String channelId = "channel-02";
    String channelName = "img_back_key_button";
    int importance = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public boolean stopService(Intent name) {
        // Takes the floating bar off the screen before the service stops, so its window does not
        // stay behind.
        removeAssisView();
        return super.stopService(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Builds and shows the floating bar as soon as the service is created, before any start
        // command arrives.
        overlay();
    }

    /**
     * Lays the buttons out in a column when the orientation preference reads true and in a row
     * otherwise; it must run after assistiveView is inflated, which is why overlay calls it last.
     */
    private void checkPreferences() {
        if (sp.readOrientation()) {
            assistiveView.setOrientation(LinearLayout.VERTICAL);
        } else {
            assistiveView.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onDestroy() {
        // The overlay window is removed before the service is torn down, so it does not outlive
        // it.
        removeAssisView();
        Log.e("destroy", "");
        super.onDestroy();
        if (sp.readBackSwitch()) {
            Log.e("destroytrue", sp.readBackSwitch()+"");
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("ontask","");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("-------------->","onunbind");
        return super.onUnbind(intent);
    }

    /**
     * Events are ignored; the buttons only need the service's performGlobalAction calls.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes width and height after a rotation or other configuration change, so the next
        // edge snap uses the new screen bounds; the button sizes set in overlay are not recomputed
        // here.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    private void addAssisView() {
        int LAYOUT_FLAG;
        // Below Android O the window is added as TYPE_PHONE, and from O on as
        // TYPE_APPLICATION_OVERLAY. Both use wrap-content size and FLAG_NOT_FOCUSABLE, so the bar
        // never takes key focus away from the app underneath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which is what the drag and snap arithmetic assumes.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // Restores the position that the touch listener saved on the last drag release.
        params.x = sp.readLastX();
        params.y = sp.readLastY();
        // params stays in a field because the touch listener moves the window by changing this
        // same object and calling updateViewLayout.
        windowManager.addView(assistiveView, params);
    }

    private void removeAssisView() {
        // windowManager is set only inside overlay, so a stop before overlay has run skips the
        // removal.
        if (windowManager != null) {
            windowManager.removeView(assistiveView);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From O on, a channel must exist before the notification is built, and startForeground
        // keeps the service in the foreground. Both branches post the same ongoing notification
        // under id 1, and tapping it opens PT_MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new Notification.Builder(context, mChannel.getId());
            Intent resultIntent = new Intent(getApplicationContext(), PT_MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(true);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher));
            mBuilder.setContentTitle(getResources().getString(
                    R.string.app_name));
            mBuilder.setContentText("Service is running...");
            mNotificationManager.notify(1, mBuilder.build());
            startForeground(1, mBuilder.build());
        } else {
            // Before O, the builder takes no channel, and the notification is only posted, without
            // startForeground.
            mBuilder = new Notification.Builder(context);
            Intent resultIntent = new Intent(getApplicationContext(), PT_MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(true);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher));
            mBuilder.setContentTitle(getResources().getString(
                    R.string.app_name));
            mBuilder.setContentText("Service is running...");
            mNotificationManager.notify(1, mBuilder.build());
        }
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }


    public void overlay() {
        context = this;
        // sp must exist before addAssisView, which reads the saved X and Y from it, and
        // windowManager must be set before addAssisView uses it; that is why this order is kept.
        sp = new PT_SharedPreference(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assistiveView = (LinearLayout) inflater.inflate(R.layout.pt_button_layout, null);
        gestureDetector = new GestureDetector(PT_AssistiveTouchService.this, new SingleTapConfirm());
        // The container gets the shared touch listener only when the movable preference reads
        // true; the four buttons below get it in every case.
        if(sp.readMovable()) {
            assistiveView.setOnTouchListener(mViewTouchListener);
        }
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        addAssisView();

        // The metrics are read after the window is added, and they feed both the button scaling
        // below and the edge snap.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        img_back_key = assistiveView.findViewById(R.id.img_back_key);
        img_home = assistiveView.findViewById(R.id.img_home);
        img_recent = assistiveView.findViewById(R.id.img_recent);
        img_noti = assistiveView.findViewById(R.id.img_noti);
        // All four buttons share one touch listener, so a drag started on any of them moves the
        // whole bar.
        img_noti.setOnTouchListener(mViewTouchListener);
        img_recent.setOnTouchListener(mViewTouchListener);
        img_back_key.setOnTouchListener(mViewTouchListener);
        img_home.setOnTouchListener(mViewTouchListener);

        // Scale the buttons relative to a 1080x1920 reference screen
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_home.getLayoutParams();
        // For example, a 720x1280 screen gives 720*100/1080 = 66 and 1280*100/1920 = 66 after
        // integer division, and a 1080x1920 screen gives 100x100. The one params object is then
        // applied to all four buttons.
        layoutParams.width = width * 100 / 1080;
        layoutParams.height = height * 100 / 1920;
        img_back_key.setLayoutParams(layoutParams);
        img_recent.setLayoutParams(layoutParams);
        img_noti.setLayoutParams(layoutParams);
        img_home.setLayoutParams(layoutParams);

        img_back_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click acts only when it was not the end of a drag. With this service enabled
                // in accessibility settings, it performs the system back action; otherwise it
                // opens PT_MainActivity so the user can turn the service on.
                if (isDrag == false) {
                    if (isAccessibilitySettingsOn(context)) {
                        try {
                            performGlobalAction(GLOBAL_ACTION_BACK);
                        } catch (Exception e) {
                            // If the global action throws, the home screen is launched instead;
                            // NEW_TASK is needed because the start comes from a service context.
                            Log.e("Exception_img_back_key", e.toString());
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startMain);

                        }
                    } else {
                        openMain();
                    }
                }
            }
        });
        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as back, using the system home action and the same home-screen
                // fallback.
                if (isDrag == false) {
                    if (isAccessibilitySettingsOn(context)) {
                        try {
                            performGlobalAction(GLOBAL_ACTION_HOME);
                        } catch (Exception e) {
                            Log.e("Exception_HOME", e.toString());
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startMain);
                        }
                    } else {
                        openMain();
                    }
                }
            }
        });
        img_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrag == false) {
                    if (isAccessibilitySettingsOn(context)) {
                        try {
                            performGlobalAction(GLOBAL_ACTION_RECENTS);
                        } catch (Exception e) {
                            // Two fallback attempts run one after the other, each with its own
                            // catch, so a failure in the first does not stop the second.
                            Log.e("EXCEPTION_RECENT", e.toString());
                            // Fallback: toggle recents through the hidden status bar service
                            try {
                                // Looks up the "statusbar" binder through ServiceManager, takes
                                // the first nested class of IStatusBarService as the stub,
                                // converts the binder with asInterface and calls toggleRecentApps
                                // on the result.
                                Class serviceManagerClass = Class.forName("android.os.ServiceManager");
                                Method getService = serviceManagerClass.getMethod("getService", String.class);
                                IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
                                Class<?> stubClass = Class.forName("com.android.internal.statusbar.IStatusBarService")
                                        .getClasses()[0];
                                Method message = stubClass.getMethod("asInterface", IBinder.class);
                                Object intf = message.invoke(null, retbinder);
                                Method toggleRecentAppsActions = stubClass.getMethod("toggleRecentApps");
                                toggleRecentAppsActions.invoke(intf);
                            } catch (Exception ex) {
                                Log.e("exception1", ex.toString());
                            }
                            try {
                                // The second attempt starts the system UI recents activity
                                // directly by its component name.
                                Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
                                closeRecents.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity"));
                                context.startActivity(closeRecents);
                            } catch (Exception e6) {
                                Log.e("exception2", e6.toString());

                            }
                        }
                    } else {
                        openMain();
                    }
                }
            }
        });

        img_noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrag == false) {
                    // Opens the notification shade through the global action; if that throws,
                    // PT_StatusBarHelper.expand is called instead.
                    if (isAccessibilitySettingsOn(context)) {
                        try {
                            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                        } catch (Exception e) {
                            Log.e("exception_img_noti", e.toString());
                            PT_StatusBarHelper.expand(context);
                        }
                    } else {
                        openMain();
                    }
                }
            }
        });
        checkPreferences();
    }
    /**
     * Builds this service's id as package name, a slash, then the canonical class name, and looks
     * for it in the colon-separated ENABLED_ACCESSIBILITY_SERVICES list. For example, "a/x.Y:"
     * followed by that id returns true on the second entry, and a list without it returns false.
     */
    public boolean isAccessibilitySettingsOn(Context mContext) {

        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + PT_AssistiveTouchService.class.getCanonicalName();
        try {
            // If the ACCESSIBILITY_ENABLED setting is missing, the exception is logged and
            // accessibilityEnabled stays 0, so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.e("service_on", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("service_catch", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("AAA", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The string setting can be null when no service is listed; the loop is then skipped
            // and the method returns false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    Log.v("AAA", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // The match ignores case, so a differently cased entry for this service still
                    // counts as enabled.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("AAA", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("AAA", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    private void openMain() {
        Intent intent = new Intent(getApplicationContext(), PT_MainActivity.class);
        // NEW_TASK is required to start an activity from a service, and CLEAR_TOP brings an
        // existing PT_MainActivity forward, closing activities above it in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true on the
     * release of a tap, which the touch listener turns into a click.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

    }
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // isDrag is cleared at every touch, locked or not, so that a tap after the last drag
            // clicks. Tap detection and dragging only run when readMovable() is false. Otherwise
            // the listener does nothing more and returns false.
            isDrag = false;
            if (!sp.readMovable()) {
                if (gestureDetector.onTouchEvent(event)) {
                    // The tap is turned into a click, and the handler sees isDrag false because it
                    // was just cleared. Returning true keeps the view from handling the same
                    // release again.
                    v.performClick();
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw coordinates are screen-based, so the offset stays correct while the
                        // window moves under the finger.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // For example, a down at raw (300, 400) with the window at (50, 60), then
                        // a move to (320, 390), places the window at (70, 50).
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        windowManager.updateViewLayout(assistiveView, params);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Snap the view to the nearest screen edge
                        int edgeDistances[] = {
                                params.x,
                                params.y,
                                width - params.x,
                                height - params.y
                        };
                        // For example, on a 1080x1920 screen with the window at (900, 500), the
                        // distances are 900, 500, 180 and 1420. The minimum of 180 is the right
                        // edge, so x becomes 1080 minus the bar's width, and y stays 500.
                        int min = edgeDistances[0];
                        for (int i = 1; i < edgeDistances.length; i++) {
                            if (edgeDistances[i] < min) {
                                min = edgeDistances[i];
                            }
                        }
                        // On a tie, the checks favour left, then top, then right, then bottom;
                        // only one coordinate is snapped.
                        if (min == edgeDistances[0]) {
                            params.x = 0;
                        } else if (min == edgeDistances[1]) {
                            params.y = 0;
                        } else if (min == edgeDistances[2]) {
                            params.x = width - assistiveView.getWidth();
                        } else if (min == edgeDistances[3]) {
                            params.y = height - assistiveView.getHeight();
                        }
                        // The snapped position is saved so that addAssisView restores it the next
                        // time the bar is created.
                        sp.saveLastX(params.x);
                        sp.saveLastY(params.y);
                        windowManager.updateViewLayout(assistiveView, params);
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Marks the release as a drag, so that any click the view itself may raise
                        // for this same release is ignored by the click handlers; the next touch
                        // clears the flag again.
                        isDrag = true;
                        if (lastX == x) {
                            if (lastY == y) {

                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // Returning false lets the touched view's own touch handling run as well.
            return false;
        }
    };

    @Override
    protected void onServiceConnected() {
        // Only the base behaviour runs on connection; no service info is configured here.
        super.onServiceConnected();
    }

}
