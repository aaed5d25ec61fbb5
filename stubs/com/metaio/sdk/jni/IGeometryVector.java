/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk.jni;

import java.util.ArrayList;
import java.util.List;

public class IGeometryVector {
    final List<IGeometry> items = new ArrayList<IGeometry>();

    public IGeometryVector(List<IGeometry> geometries) {
        items.addAll(geometries);
    }

    public long size() { return items.size(); }
    public IGeometry get(int i) { return items.get(i); }
}
