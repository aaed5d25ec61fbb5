/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk.jni;

public abstract class IGestureHandlerCallback {
    public void onGeometryPicked(ETOUCH_STATE touchState, IGeometry geometry) { }
    public void onGestureEvent(EGESTURE_STATE gestureState, IGeometryVector geometries, int index) { }
}
