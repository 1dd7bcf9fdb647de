/*
 * Receives a permission request's outcome as one flag, true when granted.
 */
package com.obsatix.notifylib;

public interface OnRequestPermissionsListener {
    void onRequestPermissionsResult(boolean granted);
}
