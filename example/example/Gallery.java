/*
 * Plays the device's MediaStore for the example host and the tests: the images provider behind
 * content://media/<volume>/images/media[/<id>], registered with Robolectric. add() writes a small
 * PNG under the external storage's DCIM/<album>/ and records it as MediaStore does; the app's own
 * inserts get a file under Pictures/. Each picture's Uri reads and writes its file. The internal
 * volume and the thumbnails hold nothing.
 */
package example;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public class Gallery extends ContentProvider {

    private static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.DATA, Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED, Media.DATE_MODIFIED, Media.DISPLAY_NAME, Media.MIME_TYPE);

    private static Gallery installed;

    private final List<Object[]> rows = new ArrayList<>();

    /** Registers an empty MediaStore with Robolectric; returns it. */
    public static Gallery install() {
        installed = Robolectric.setupContentProvider(Gallery.class, "media");
        return installed;
    }

    /**
     * A picture the user took: a width x height PNG of one colour ("#RRGGBB") in album, added at
     * the given time (seconds). Returns its content Uri.
     */
    public static String add(String album, String name, long width, long height, String colour, long seconds)
            throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        png(file.getPath(), width, height, colour);
        return installed.record(file, "image/png", seconds).toString();
    }

    /** Writes a width x height PNG of one colour ("#RRGGBB") to path. */
    public static void png(String path, long width, long height, String colour) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, (int) width, (int) height);
        ImageIO.write(image, "png", file);
    }

    private Uri record(File file, String mimeType, long seconds) {
        long id = rows.size() + 1;
        File dir = file.getParentFile();
        rows.add(new Object[] {id, file.getPath(), String.valueOf(dir.getPath().toLowerCase().hashCode()),
                dir.getName(), seconds, seconds, file.getName(), mimeType});
        Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
        // Robolectric opens a provider's files through streams registered for their Uri.
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return uri;
    }

    private Object[] row(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 4 || !path.get(0).equals("external") || !path.get(2).equals("media")) {
            return null;
        }
        for (Object[] row : rows) {
            if (row[0].toString().equals(path.get(3))) {
                return row;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] names = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(names);
        List<String> path = uri.getPathSegments();
        boolean images = path.size() >= 3 && path.get(0).equals("external") && path.get(2).equals("media");
        for (Object[] row : rows) {
            if (images && (path.size() == 3 || row == row(uri))) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    int column = COLUMNS.indexOf(names[i]);
                    values[i] = column < 0 ? null : row[column];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = row(uri);
        return row == null ? null : (String) row[7];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.containsKey(Media.RELATIVE_PATH) ? values.getAsString(Media.RELATIVE_PATH) : "Pictures";
        String name = values.containsKey(Media.DISPLAY_NAME) ? values.getAsString(Media.DISPLAY_NAME) : "IMG_" + (rows.size() + 1) + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        System.out.println("media store: new picture " + file.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "<storage>"));
        return record(file, values.getAsString(Media.MIME_TYPE), System.currentTimeMillis() / 1000);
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
