/*
 * Starts camera work by adding a fragment to an activity: TakePicture and RequestPermission use
 * GameActivity's instance, EditPhoto the given activity. The authority stored by the latest
 * TakePicture is shared state, passed in every later fragment's arguments as well. The two Send
 * methods return results to Unity as strings.
 */
package com.obsatix.camera;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.obsatix.notifylib.GameActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Entry points Unity calls. Results go back to the "Main" object.
 */
public class NativeCamera
{
    public static boolean DEBUG = true;
    public static final String TAG = "NativeCamera";
    public static boolean KeepGalleryReferences = false;
    /**
     * The captured photo's URI, set by the picture fragment and read by the edit fragment.
     */
    public static Uri sOperatorUri;

    private static final String UNITY_OBJECT = "Main";
    private static String sAuthority;

    public static void TakePicture(String authority)
    {
        sAuthority = authority;
        AddFragment(GameActivity.getInstance(), new NativeCameraPictureFragment());
    }

    public static void RequestPermission()
    {
        AddFragment(GameActivity.getInstance(), new NativeCameraPermissionFragment());
    }

    public static void EditPhoto(Activity activity)
    {
        AddFragment(activity, new NativeCameraEditPhotoFragment());
    }

    private static void AddFragment(Activity activity, Fragment fragment)
    {
        Bundle args = new Bundle();
        args.putString(NativeCameraPictureFragment.AUTHORITY_ID, sAuthority);
        fragment.setArguments(args);
        // Container id 0 places the fragment in no view, and commit runs the transaction later on
        // the main thread, not before this returns.
        activity.getFragmentManager().beginTransaction().add(0, fragment).commit();
    }

    public static void SendUnityCamera(String path)
    {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnCameraResult", path);
    }

    public static void SendUnityPermission(int result)
    {
        // UnitySendMessage carries only strings, so the int goes as decimal text: 1 becomes "1".
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPermissionResult", Integer.toString(result));
    }
}
