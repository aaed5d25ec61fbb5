/*
 * Runs the whole start-up on one worker thread in a fixed order: extract the shipped assets, parse
 * the catalog while forwarding its progress to the bar, parse the prices, compute the model
 * bounds, and only then switch to the UI thread to open MainActivity and close the splash.
 * Everything loaded ends up in DummyContent's static state, which MainActivity reads once it
 * starts.
 */
package com.garlera.ar_furniture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.garlera.ar_furniture.datasource.DummyContent;
import com.garlera.components.CallbackEvent;
import com.garlera.furniture_demo.R;
import com.metaio.tools.io.AssetsManager;

/**
 * The launcher: extracts the shipped data, loads the catalog, prices and model bounds off the UI
 * thread while the progress bar follows, then opens the AR screen.
 */
public class SplashActivity extends Activity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);

        // Loading runs on a plain thread so the UI thread stays free to redraw the progress bar.
        new Thread() {
            @Override
            public void run() {
                // The first run overwrites what an earlier version left in the files dir.
                boolean firstRun = DummyContent.isFirstRun(SplashActivity.this);
                AssetsManager.extractAllAssets(getApplicationContext(), firstRun);
                // The flag is written only after extraction returns, so a first run that is cut
                // short overwrites the files again the next time.
                if (firstRun)
                    DummyContent.setItNotFirstRun(SplashActivity.this);

                DummyContent.parseData(SplashActivity.this, new CallbackEvent<Float>() {
                    @Override
                    public void onEvent(final Float value) {
                        // onEvent is called on this worker thread, so the bar is updated through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(value.intValue());
                            }
                        });
                    }
                });
                DummyContent.parsePricesData(DummyContent.readStringFromResources(SplashActivity.this, "data.json"));
                DummyContent.prepareCollisions(SplashActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        }.start();
    }
}
