package com.cyririx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** The device's media store, as far as the picker's URI needs it: one item, its file and orientation. */
public class TestMediaStore extends ContentProvider {

	static final Uri PICKED = Uri.parse("content://media/external/images/media/1");
	static File file;
	/** Null for an item that the store has no row for. */
	static Integer orientation;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// While an orientation is set, the projection must name exactly one column; otherwise
		// addRow throws because the row length differs.
		MatrixCursor cursor = new MatrixCursor(projection);
		if (orientation != null)
			cursor.addRow(new Object[] { orientation });
		// With no orientation, the cursor is empty rather than null.
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI and mode are ignored: every open gives the same file, read-only.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
