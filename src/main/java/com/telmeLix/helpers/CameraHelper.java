/*
 * Starts the device camera with a new MediaStore image entry as its output and passes the result
 * back to the gallery. dispatchTakePictureIntent must come first: it creates the entry, keeps its
 * Uri in shot and keeps a File in output. handleBigCameraPhoto then hands shot to the gallery and
 * clears both. A failure before the camera opens turns TelmeLix.isCameraOn off.
 */
package com.telmeLix.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.File;

/** Takes a photo with the device's camera straight into a new entry of the device's photos. */
public class CameraHelper {
    Activity activity;
    Uri shot;
    /** the shot's file; deleting it (a cancelled shot) removes its entry too */
    public File output;
    public Bitmap mImageBitmap;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public void dispatchTakePictureIntent(int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        final Uri uri;
        try {
            // The entry exists from here on, before any photo is taken, so a failure after this
            // point deletes it through output.
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            TelmeLix.isCameraOn = false;
            return;
        }
        if (uri == null) {
            TelmeLix.isCameraOn = false;
            return;
        }
        String path = null;
        // The DATA column gives a file path where the provider fills it in; otherwise the Uri's
        // last path segment is used as the file name.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        shot = uri;
        output = new File(path != null ? path : uri.getLastPathSegment()) {
            @Override
            public boolean delete() {
                activity.getContentResolver().delete(uri, null, null);
                return super.delete();
            }
        };
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(takePictureIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no camera app to take the shot, the entry made above is deleted and the camera
            // is marked off.
            output.delete();
            output = null;
            TelmeLix.isCameraOn = false;
        }
    }

    /** the camera has written the shot: the gallery reloads and selects it */
    public void handleBigCameraPhoto() {
        // The activity must be a NewMainActivity, or the cast fails; newPath is set only when a
        // shot was started.
        if (shot != null)
            ((NewMainActivity) activity).newPath = shot.toString();
        ((NewMainActivity) activity).refreshGallery();
        output = null;
        shot = null;
    }
}
