/*
 * Serves files from the app's cache directory through a content provider whose authority is the
 * package name plus ".provider". onCreate builds the matcher that openFile and getType depend on.
 * openFile hands out read-only descriptors only for paths that resolve inside the cache directory.
 * query builds a one-row cursor describing the named file as a PNG image. Insert, update and
 * delete change nothing.
 */
package com.telmeLix.helpers.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {

	private static final String CLASS_NAME = "CachedFileProvider";
	/**
	 * Matches any single path segment under the authority as code 1; a URI with more segments gets
	 * NO_MATCH.
	 */
	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);
		return true;
	}

	/**
	 * Checks the uri before returning a read-only descriptor of the matching
	 * file from the cache directory.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		if (uriMatcher.match(uri) != 1) {
			Log.v(CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		// Only the decoded last path segment is used as the file name, relative to the cache
		// directory.
		String fileLocation = getContext().getCacheDir() + File.separator
				+ uri.getLastPathSegment();
		File requestedFile = new File(fileLocation);
		// only files inside the cache directory may be opened
		String cachePath;
		String filePath;
		try {
			// Canonical paths resolve ".." and symbolic links, so a segment that decodes to "../x"
			// is rejected by the check below even though it passed the matcher.
			cachePath = getContext().getCacheDir().getCanonicalPath();
			filePath = requestedFile.getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		// The trailing separator rejects both the cache directory itself and sibling directories
		// whose names merely start with the cache path, such as "cache2".
		if (!filePath.startsWith(cachePath + File.separator)) {
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		// The mode argument is not consulted; the descriptor is read-only whatever the caller
		// asked for.
		return ParcelFileDescriptor.open(requestedFile,
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/*
	 * Since we are returning an image, this method returns image/png
	 */
	@Override
	public String getType(Uri uri) {
		String fileType = null;
		// Any URI the matcher does not accept gets null.
		switch (uriMatcher.match(uri)) {
		case 1:
			fileType = "image/png";
			break;
		}
		return fileType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Taken once per query, so the three date columns in the row all get the same value.
		long timeStamp = System.currentTimeMillis();
		if (projection == null) {
			projection = new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.MIME_TYPE };
		}
		MatrixCursor cursor = new MatrixCursor(projection);

		// The file need not exist; File.length then returns 0 for the size column.
		File file = new File(getContext().getCacheDir() + File.separator
				+ uri.getLastPathSegment());
		/*
		 * fill columns with values of file - title, timestamp(after make changes
		 * in file etc)
		 */
		Object[] fileValues = new Object[projection.length];
		// Column names are compared without case; a requested column not handled here stays null
		// in the row.
		for (int column = 0; column < projection.length; column++) {
			if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns.DISPLAY_NAME) == 0) {
				fileValues[column] = uri.getLastPathSegment();
			} else if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns.SIZE) == 0) {
				fileValues[column] = file.length();
			} else if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns.DATA) == 0) {
				// The DATA column gets the File object itself, not a path string.
				fileValues[column] = file;
			} else if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns.MIME_TYPE) == 0) {
				fileValues[column] = "image/png";
			} else if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_ADDED) == 0
					|| projection[column]
							.compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_MODIFIED) == 0
					|| projection[column]
							.compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_TAKEN) == 0) {
				fileValues[column] = timeStamp;
			} else if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns._ID) == 0) {
				fileValues[column] = 0;
			} else if (projection[column]
					.compareToIgnoreCase(MediaStore.Images.ImageColumns.ORIENTATION) == 0) {
				fileValues[column] = 0;
			}
		}

		// Exactly one row is returned for any URI.
		cursor.addRow(fileValues);
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Nothing is removed; 0 rows are reported.
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// No row is created, so no URI is returned.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Nothing is changed; 0 rows are reported.
		return 0;
	}
}
