/*
 * Serves a downloaded APK to the system installer. getUri puts the file's absolute path into a
 * content Uri, and openFile reads the same path back out of the Uri. Every other operation returns
 * null or 0.
 */
package com.dalretor.browser.utilitys;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the system installer read a downloaded APK: not exported, so only a Uri granted with the
 * install intent can be opened, and only for reading.
 */
public class ApkProvider extends ContentProvider {

    /** content://&lt;package&gt;.apk/&lt;absolute path&gt; */
    public static Uri getUri(Context context, String path) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apk")
                .path(path).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not used; the file is always opened read-only. A missing file makes
        // open throw FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports the APK MIME type, the same type installApk sets on its intent.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No table stands behind this provider, so queries, inserts, deletes and updates all do
        // nothing.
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
