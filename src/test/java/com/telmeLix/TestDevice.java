/*
 * Stands in for the device under Robolectric: a `media` ContentProvider keeps photos as files in a
 * static list, where a photo's id is its 1-based place in that list, and the static helpers add
 * photos, open screens on them, drag fingers across views and draw and compare test bitmaps. setUp
 * must run first in each test: it empties the list, picks the folder, registers the provider,
 * makes AsyncTask work run inline and grants the read and write storage permissions. addPhoto and
 * the provider's insert both append to the same list, so ids from either source never collide.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/** The device's parts under Robolectric: a MediaStore of the test's own photos, and granted permissions. */
public class TestDevice {

    /** The `media` provider: every image is a file; newest first; takes inserts (saves, camera shots). */
    public static class Media extends ContentProvider {
        /**
         * Slot id-1 holds the file of item id; a deleted item leaves null so later ids keep their
         * slots. Static, so it outlives a test until setUp clears it.
         */
        static final List<File> files = new ArrayList<>();
        static File dir;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Used only when the caller passes no projection.
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION};
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
            // A Uri ending in digits asks for that one item; -1 means all items, and it can never
            // match because ids start at 1.
            long only = isItem(uri) ? ContentUris.parseId(uri) : -1;
            // Walks from the highest id down, so rows come newest first whatever sort is asked;
            // with three files the rows are 3, 2, 1. DATE_ADDED is the id too, so a sort on it
            // would agree.
            for (int id = files.size(); id >= 1; id--) {
                if (only != -1 && only != id) continue;
                File f = files.get(id - 1);
                // Skips deleted items.
                if (f == null) continue;
                Object[] row = new Object[cursor.getColumnCount()];
                for (int c = 0; c < row.length; c++) {
                    String name = cursor.getColumnName(c);
                    // Every column not matched here, including BUCKET_ID and BUCKET_DISPLAY_NAME,
                    // gets the string "Camera".
                    if (name.equals(MediaStore.Images.Media._ID)) row[c] = (long) id;
                    else if (name.equals(MediaStore.Images.Media.DATA)) row[c] = f.getAbsolutePath();
                    else if (name.equals(MediaStore.Images.Media.DATE_ADDED)) row[c] = (long) id;
                    else if (name.equals(MediaStore.Images.Media.DISPLAY_NAME)) row[c] = f.getName();
                    else if (name.equals(MediaStore.Images.Media.MIME_TYPE)) row[c] = "image/png";
                    else if (name.equals(MediaStore.Images.Media.ORIENTATION)) row[c] = 0;
                    else row[c] = "Camera";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String name = values != null && values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) != null
                    ? values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) : "image";
            // Only records the path; the file itself appears when the returned Uri is opened for
            // writing. With two files already listed, inserting "a.jpg" records "3_a.jpg" under id
            // 3.
            files.add(new File(dir, files.size() + 1 + "_" + name));
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Collection Uris and unknown or deleted ids throw FileNotFoundException.
            File f = isItem(uri) ? file(uri) : null;
            if (f == null) throw new FileNotFoundException(uri.toString());
            // Mode "w" parses to write-only with create and truncate, so writing to an inserted
            // Uri creates its file.
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return "image/png"; }

        /**
         * Reports one row for any item Uri but stores nothing.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return isItem(uri) ? 1 : 0; }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // An unknown or already deleted id removes nothing and returns 0.
            if (!isItem(uri) || file(uri) == null) return 0;
            // Nulls the slot instead of removing it, so the other ids still point at their files.
            files.set((int) ContentUris.parseId(uri) - 1, null);
            return 1;
        }

        static boolean isItem(Uri uri) {
            String last = uri.getLastPathSegment();
            // ".../media/5" is an item; a Uri ending in a word is a collection.
            return last != null && last.matches("\\d+");
        }

        static File file(Uri uri) {
            // Ids outside 1..size give null; callers check isItem first, since a non-numeric last
            // segment makes parseId throw.
            int id = (int) ContentUris.parseId(uri);
            return id >= 1 && id <= files.size() ? files.get(id - 1) : null;
        }
    }

    /** Registers the MediaStore and grants storage and camera. Call at the start of each test. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The list is static, so without this a test would see the previous test's photos.
        Media.files.clear();
        Media.dir = new File(app.getCacheDir(), "media");
        Media.dir.mkdirs();
        // MediaStore's authority is "media", so resolver calls on MediaStore Uris reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Work handed to AsyncTask executors runs at once on the calling thread instead of a
        // background one.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts a photo into the device's photos, as the newest; returns its content Uri. */
    public static Uri addPhoto(Bitmap bitmap) {
        // Named after the id it is about to get, e.g. the third photo is "3.png".
        File f = new File(Media.dir, Media.files.size() + 1 + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument does not change the pixels; this also
            // matches the provider's fixed image/png type.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Added only after the file is written, so a failed write leaves the list and ids
        // unchanged.
        Media.files.add(f);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.files.size());
    }

    /** From the start screen: the feature's button, its gallery, the photos tapped in order; returns the screen that follows. */
    static Activity throughGallery(int button, Uri... photos) {
        // Runs StartActivity through create, start and resume so its buttons can be clicked.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(button).performClick();
        // Opens the screen from the intent the click started.
        Activity gallery = FaceSwapTest.open(shadowOf(start).getNextStartedActivity());
        for (Uri photo : photos)
            GalleryTest.tap(gallery, photo);
        // Whatever screen the taps started is the result.
        return FaceSwapTest.open(shadowOf(gallery).getNextStartedActivity());
    }

    /** An editor (or the eraser) opened straight on these photos, as its gallery hands them on. */
    static Activity openOn(Class<?> screen, Uri... photos) {
        String[] uris = new String[photos.length];
        // Passed as strings under "all_uris_string".
        for (int i = 0; i < photos.length; i++) uris[i] = photos[i].toString();
        return FaceSwapTest.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("all_uris_string", uris));
    }

    /** A finger drawn through the window across the view, from and to fractions of its size. */
    static void drag(Activity activity, View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Window position plus fractions of the size: a 200x400 view at (0, 100) dragged from
        // (0.5, 0) to (0.5, 1) goes from (100, 100) to (100, 500).
        v.getLocationInWindow(at);
        FaceSwapTest.drag(activity.getWindow().getDecorView(), at[0] + v.getWidth() * x0, at[1] + v.getHeight() * y0,
                at[0] + v.getWidth() * x1, at[1] + v.getHeight() * y1);
    }

    /** All files in the MediaStore, oldest first (removed ones are null). */
    public static List<File> files() {
        // The live list, not a copy, so later saves and deletes show in it at once.
        return Media.files;
    }

    /** A photo of vertical stripes, one per colour, left to right. */
    public static Bitmap stripes(int w, int h, int... colors) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        for (int i = 0; i < colors.length; i++) {
            p.setColor(colors[i]);
            // Integer edges: width 10 with three colours gives stripes 0-3, 3-6 and 6-10, so the
            // last stripe takes the remainder.
            c.drawRect(w * i / colors.length, 0, w * (i + 1) / colors.length, h, p);
        }
        return b;
    }

    /** A photo of discs (x, y, radius, colour, ...) on a background colour. */
    public static Bitmap discs(int w, int h, int background, int... discs) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(background);
        Paint p = new Paint();
        // Reads groups of four; an incomplete trailing group is ignored, so seven values draw one
        // disc.
        for (int i = 0; i + 3 < discs.length; i += 4) {
            p.setColor(discs[i + 3]);
            c.drawCircle(discs[i], discs[i + 1], discs[i + 2], p);
        }
        return b;
    }

    /** Whether two colours are within a tolerance on every channel. */
    public static boolean near(int a, int b) {
        // Strictly under 40 on each of the four channels: reds 0 and 39 count as near, 0 and 40 do
        // not.
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40 && Math.abs(Color.alpha(a) - Color.alpha(b)) < 40;
    }
}
