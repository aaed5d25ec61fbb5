/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.metaio.sdk.jni.EGESTURE_STATE;
import com.metaio.sdk.jni.ETOUCH_STATE;
import com.metaio.sdk.jni.GestureHandler;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IGestureHandlerCallback;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.Vector3d;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns touches on the camera view into gestures on its geometries: one finger picks and drags,
 * two fingers scale (pinch) and turn about Z (rotate), as the enabled mask allows. A gesture acts
 * on the picked geometry's whole group.
 */
public class GestureHandlerAndroid extends GestureHandler {
    private final MetaioSDK sdk;
    private int mask;
    private IGestureHandlerCallback callback = null;
    private final Map<IGeometry, Integer> groups = new LinkedHashMap<IGeometry, Integer>();
    private IGeometry picked = null;
    private float viewWidth, viewHeight;
    private int lastX, lastY;
    private double lastDistance = 0, lastAngle = 0;

    public GestureHandlerAndroid(MetaioSDK sdk, int mask) {
        this.sdk = sdk;
        this.mask = mask;
    }

    public void addObject(IGeometry geometry, int group) {
        groups.put(geometry, group);
    }

    public void registerCallback(IGestureHandlerCallback callback) {
        this.callback = callback;
    }

    public void enableGestures(int mask) {
        this.mask = mask;
    }

    public boolean onTouch(View v, MotionEvent event) {
        viewWidth = v.getWidth();
        viewHeight = v.getHeight();
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchesBegan(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1)
                    touchesMoved(x, y);
                else
                    twoFingersMoved(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = (int) event.getX(remaining);
                lastY = (int) event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchesEnded(x, y);
                break;
        }
        return true;
    }

    public void touchesBegan(int x, int y) {
        lastX = x;
        lastY = y;
        picked = sdk.pick(new ArrayList<IGeometry>(groups.keySet()), x, y, viewWidth, viewHeight);
        if (picked != null && callback != null)
            callback.onGeometryPicked(ETOUCH_STATE.TOUCH_BEGAN, picked);
    }

    public void touchesMoved(int x, int y) {
        if (picked != null && (mask & GESTURE_DRAG) != 0) {
            float dx = (x - lastX) * MetaioSDK.UNITS_PER_PIXEL, dy = (lastY - y) * MetaioSDK.UNITS_PER_PIXEL;
            List<IGeometry> group = groupOfPicked();
            for (IGeometry geometry : group) {
                Vector3d t = geometry.getTranslation();
                geometry.setTranslation(new Vector3d(t.getX() + dx, t.getY() + dy, t.getZ()));
            }
            if (callback != null)
                callback.onGestureEvent(EGESTURE_STATE.EGE_ON_TRANSLATED, new IGeometryVector(group), groups.get(picked));
        }
        lastX = x;
        lastY = y;
    }

    public void touchesEnded(int x, int y) {
        picked = null;
    }

    private void twoFingersMoved(MotionEvent event) {
        double distance = distance(event), angle = angle(event);
        if (picked != null && lastDistance > 0) {
            for (IGeometry geometry : groupOfPicked()) {
                if ((mask & GESTURE_PINCH) != 0)
                    geometry.setScale((float) (geometry.getScale().getX() * distance / lastDistance));
                if ((mask & GESTURE_ROTATE) != 0) {
                    Rotation r = geometry.getRotation();
                    geometry.setRotation(new Rotation(r.x, r.y, (float) (r.z + angle - lastAngle)));
                }
            }
        }
        lastDistance = distance;
        lastAngle = angle;
    }

    private List<IGeometry> groupOfPicked() {
        List<IGeometry> group = new ArrayList<IGeometry>();
        for (Map.Entry<IGeometry, Integer> entry : groups.entrySet())
            if (entry.getValue().equals(groups.get(picked)) && sdk.geometries.contains(entry.getKey()))
                group.add(entry.getKey());
        return group;
    }

    private static double distance(MotionEvent event) {
        return Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /** The screen's y points down, the world's up. */
    private static double angle(MotionEvent event) {
        return Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0));
    }
}
