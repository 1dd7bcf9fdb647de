/*
 * Requests access to stored images when created, reports the outcome as a number through
 * NativeCamera.SendUnityPermission, and then removes itself. From Tiramisu on it asks for
 * READ_MEDIA_IMAGES, and on earlier versions for external storage write and read. The value is 1
 * when no permission is denied. It is 2 when the result arrays are empty, or when a denied
 * permission may still be asked for again. It is 0 as soon as a denied permission can no longer be
 * asked for.
 */
package com.obsatix.camera;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import static com.obsatix.camera.NativeCamera.DEBUG;
import static com.obsatix.camera.NativeCamera.TAG;

public class NativeCameraPermissionFragment extends Fragment
{
    private static final int PERMISSIONS_REQUEST_CODE = 120645;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String[] permissions = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {Manifest.permission.READ_MEDIA_IMAGES};
            if (DEBUG) {
                Log.i(TAG, "RequestPermission:READ_MEDIA_IMAGES");
            }
        } else  {
            permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            if (DEBUG) {
                Log.i(TAG, "RequestPermission:EXTERNAL_STORAGE");
            }
        }

        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case PERMISSIONS_REQUEST_CODE: {
                // Empty result arrays are treated like a plain denial and reported as 2.
                if ((permissions.length == 0) || (grantResults.length == 0))
                {
                    NativeCamera.SendUnityPermission(2);
                    getFragmentManager().beginTransaction().remove(this).commit();
                    return;
                }

                int resultValue = 1;
                // The loop stops at the shorter of the two arrays, so a length mismatch cannot
                // index past either one.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++)
                {
                    if (DEBUG) {
                        Log.i(TAG, "onRequestPermission:" + permissions[i] + " Result:" + grantResults[i]);
                    }
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        resultValue = 2;
                        // A denial that the system no longer offers a rationale for stops the loop
                        // and reports 0, even if later permissions were granted.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            NativeCamera.SendUnityPermission(0);
                            getFragmentManager().beginTransaction().remove(this).commit();
                            return;
                        }
                    }
                }

                NativeCamera.SendUnityPermission(resultValue);
                getFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
        }
    }
}
