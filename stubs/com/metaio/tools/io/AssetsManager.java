/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.tools.io;

import android.content.Context;

import com.metaio.sdk.MetaioDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's assets into its files dir, paths kept.
 */
public class AssetsManager {

    public static void extractAllAssets(Context context, boolean overwrite) {
        extract(context, "", overwrite);
    }

    private static void extract(Context context, String path, boolean overwrite) {
        try {
            for (String name : context.getAssets().list(path)) {
                String child = path.isEmpty() ? name : path + "/" + name;
                if (context.getAssets().list(child).length > 0) {
                    extract(context, child, overwrite);
                    continue;
                }
                try {
                    copy(context, child, overwrite);
                } catch (IOException e) {
                    MetaioDebug.log("Can't extract asset " + child + ": " + e);
                }
            }
        } catch (IOException e) {
            MetaioDebug.log("Can't extract assets under '" + path + "': " + e);
        }
    }

    private static void copy(Context context, String name, boolean overwrite) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (file.exists() && !overwrite)
            return;
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        out.close();
        in.close();
    }

    /** The extracted file's path; null when it is absent. */
    public static String getAssetPath(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
