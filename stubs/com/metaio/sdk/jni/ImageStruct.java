/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk.jni;

import android.graphics.Bitmap;

public class ImageStruct {
    final Bitmap bitmap;

    public ImageStruct(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }
}
