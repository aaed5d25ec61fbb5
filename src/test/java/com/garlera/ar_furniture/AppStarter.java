/*
 * Drives SplashActivity under Robolectric until it asks for the next activity, then builds
 * MainActivity from that intent, so every test gets the same freshly loaded app. The paused main
 * looper must be idled by hand, so queued progress updates and the final start run only inside the
 * wait loop or in frames().
 */
package com.garlera.ar_furniture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlera.ar_furniture.datasource.DummyContent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as the launcher does: SplashActivity loads the shipped data off the UI thread,
 * then the AR screen is built from the intent it started.
 */
public class AppStarter {

    /**
     * Kept so that tests can check the finished splash, for example its progress bar.
     */
    public static ActivityController<SplashActivity> splash;

    public interface Screens {
        void onSplash(Activity splash) throws Exception;
    }

    public static MainActivity start() throws Exception {
        return start(null);
    }

    public static MainActivity start(Screens screens) throws Exception {
        // As in a new process: nothing placed, no model bounds yet.
        MainActivity.ObjectInfoList.clear();
        DummyContent.COLLISION_INFOS.clear();
        DummyContent.COLLISION_INFOS_MAP.clear();
        // setup runs the lifecycle from create to resume, and onCreate starts the loading thread.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        if (screens != null)
            screens.onSplash(splash.get());
        Intent next;
        long deadline = System.currentTimeMillis() + 20000;
        // The worker thread posts the start to the main looper, and idling runs it. The short
        // sleep lets the worker make progress between idles.
        while ((next = shadowOf(splash.get()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("SplashActivity started nothing");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        frames(2);
        return main;
    }

    /** Runs the stand-in's frame loop, and what the UI thread has queued, for n frames. */
    public static void frames(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34L * n));
    }
}
