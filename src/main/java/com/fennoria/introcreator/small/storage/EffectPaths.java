package com.fennoria.introcreator.small.storage;

import java.io.File;

/**
 * Where downloaded effect packages live: under the app's files dir.
 */
public class EffectPaths {

    private static File root;

    public static void setRoot(File dir) {
        root = dir;
    }

    /**
     * The folder of the package name, of the type folder path.
     */
    public static String getEffectDir(String path, String name) {
        return new File(root, "effects/" + path + "/" + name).getPath();
    }

    /**
     * The cover image of the package key, of the type folder path.
     */
    public static String getThumbnailPath(String key, String path) {
        return new File(getEffectDir(path, key), "cover.jpg").getPath();
    }
}
