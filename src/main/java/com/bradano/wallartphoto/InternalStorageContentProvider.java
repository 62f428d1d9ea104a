/*
 * Serves a single file in the app's files folder for every URI it is asked to open, whatever the
 * URI's path, in the mode the caller gives. It answers no queries and changes no rows, so openFile
 * is its only working entry point.
 */
package com.bradano.wallartphoto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * When external storage is not mounted, the camera writes through CONTENT_URI into
 * tmp_artmaker_cam.jpg in the app's files folder, where PhotoActivity reads it back.
 */
public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.bradano.wallartphoto.internal/");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "w" into write-only with create and truncate, so each new capture
        // replaces the previous file.
        File file = new File(getContext().getFilesDir(), "tmp_artmaker_cam.jpg");
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
