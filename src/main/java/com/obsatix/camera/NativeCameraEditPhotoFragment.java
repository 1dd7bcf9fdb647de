/*
 * Crops the photo whose URI is held in NativeCamera.sOperatorUri to a 300 by 300 square through a
 * com.android.camera.action.CROP activity, writing the result to a file in the app cache. onCreate
 * prepares that output file, records the newest MediaStore image ID, builds the intent through
 * SetOutputUri, grants URI access where checkUriPermission finds it missing, and starts the crop.
 * onActivityResult then reconciles the output with any gallery image added after the recorded ID:
 * it copies a larger one over the output and deletes the gallery row. Once the crop returns or
 * fails to start, a path (empty on failure) goes to NativeCamera.SendUnityCamera and the fragment
 * removes itself.
 */
package com.obsatix.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.common.NativeUtils;

import java.io.File;
import java.util.List;

import org.obsatix.utils.DeveiceUtil;
import org.obsatix.utils.UnicornSdk;

import static com.obsatix.camera.NativeCamera.DEBUG;
import static com.obsatix.camera.NativeCamera.KeepGalleryReferences;
import static com.obsatix.camera.NativeCamera.TAG;

public class NativeCameraEditPhotoFragment extends Fragment
{
    /**
     * Differs from the capture fragment's file name, so the crop output in the cache directory is
     * a separate file from the photo being cropped.
     */
    public static final String IMAGE_NAME = "IMG_camera_out.jpg";
    /**
     * Request code matched in onActivityResult; results carrying any other code are ignored there.
     */
    private static final int CAMERA_EDIT_PHOTO_CODE = 554778;
    /**
     * Absolute path of the crop output, set in onCreate and read back as the result file in
     * onActivityResult.
     */
    private String fileTargetPath;
    /**
     * Highest MediaStore image ID seen before the crop started. Zero means the lookup failed, so
     * no gallery cleanup runs. Integer.MAX_VALUE means the gallery was empty, so the later query
     * for larger IDs finds nothing.
     */
    private int lastImageId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.i(TAG, "EditPhoto -----> onCreate");
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "onCreate");
        }
        Activity act = getActivity();
        // Provider authority passed as a fragment argument under the key defined by
        // NativeCameraPictureFragment; it is used only to build the output URI.
        String authority = getArguments().getString(NativeCameraPictureFragment.AUTHORITY_ID);
        File resultFile = new File(act.getCacheDir(), IMAGE_NAME);
        try {
            // An output left from an earlier run is replaced by an empty file, so its old size
            // cannot win the size comparison in onActivityResult. When no file exists, none is
            // created here.
            if (resultFile.exists()) {
                resultFile.delete();
                resultFile.createNewFile();
            }
        } catch (Exception e) {
            Log.e(TAG,"EditPhotoException",e);
            UnicornSdk.TrackException(e,"EditPhotoException.deleteold");
            // If the old output cannot be cleared, the fragment removes itself before any crop is
            // started.
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        fileTargetPath = resultFile.getAbsolutePath();
        if (DEBUG) {
            Log.i(TAG, "EditPhoto -----> onCreate  fileTargetPath=" + fileTargetPath);
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "filePath:" + fileTargetPath);
        }
        Cursor imageCursor = null;
        try {
            // Sorting by _ID descending puts the newest image first, so only the first row is
            // read.
            imageCursor = act.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {android.provider.MediaStore.Images.Media._ID}, null, null, android.provider.MediaStore.Images.Media._ID + " DESC");
            if (imageCursor != null && imageCursor.moveToFirst()) {
                lastImageId = imageCursor.getInt(imageCursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID));
            }
            else {
                // OnActivityResult will only try to delete Gallery items with ID larger than lastImageId, so set this to the highest int value so that it doesn't do anything
                lastImageId = Integer.MAX_VALUE;
            }

            if (DEBUG) {
                Log.i(TAG, "EditPhoto -----> lastImageId=" + lastImageId);
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "lastImageId=" + lastImageId);
            }
        }
        catch (Exception e)
        {
            // A failed query leaves lastImageId at its default of zero, which turns off gallery
            // cleanup after the crop.
            Log.e(TAG,"EditPhotoException",e);
            UnicornSdk.TrackException(e,"EditPhotoException.imageCursor");
        }
        finally {
            if (imageCursor != null)
                imageCursor.close();
        }

        if (DEBUG) {
            Log.i(TAG, "EditPhoto -----> Start com.android.camera.action.CROP");
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "Start com.android.camera.action.CROP");
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri fileUri = SetOutputUri(intent, authority, resultFile);
            Log.i(TAG,"startActivityForResult.begin:"+CAMERA_EDIT_PHOTO_CODE);
            PackageManager packageManager = act.getPackageManager();
            // Below Android O the check returns true, so the explicit grants below are made only
            // on O and later when access is missing.
            boolean hasUriReadPermission = checkUriPermission(act, NativeCamera.sOperatorUri);
            if (!hasUriReadPermission) {
                if (DEBUG) {
                    Log.i(TAG , "GrantUriPermission.NativeCamera.sOperatorUri:+"+NativeCamera.sOperatorUri+"--->com.android.camera");
                    UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "GrantUriPermission.NativeCamera.sOperatorUri:+" + NativeCamera.sOperatorUri.getPath() + "--->com.android.camera");
                }
                // Grants the photo URI to the stock camera package by name before looking up which
                // activity will handle the crop.
                grantUriPermission(act, "com.android.camera", NativeCamera.sOperatorUri);
            }
            // MATCH_DEFAULT_ONLY limits the lookup to activities declaring the default category,
            // the ones an implicit start can reach.
            final List<ResolveInfo> resolvedIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolvedIntentActivities.size() > 0) {
                Log.i(TAG,"startActivityForResult-queryIntent");
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "queryIntentActivities:" + resolvedIntentActivities.size());
                if (!hasUriReadPermission) {
                    // Only the first resolved activity's package gets explicit grants; any other
                    // handler relies on the grant flags and ClipData set by SetOutputUri.
                    ResolveInfo resolvedIntentInfo = resolvedIntentActivities.get(0);
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    if (DEBUG) {
                        Log.i(TAG, "GrantUriPermission:NativeCamera.sOperatorUri:+"+NativeCamera.sOperatorUri+"-->"+packageName);
                        UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "GrantUriPermission.In" + NativeCamera.sOperatorUri + "-->" + packageName);
                    }
                    grantUriPermission(act, packageName, NativeCamera.sOperatorUri);
                    if (DEBUG) {
                        Log.i(TAG, "GrantUriPermission.crop:"+fileUri.getPath()  +"--->"+packageName);
                        UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "GrantUriPermissionCrop.Out:" + fileUri.getPath() + "--->" + packageName);
                    }
                    // The output URI is granted as well, so the crop app can write its result into
                    // the cache file.
                    grantUriPermission(act, packageName, fileUri);
                }
                startActivityForResult(intent,CAMERA_EDIT_PHOTO_CODE);
            }
            else {
                // unable to find a crop activity, try to force it through
                if (DEBUG) {
                    Log.i(TAG,  "startActivityForResult-ChooserIntent");
                    UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "startActivityForResult-ChooserIntent");
                }

                // With no matching activity a chooser is started anyway under the same request
                // code, so its outcome still arrives in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, ""),CAMERA_EDIT_PHOTO_CODE);
            }
            if (DEBUG) {
                Log.i(TAG,  "startActivityForResult.end:"+CAMERA_EDIT_PHOTO_CODE);
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "startActivityForResult-end");
            }
        } catch (SecurityException security) {
            // An empty path is sent, as on every other end of the crop, before the fragment
            // removes itself.
            Toast.makeText(act, "To use this feature, you need to grant file read and write permission,then try again", Toast.LENGTH_LONG).show();
            DeveiceUtil.OpenSetting(1);
            NativeCamera.SendUnityCamera("");
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            // Any other failure to start the crop is tracked and ends the same way, with an empty
            // path and the fragment removed.
            UnicornSdk.TrackException(e,"EditPhotoException.StartCrop");
            NativeCamera.SendUnityCamera("");
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * 检查是否有urg权限
     */
    public boolean checkUriPermission(Activity act, Uri uri) {
        // Below Android O, access is reported as present without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        int permission = PackageManager.PERMISSION_DENIED;
        try {
            // Checks this process's own pid and uid for read and write access together; both are
            // needed for PERMISSION_GRANTED.
            permission = act.checkUriPermission(uri, Process.myPid(), Process.myUid(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        catch (Exception e) {
            Log.e(TAG, "checkUriPermission" ,e);
            UnicornSdk.TrackException(e,"checkUriPermissionException");
            // A failed check counts as missing permission, which makes onCreate grant access
            // explicitly.
            return false;
        }

        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 给指定的包名，赋予URG读写权限
     */
    private void grantUriPermission(Activity act
            , String packName
            , Uri uri) {
        try
        {
            // A failure to grant is only tracked, not rethrown, so onCreate still goes on to start
            // the crop.
            act.grantUriPermission(packName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        catch (Exception ex) {
            UnicornSdk.TrackException(ex,"grantUriPermissionException:"+packName);
        }
    }

    /**
     * Configures the crop intent and returns the output URI. From Jelly Bean on, the URI comes
     * from NativeCameraContentProvider.getUriForFile with the given authority, and the intent
     * carries it as ClipData with read and write grant flags. Older versions use a plain file URI.
     * The crop input is always NativeCamera.sOperatorUri, which the capture fragment sets.
     */
    private Uri SetOutputUri(Intent intent
            , String authority
            , File outputFile) {
        if (DEBUG) {
            Log.i(TAG, "SetOutputUri -----> authority:" + authority);
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "SetOutputUri.authority:" + authority);
        }

        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (DEBUG) {
                Log.i(TAG, "NativeCameraContentProvider.getUriForFile:" + outputFile);
            }
            fileUri = NativeCameraContentProvider.getUriForFile(this.getActivity(), authority, outputFile);
            if (DEBUG) {
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "EditPhoto.getUriForFile:" + fileUri.getPath());
            }
        }
        else {
            if (DEBUG) {
                Log.i(TAG, "Uri.fromFile:" + outputFile);
            }
            fileUri = Uri.fromFile(outputFile);
        }
        intent.setDataAndType(NativeCamera.sOperatorUri, "image/*");
        // Crop extras: a 1:1 aspect ratio scaled to 300 by 300 pixels, with face detection off.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop result is expected only in the file named by
        // EXTRA_OUTPUT, which is what onActivityResult reads.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setClipData(ClipData.newRawUri("", fileUri));
            // setFlags replaces any earlier flags with just the two grant flags, which cover the
            // data URI and the ClipData output URI.
            intent.setFlags(
                      Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        if (DEBUG) {
            Log.i(TAG, "SetOutputUri -----> end");
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "SetOutputUri.end");
        }
        return fileUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        File result = null;

        // Results for other request codes return at once and leave the fragment attached.
        switch(requestCode)
        {
            case CAMERA_EDIT_PHOTO_CODE:
                break ;
            default:
                return;
        }
        if (DEBUG) {
            Log.i(TAG, "EditPhoto -----> onActivityResult:" + resultCode);
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "onActivityResult:" + resultCode);
        }
        // Any code other than RESULT_OK leaves result null, so an empty path is sent.
        if (resultCode == Activity.RESULT_OK)
        {
            result = new File(fileTargetPath);
            // lastImageId is zero only when the gallery query in onCreate failed; cleanup is then
            // skipped.
            if (lastImageId != 0) {
                Cursor imageCursor = null;
                try {
                    String[] queryFields = { android.provider.MediaStore.Images.Media.DATA, android.provider.MediaStore.Images.Media.SIZE,android.provider.MediaStore.Images.Media._ID };
                    // Looks for images newer than lastImageId, newest first; only the first row is
                    // examined.
                    imageCursor = getActivity().getContentResolver().query(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            queryFields,
                            android.provider.MediaStore.Images.Media._ID + ">?",
                            new String[] { "" + lastImageId }, android.provider.MediaStore.Images.Media._ID + " DESC");
                    boolean shouldDeleteImage = false;

                    // In this case, it will load the image to delete if it is one with id > lastId.
                    // The cursor will only be bigger if a new image has been added after lastImageId id.
                    if (imageCursor != null && imageCursor.moveToNext()) {
                        final String imagePath = imageCursor.getString(imageCursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA));
                        // can't delete if it's empty, skip
                        if (imagePath != null && imagePath.length() > 0) {
                            long size = imageCursor.getLong(imageCursor.getColumnIndex(android.provider.MediaStore.Images.Media.SIZE));

                            // A gallery copy bigger than the output file replaces it, e.g. 48000
                            // bytes against an empty 0-byte output. The gallery row is deleted
                            // only once the copy succeeded.
                            if (size > result.length()) {
                                try {
                                    NativeUtils.CopyFile(new File(imagePath), result);
                                    shouldDeleteImage = true;
                                } catch (Exception e) {
                                    Log.e(TAG, "Exception:", e);
                                    UnicornSdk.TrackException(e,"NativeUtils.CopyFile");
                                }
                            }
                            else
                            {
                                // When the gallery image is not larger, the output is kept, and
                                // the gallery row is deleted unless it is the output file itself.
                                // For example, a 20000-byte gallery image against a 48000-byte
                                // output is deleted, while a row whose canonical path equals
                                // fileTargetPath is kept.
                                try
                                {
                                    File image = new File(imagePath);
                                    shouldDeleteImage = !image.getCanonicalPath().equals(result.getCanonicalPath());
                                }
                                catch (Exception e)
                                {
                                    // If canonical paths cannot be resolved, shouldDeleteImage
                                    // stays false and the row is kept.
                                    Log.e(TAG, "Exception:", e);
                                    UnicornSdk.TrackException(e,"shouldDeleteImage");
                                }
                            }

                            // KeepGalleryReferences turns off deletion even when a row qualifies.
                            if (shouldDeleteImage && !KeepGalleryReferences) {
                                Log.d(TAG, "Deleting gallery item: " + imagePath);
                                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "Deleting gallery item:" + imagePath);
                                String whereClause = android.provider.MediaStore.Images.Media._ID + "=?";
                                // The row is deleted by its _ID, not by its file path.
                                String id = "" + imageCursor.getInt(imageCursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID));
                                getActivity().getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, new String[] { id });
                            }
                        }
                    }
                    else
                    {
                        UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "Error ImageCursor:" + ((imageCursor == null ) ? "null":"NoData"));
                    }
                }
                finally {
                    if (imageCursor != null) {
                        imageCursor.close();
                    }
                }
            }
        }

        if (DEBUG) {
            if (result == null) {
               Log.i(TAG, "EditPhoto -----> result is null");
               UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "result is null");
            }
            else
            {
                Log.i(TAG, "EditPhoto -----> result:"+result.getAbsolutePath());
                UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "result:" + result.getAbsolutePath());
            }
        }

        String path = "";
        // A result shorter than two bytes counts as no result. A missing or empty output, of
        // length 0, gives an empty path, while a 48000-byte crop gives its absolute path.
        if ((result != null) && (result.length() > 1))
            path = result.getAbsolutePath();

        NativeCamera.SendUnityCamera(path);
        // Removal right after sending means each launch of this fragment handles one crop result.
        getFragmentManager().beginTransaction().remove(this).commit();
        if (DEBUG) {
            Log.i(TAG, "EditPhoto -----> onActivityResult  end");
            UnicornSdk.TrackEvent(UnicornSdk.EventUploadUserHead, "EditPhoto", "end");
        }
    }
}
