/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk;

import com.metaio.sdk.jni.BoundingBox;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.Vector3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The scene of loaded geometries, a stand-in camera that keeps its state, and screenshot requests
 * that ARViewActivity serves on its next frame.
 */
public class MetaioSDK {
    /**
     * World units per pixel of the camera view, which maps to the X/Y plane: (0,0) at its centre,
     * y up.
     */
    public static final float UNITS_PER_PIXEL = 30f;

    final List<IGeometry> geometries = new ArrayList<IGeometry>();
    boolean screenshotRequested = false;
    private boolean cameraRunning = false;
    private long cameraWidth, cameraHeight;

    /**
     * A geometry whose object box is that of the OBJ file's vertex lines; null when the file can't
     * be read.
     */
    public IGeometry createGeometry(String path) {
        float[] min = { 0, 0, 0 }, max = { 0, 0, 0 };
        boolean first = true;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] words = line.trim().split("\\s+");
                    if (!words[0].equals("v"))
                        continue;
                    for (int axis = 0; axis < 3; axis++) {
                        float value = Float.parseFloat(words[axis + 1]);
                        min[axis] = first ? value : Math.min(min[axis], value);
                        max[axis] = first ? value : Math.max(max[axis], value);
                    }
                    first = false;
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            MetaioDebug.log("Can't read model " + path + ": " + e);
            return null;
        }
        IGeometry geometry = new IGeometry(geometries, new Vector3d(min[0], min[1], min[2]), new Vector3d(max[0], max[1], max[2]));
        geometries.add(geometry);
        return geometry;
    }

    public IGeometryVector getLoadedGeometries() {
        return new IGeometryVector(geometries);
    }

    /**
     * The last visible geometry of the scene among the candidates whose box holds the point (x, y)
     * of the camera view.
     */
    IGeometry pick(List<IGeometry> candidates, float x, float y, float viewWidth, float viewHeight) {
        float worldX = (x - viewWidth / 2) * UNITS_PER_PIXEL, worldY = (viewHeight / 2 - y) * UNITS_PER_PIXEL;
        for (int i = candidates.size() - 1; i >= 0; i--) {
            IGeometry geometry = candidates.get(i);
            BoundingBox box = geometry.getBoundingBox(false);
            if (geometries.contains(geometry) && geometry.isVisible()
                    && worldX >= box.getMin().getX() && worldX <= box.getMax().getX()
                    && worldY >= box.getMin().getY() && worldY <= box.getMax().getY())
                return geometry;
        }
        return null;
    }

    public void requestScreenshot() {
        screenshotRequested = true;
    }

    /** True only for a readable XML file. */
    public boolean setTrackingConfiguration(String path) {
        try {
            // Only parses the file; no tracking starts, unlike the SDK, which takes the file as
            // its tracking setup.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void startCamera(int index) {
        startCamera(index, 640, 480);
    }

    /**
     * Only records the state and size; no camera opens and no frames arrive, unlike the SDK, which
     * starts capturing from the device camera.
     */
    public void startCamera(int index, long width, long height) {
        cameraRunning = true;
        cameraWidth = width;
        cameraHeight = height;
    }

    public void stopCamera() {
        cameraRunning = false;
    }

    public boolean isCameraRunning() { return cameraRunning; }
    public long getCameraWidth() { return cameraWidth; }
    public long getCameraHeight() { return cameraHeight; }
}
