/*
 * Takes a photo with an ACTION_IMAGE_CAPTURE activity, writing it to a file in the app cache, and
 * on success hands off to NativeCamera.EditPhoto. onCreate reads the provider authority from the
 * fragment arguments, empties any earlier capture file, and builds the output URI in SetOutputUri.
 * SetOutputUri also stores that URI in NativeCamera.sOperatorUri for the later edit step.
 * onActivityResult matches the request code and then either calls EditPhoto or sends an empty path
 * on cancel or failure, removing the fragment either way.
 */
package com.obsatix.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import org.obsatix.utils.UnicornSdk;

import static com.obsatix.camera.NativeCamera.DEBUG;
import static com.obsatix.camera.NativeCamera.TAG;

public class NativeCameraPictureFragment extends Fragment
{
    /**
     * Argument key for the provider authority; the edit fragment reads the same key from its own
     * arguments.
     */
    public static final String AUTHORITY_ID = "CHAMELEON_AUTHORITY";
    /**
     * Capture output name in the cache directory. It stays the crop input, while the edit fragment
     * writes to its own file.
     */
    public static final String IMAGE_NAME = "IMG_camera.jpg";
    private static final int CAMERA_PICTURE_CODE = 554776;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.i(TAG, "open CameraPicture -----> onCreate");
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "TakePicture", "CameraPicture.onCreate");
        }

        String authority = getArguments().getString(AUTHORITY_ID);
        File resultFile = new File(getActivity().getCacheDir(), IMAGE_NAME);
        try {
            // An existing capture file is replaced by an empty one; if none exists, nothing is
            // created before the camera writes it.
            if (resultFile.exists()) {
                resultFile.delete();
                resultFile.createNewFile();
            }
        } catch (Exception e) {
            // When clearing fails, the fragment removes itself and no camera is started.
            Log.e(TAG,"Exception:",e);
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // This must run before the edit step, because it stores the output URI in
            // NativeCamera.sOperatorUri, which the edit fragment uses as crop input and grant
            // target. Without an output URI the camera is not started.
            SetOutputUri(intent,authority,resultFile);
            // Counts activities that accept the capture intent; a count of zero leads to a chooser
            // instead of a direct start.
            int resolvedActivities = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();

            if (DEBUG) {
                Log.i(TAG, "startActivityForResult->CameraPicture.Begin");
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "TakePicture", "startCameraPicture:" + resolvedActivities);
            }

            if (resolvedActivities > 0) {
                startActivityForResult(intent, CAMERA_PICTURE_CODE);
            }
            else {
                // unable to find a camera activity, try to force it through
                startActivityForResult(Intent.createChooser(intent, ""), CAMERA_PICTURE_CODE);
            }

            if (DEBUG){
                Log.i(TAG, "startActivityForResult->CameraPicture.end");
            }
        }
        catch (Exception e)
        {
            Log.e("NativeCamera","PictureFragment.onCreate",e);
            UnicornSdk.TrackException(e,"NativeCameraPictureException");
            NativeCamera.SendUnityCamera("");
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void SetOutputUri(Intent intent
                             ,String authority
                             ,File output)
    {
        try
        {
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fileUri = NativeCameraContentProvider.getUriForFile(this.getActivity(), authority, output);
            }
            else {
                fileUri = Uri.fromFile(output);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            NativeCamera.sOperatorUri = fileUri;
            // ClipData and grant flags are added only from Jelly Bean through Lollipop, API 16 to
            // 21. On other versions the output URI travels in EXTRA_OUTPUT alone.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                intent.setClipData(ClipData.newRawUri("", fileUri));
                intent.setFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("NativeCamera","PictureFragment.SetOutputUri",e);
            UnicornSdk.TrackException(e,"TakePictureException");
            // Failures are rethrown as IllegalStateException, so the catch in onCreate sends an
            // empty path and removes the fragment.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            if (DEBUG){
                Log.i(TAG, "onActivityResult:" + resultCode);
            }

            switch(requestCode) {
                case CAMERA_PICTURE_CODE:
                    break ;
                default:
                    return;
            }

            if (DEBUG){
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "TakePicture", "onActivityResult:" + resultCode);
            }
            // Any result other than RESULT_OK is tracked, and an empty path is sent to Unity.
            if (resultCode == Activity.RESULT_OK)
            {
                // EditPhoto receives the current activity; this fragment is removed right after,
                // whichever branch ran.
                NativeCamera.EditPhoto(getActivity());
            }
            else
            {
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "TakePicture", "Failed:" + resultCode);
                NativeCamera.SendUnityCamera("");
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        catch (Exception e)
        {
            // An exception here is only logged and tracked; the fragment is then not removed and
            // no path is sent from this method.
            UnicornSdk.TrackException(e,"TakePictureException.onActivityResult");
            Log.e("NativeCamera","PictureFragment.onActivityResult",e);
        }
    }
}
