package com.telmeLix.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Takes a photo with the device's camera and adds it to the device's photos for the gallery. */
public class CameraHelper {
    Activity activity;
    /** the file the camera writes the shot to */
    public File output;
    public Bitmap mImageBitmap;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            output = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg",
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
            activity.startActivityForResult(takePictureIntent, requestCode);
        } catch (IOException | ActivityNotFoundException e) {
            if (output != null)
                output.delete();
            output = null;
            TelmeLix.isCameraOn = false;
        }
    }

    /** adds the shot in output to the MediaStore, then lets the gallery reload and select it */
    public void handleBigCameraPhoto() {
        final File shot = output;
        output = null;
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... voids) {
                if (shot == null || shot.length() == 0)
                    return null;
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, shot.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null)
                    return null;
                try {
                    InputStream in = new FileInputStream(shot);
                    OutputStream out = resolver.openOutputStream(uri);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0)
                        out.write(buffer, 0, read);
                    in.close();
                    out.close();
                } catch (Exception e) {
                    resolver.delete(uri, null, null);
                    return null;
                }
                shot.delete();
                return uri;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (activity instanceof NewMainActivity) {
                    if (uri != null)
                        ((NewMainActivity) activity).newPath = uri.toString();
                    ((NewMainActivity) activity).refreshGallery();
                }
            }
        }.execute();
    }
}
