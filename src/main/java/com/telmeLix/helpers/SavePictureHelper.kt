/*
 * Saves a bitmap as a PNG in a named subfolder of the shared Pictures directory. On Android 10 and
 * later it inserts a pending MediaStore row, writes through the returned URI, and then clears the
 * pending flag. On older versions it writes the file directly and hands it to SingleMediaScanner.
 */
package com.telmeLix.helpers

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object SavePictureHelper {

    fun saveImage(context: Context, name: String, bucketName: String, bmp: Bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Scoped storage
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    "Pictures/$bucketName/"
                )
                // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written
                // and the flag is reset to 0 below.
                put(
                    MediaStore.MediaColumns.IS_PENDING, 1
                )
            }
            val uri =
                resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), contentValues)
            // If insert returns null, nothing is written and the method returns without an error.
            uri?.let {
                // PNG is lossless, so compress ignores the quality value of 100.
                resolver.openOutputStream(it).use { out ->
                    bmp.compress(
                        Bitmap.CompressFormat.PNG, 100,
                        out
                    )
                }
                // Clearing first means the update sends only IS_PENDING and leaves the name, type
                // and path as inserted.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }

        } else {
            //Old way
            val picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val myDir = File(picturesPath, bucketName)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            // For example, name "photo" with bucket "Cats" gives Pictures/Cats/photo.png, and
            // FileOutputStream overwrites an existing file of that name.
            val imageFile = File(myDir, "$name.png")
            FileOutputStream(imageFile).use { out -> bmp.compress(Bitmap.CompressFormat.PNG, 100, out) }
            SingleMediaScanner(context, imageFile)
        }
    }
}
