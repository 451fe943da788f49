/*
 * Host-side plumbing: plays the other apps on the device and the dialogs the game shows. The companion
 * app com.norraVik is not installed and is not rebuilt: nothing answers for it. install() puts another
 * app with a launcher activity on the device; received() shows what it got from the game; returnToGame()
 * plays it sending the user back to the game with an intent (pause, the new intent, resume, as Android
 * does for the game's single-task activity); unanswered() hands the activity the game brought up last
 * (example.Device launch) the empty cancelled result of a request that no app answered.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class OtherApps {

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** The intent the game started last, as the other app gets it, or null. */
    public static String received() {
        Intent intent = Device.nextStarted();
        return intent == null ? null : intent.getComponent().flattenToShortString() + " " + intent.getExtras();
    }

    /** The other app opens the game again, with appData when it is not null. */
    public static void returnToGame(String appData) {
        Activity game = UnityPlayer.currentActivity;
        Intent intent = new Intent(game, game.getClass());
        if (appData != null) {
            intent.putExtra("appData", appData);
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(game);
        instrumentation.callActivityOnNewIntent(game, intent);
        instrumentation.callActivityOnResume(game);
    }

    /** The request the activity brought up last started for a result comes back cancelled, with no data. */
    public static String unanswered() {
        Activity activity = Device.last().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            return "!! no request";
        }
        Device.nextStarted();    // the same start, off the list of all started activities
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        return request.intent.getComponent().flattenToShortString() + " " + request.intent.getExtras()
                + ": no answer, finishing " + activity.isFinishing();
    }

    /** The dialog on screen: its title, message and buttons. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "!! no dialog";
        }
        StringBuilder text = new StringBuilder(String.valueOf(shadowOf(dialog).getTitle()))
                .append(" | ").append(shadowOf(dialog).getMessage());
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == Button.VISIBLE) {
                text.append(" | [").append(button.getText()).append(']');
            }
        }
        return text.toString();
    }

    /** Taps the dialog's button (-1 positive, -3 neutral, -2 negative); what the game started then, or null. */
    public static String tap(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = Device.nextStarted();
        return started == null ? null : started.toString();
    }
}
