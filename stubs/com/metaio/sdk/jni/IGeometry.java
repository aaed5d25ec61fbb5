/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk.jni;

import java.util.List;

/**
 * A model placed in the scene: its object box comes from the model file; scale, rotation and
 * translation place it. Nothing is drawn.
 */
public class IGeometry {
    private static long lastId = 0;

    private final long id = ++lastId;
    private final List<IGeometry> scene;
    private final Vector3d objectMin, objectMax;
    private Vector3d scale = new Vector3d(1, 1, 1);
    private Rotation rotation = new Rotation(0, 0, 0);
    private Vector3d translation = new Vector3d(0, 0, 0);
    private boolean visible = true;
    private boolean selectionBoxVisible = false;

    public IGeometry(List<IGeometry> scene, Vector3d objectMin, Vector3d objectMax) {
        this.scene = scene;
        this.objectMin = objectMin;
        this.objectMax = objectMax;
    }

    /** One id per geometry, 0 for null. */
    public static long getCPtr(IGeometry geometry) {
        // A counter takes the place of the native object pointer that SWIG's getCPtr returns.
        return geometry == null ? 0 : geometry.id;
    }

    public void setScale(float value) { scale = new Vector3d(value, value, value); }
    public Vector3d getScale() { return copy(scale); }
    public void setRotation(Rotation value) { rotation = value; }
    public Rotation getRotation() { return rotation; }
    public void setTranslation(Vector3d value) { translation = copy(value); }
    public Vector3d getTranslation() { return copy(translation); }
    public void setVisible(boolean value) { visible = value; }
    public boolean isVisible() { return visible; }
    public void setSelectionBoxVisibility(boolean value) { selectionBoxVisible = value; }
    public boolean isSelectionBoxVisible() { return selectionBoxVisible; }
    /**
     * Empty here, as nothing ever plays in this stub, unlike the SDK, where these stop the
     * geometry's animation and movie texture.
     */
    public void stopAnimation() { }
    public void stopMovieTexture() { }

    /** Removes the geometry from the scene. */
    public void delete() {
        scene.remove(this);
    }

    /**
     * In object coordinates, the model's own box; otherwise the box around its corners after
     * scale, rotation (about X, then Y, then Z) and translation.
     */
    public BoundingBox getBoundingBox(boolean inObjectCoordinates) {
        if (inObjectCoordinates)
            return new BoundingBox(copy(objectMin), copy(objectMax));
        float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
        float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int corner = 0; corner < 8; corner++) {
            double x = ((corner & 1) == 0 ? objectMin.x : objectMax.x) * scale.x;
            double y = ((corner & 2) == 0 ? objectMin.y : objectMax.y) * scale.y;
            double z = ((corner & 4) == 0 ? objectMin.z : objectMax.z) * scale.z;
            double t = y * Math.cos(rotation.x) - z * Math.sin(rotation.x);
            z = y * Math.sin(rotation.x) + z * Math.cos(rotation.x);
            y = t;
            t = x * Math.cos(rotation.y) + z * Math.sin(rotation.y);
            z = -x * Math.sin(rotation.y) + z * Math.cos(rotation.y);
            x = t;
            t = x * Math.cos(rotation.z) - y * Math.sin(rotation.z);
            y = x * Math.sin(rotation.z) + y * Math.cos(rotation.z);
            x = t;
            float[] point = { (float) x + translation.x, (float) y + translation.y, (float) z + translation.z };
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], point[axis]);
                max[axis] = Math.max(max[axis], point[axis]);
            }
        }
        return new BoundingBox(new Vector3d(min[0], min[1], min[2]), new Vector3d(max[0], max[1], max[2]));
    }

    private static Vector3d copy(Vector3d v) {
        return new Vector3d(v.x, v.y, v.z);
    }
}
