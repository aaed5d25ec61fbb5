/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk.jni;

public class BoundingBox {
    final Vector3d min, max;

    BoundingBox(Vector3d min, Vector3d max) {
        this.min = min;
        this.max = max;
    }

    public Vector3d getMin() { return min; }
    public Vector3d getMax() { return max; }
}
