package com.evmevex.sunwayapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evmevex.sunwayapps.ui.MainActivity;
import com.evmevex.sunwayapps.utilities.Preference;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** What the screen tests share: a started app, the main looper, and list rows. */
public final class Screens {

    /** MainActivity as a returning user sees it: disclaimer read, storage granted. */
    public static ActivityController<MainActivity> mainController() {
        Application app = RuntimeEnvironment.getApplication();
        Preference.setIsFirstTime(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static MainActivity startMain() {
        return mainController().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: filters and downloads work on threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** Another app of the device, one that takes this filter's intents. */
    public static void addHandler(String name, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName handler = new ComponentName(name, name + ".Main");
        packages.addActivityIfNotPresent(handler);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(handler, filter);
    }

    public static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
