/*
 * Opens a PuzzleSource from a URI string. Only asset: URIs are accepted, with the URI itself as
 * the exception message otherwise, and their file-name part goes to an AssetPuzzleSource built on
 * the context's AssetManager.
 */
package com.mimevel.puzzle2;

import android.content.Context;
import android.content.res.AssetManager;

public class PuzzleSourceFactory {
    private static PuzzleSource createAssetSource(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        return new AssetPuzzleSource(assetManager, fileName);
    }

    public static PuzzleSource open(Context context, String uri) {
        if (!AssetUris.isAssetUri(uri)) {
            throw new IllegalArgumentException(uri);
        }

        return createAssetSource(context, AssetUris.fromAssetUri(uri));
    }
}
