package com.brarivan.eyeprotector;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.lf.helper.PT_FilterCommandParser;
import com.lf.service.PT_ScreenFilterService;
import com.lf.view.PT_ScreenFilterView;
import com.pt.service.PT_AssistiveTouchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: it hands the filter commands that the app started to one
 * PT_ScreenFilterService, created on the first and destroyed when it stops itself, as Android does.
 */
class PT_Phone {


    private ServiceController<PT_ScreenFilterService> filterService;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Turns on accessibility with the Easy Touch service among the enabled ones. */
    static void accessibilityOn() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/x.Y:" + app().getPackageName() + "/" + PT_AssistiveTouchService.class.getName());
    }

    /** The filter commands started since the last call, taken off the queue of started services. */
    static List<Integer> sentCommands() {
        List<Integer> commands = new ArrayList<>();
        for (Intent intent : startedFilterIntents()) {
            commands.add(new PT_FilterCommandParser().parseCommandFlag(intent));
        }
        return commands;
    }

    private static List<Intent> startedFilterIntents() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (PT_ScreenFilterService.class.getName().equals(intent.getComponent().getClassName())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** Runs every filter command started since the last call through the service. */
    PT_ScreenFilterService deliver() {
        PT_ScreenFilterService service = null;
        for (Intent intent : startedFilterIntents()) {
            if (filterService == null) {
                filterService = Robolectric.buildService(PT_ScreenFilterService.class).create();
            }
            service = filterService.withIntent(intent).startCommand(0, 1).get();
            if (shadowOf(service).isStoppedBySelf()) {
                filterService.destroy();
                filterService = null;
            }
        }
        return service;
    }

    /** The filter views now in the window manager. */
    static List<PT_ScreenFilterView> overlays() {
        List<PT_ScreenFilterView> overlays = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof PT_ScreenFilterView) {
                overlays.add((PT_ScreenFilterView) view);
            }
        }
        return overlays;
    }

    /** The colour the view paints (needs the native graphics mode). */
    static int paintedColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }
}
