/*
 * Reads a photo's EXIF orientation through the content resolver and returns the bitmap turned or
 * mirrored to match. When a new bitmap replaces the input, the input is recycled.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

public class ExifUtil {

    // turns the bitmap as the photo's EXIF orientation says; null stays null
    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        // With no bitmap or no uri there is nothing to read or turn, so the argument comes back as
        // is.
        if (bitmap == null || uri == null) {
            return bitmap;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // Try-with-resources closes the stream. If opening or parsing fails, the bitmap comes back
        // unturned and is not recycled.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A vertical mirror built as a 180° turn plus a horizontal mirror: (x, y) goes to
                // (-x, -y), then to (x, -y).
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // A normal or undefined orientation gives back the same bitmap, with no copy made.
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is freed only when a distinct bitmap came back, so callers must use the
        // return value and drop their reference to the argument.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
