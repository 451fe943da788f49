package com.renletra.misc;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class GetPathFromUri4kitkat {
    private static final String TAG = "GetPathFromUri4kitkat";
    /**
     * Put in front of each raw path found to make a file Uri.
     */
    private static final String PREFIX = "file://";

    public static Uri getPath(final Context context, final Uri uri) {

        // Document Uris exist only from KitKat onward; older systems go straight to the scheme
        // checks.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if(isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if(isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The limit of 2 keeps colons inside the path, so "primary:DCIM/a:b.jpg" splits
                // into "primary" and "DCIM/a:b.jpg".
                final String[] split = docId.split(":", 2);
                final String type = split[0];

                if("primary".equalsIgnoreCase(type)) {
                    CCLog.i(TAG, "primary volumes");
                    return Uri.parse(PREFIX + Environment.getExternalStorageDirectory() + "/" + split[1]);
                }
                else {
                    CCLog.i(TAG, "non-primary volumes");
                    return AlbumHelper.fromMediaUriToFileUri(context, uri);
                }
            }
            // DownloadsProvider
            else if(isDownloadsDocument(uri)) {

                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri;
                try {
                    // A downloads document id is treated as a numeric row id; any non-numeric id
                    // returns null.
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch(NumberFormatException e) {
                    return null;
                }
                CCLog.i(TAG, "downloads volumes");
                final String path = getDataColumn(context, contentUri, null, null);
                return path == null ? null : Uri.parse(PREFIX + path);
            }
            // MediaProvider
            else if(isMediaDocument(uri)) {
                Uri contentUri = null;
                final String docId = DocumentsContract.getDocumentId(uri);
                // "image:42" gives the type "image" and the row id "42", which the _id query below
                // uses.
                final String[] split = docId.split(":");
                final String type = split[0];

                if("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // Types other than image, video and audio return null.
                if(contentUri == null) {
                    return null;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                CCLog.i(TAG, "media volumes");
                final String path = getDataColumn(context, contentUri, selection, selectionArgs);
                return path == null ? null : Uri.parse(PREFIX + path);
            }
        }
        // MediaStore (and general)
        else if("content".equalsIgnoreCase(uri.getScheme())) {
            CCLog.i(TAG, "content volumes");
            final String path = getDataColumn(context, uri, null, null);
            return path == null ? null : Uri.parse(PREFIX + path);
        }
        // File
        else if("file".equalsIgnoreCase(uri.getScheme())) {
            CCLog.i(TAG, "file volumes");
            return uri;
        }
        return null;
    }

    /**
     * Asks only for the _data column and returns the first row's value. It returns null when the
     * cursor is null or empty, closes the cursor in finally, and lets exceptions from query reach
     * the caller.
     */
    static public String getDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {

        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if(cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Each of these checks compares only the Uri authority against a fixed provider name.
     */
    static public boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    static public boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    static public boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
