package com.renletra.misc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.renletra.obj.ImageBucket;
import com.renletra.obj.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the phone's images from MediaStore and groups them into albums (buckets).
 */
public class AlbumHelper {
    private static AlbumHelper instance;

    private ContentResolver cr;
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * The albums, in the order MediaStore first names them; each keeps its images newest first.
     * @param refresh read MediaStore again instead of using the last result
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        return new ArrayList<ImageBucket>(bucketList.values());
    }

    private void buildImagesBucketList() {
        bucketList.clear();
        HashMap<String, String> thumbnails = getThumbnails();
        String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED };
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String path = cur.getString(1);
                    if (path == null) {
                        continue;
                    }
                    long id = cur.getLong(0);
                    ImageItem item = new ImageItem();
                    item.setImageId(String.valueOf(id));
                    item.setImagePath(path);
                    item.setThumbnailPath(thumbnails.get(item.getImageId()));
                    item.setDateAdded(cur.getString(4));
                    item.setModifiedTime(cur.getLong(5));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        item.setImageUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                    }
                    String bucketId = cur.getString(2);
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.setBucketID(bucketId);
                        bucket.setBucketName(cur.getString(3));
                        bucket.setImageList(new LinkedList<ImageItem>());
                        bucketList.put(bucketId, bucket);
                    }
                    bucket.addImageItemInOrder(item);
                }
            } finally {
                cur.close();
            }
        }
        hasBuildImagesBucketList = true;
    }

    /**
     * image id to thumbnail path; below Android Q only, later the images load by their Uri.
     */
    private HashMap<String, String> getThumbnails() {
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return thumbnails;
        }
        String[] columns = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    thumbnails.put(cur.getString(0), cur.getString(1));
                }
            } finally {
                cur.close();
            }
        }
        return thumbnails;
    }

    /**
     * A media content Uri as a file:// Uri of its _data path; the Uri itself when it has none.
     */
    public static Uri fromMediaUriToFileUri(Context context, Uri uri) {
        Cursor cur = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cur == null) {
            return uri;
        }
        try {
            if (cur.moveToFirst() && cur.getString(0) != null) {
                return Uri.fromFile(new File(cur.getString(0)));
            }
            return uri;
        } finally {
            cur.close();
        }
    }
}
