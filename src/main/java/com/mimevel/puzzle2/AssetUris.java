/*
 * Converts between bare asset file names and strings with the asset: prefix, and tests for that
 * prefix.
 */
package com.mimevel.puzzle2;

public class AssetUris {
    public static String toAssetUri(String fileName) {
        return "asset:" + fileName;
    }

    public static String fromAssetUri(String uri) {
        // 6 is the length of "asset:", so "asset:easy1" gives "easy1".
        return uri.substring(6);
    }

    public static boolean isAssetUri(String uri) {
        return uri.startsWith("asset:");
    }
}
