package com.mimevel.mvp.screen;

/**
 * Called for every presenter in the tree that implements it, on each permission result.
 */
public interface PermissionResultListener {
    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
