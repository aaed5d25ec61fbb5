/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.ImageStruct;

/**
 * A plain view stands for the camera picture, with the GUI layout over it. While resumed, a frame
 * loop on the UI thread calls onDrawFrame; the first frame loads the contents and reports the SDK
 * ready.
 */
public abstract class ARViewActivity extends FragmentActivity implements View.OnTouchListener {
    static final long FRAME_MILLIS = 33;

    protected MetaioSDK metaioSDK;
    private boolean sdkReady = false;
    private final Handler frameHandler = new Handler();
    /**
     * Frames run here on the UI thread every FRAME_MILLIS, with loadContents on the first one; in
     * the SDK these calls come from its OpenGL render thread.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!sdkReady) {
                sdkReady = true;
                loadContents();
                getMetaioSDKCallbackHandler().onSDKReady();
            }
            onDrawFrame();
            frameHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();
    protected abstract int getGUILayout();
    protected abstract void loadContents();
    protected abstract void onGeometryTouched(IGeometry geometry);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metaioSDK = new MetaioSDK();
        metaioSDK.startCamera(0);

        FrameLayout root = new FrameLayout(this);
        View cameraView = new View(this);
        cameraView.setBackgroundColor(0xFF505050);
        cameraView.setOnTouchListener(this);
        root.addView(cameraView);
        setContentView(root);
        getLayoutInflater().inflate(getGUILayout(), root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        frameHandler.post(frame);
    }

    @Override
    protected void onPause() {
        frameHandler.removeCallbacks(frame);
        super.onPause();
    }

    /** Serves a requested screenshot: the window drawn into a bitmap. */
    public void onDrawFrame() {
        if (metaioSDK.screenshotRequested) {
            metaioSDK.screenshotRequested = false;
            View window = getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            getMetaioSDKCallbackHandler().onScreenshotImage(new ImageStruct(bitmap));
        }
    }

    /** A touch that begins on a geometry reports it to onGeometryTouched. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            IGeometry geometry = metaioSDK.pick(metaioSDK.geometries, event.getX(), event.getY(), v.getWidth(), v.getHeight());
            if (geometry != null)
                onGeometryTouched(geometry);
        }
        return true;
    }
}
