/*
 * Drives the real start-up through AppStarter and saves the decor views of the splash and main
 * activities as PNG files. The splash picture is taken in the onSplash hook, before the splash
 * finishes. Native graphics mode makes the drawn pixels real rather than blank.
 */
package com.garlera.ar_furniture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Runs the app in its host, Robolectric, from the launcher on, and writes a picture of each screen
 * to target/: splash.png, then main.png. Not part of the test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        MainActivity main = AppStarter.start(new AppStarter.Screens() {
            @Override
            public void onSplash(Activity splash) throws Exception {
                save(splash, "splash");
            }
        });
        // Thirty frames are 1020 ms of looper time, which lets the AR screen settle before it is
        // drawn.
        AppStarter.frames(30);
        save(main, "main");
    }

    static void save(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote target/" + name + ".png");
    }
}
