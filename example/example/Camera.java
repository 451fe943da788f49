/*
 * Plays the phone's camera and gallery apps for the example host and the tests. install() makes
 * them known to the package manager, as the apps would be on a phone (the web board asks whether
 * they are there), and mounts the shared storage they save to. shoot() answers the camera request the app made: it writes a picture to the
 * place the request names (EXTRA_OUTPUT) and gives RESULT_OK. pick() answers a gallery request with
 * the picture the user chose.
 */
package example;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

public class Camera {

    public static void install() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addDataType("image/*");
        app(new ComponentName("com.phone.camera", "com.phone.camera.Capture"),
                new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        app(new ComponentName("com.phone.gallery", "com.phone.gallery.Pick"), gallery);
    }

    private static void app(ComponentName activity, IntentFilter filter) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** Takes a width x height picture of one colour ("#RRGGBB") for the camera request. */
    public static String shoot(long width, long height, String colour) throws Exception {
        Uri output = Screens.asked().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = File.createTempFile("shot", ".png");
        Gallery.png(picture.getPath(), width, height, colour);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        System.out.println("camera took a " + width + "x" + height + " picture into " + output);
        return Screens.reply(android.app.Activity.RESULT_OK, null);
    }

    /** Chooses the picture with that Uri for the gallery request. */
    public static String pick(String uri) throws Exception {
        return Screens.reply(android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }
}
