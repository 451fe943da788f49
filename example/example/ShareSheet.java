/*
 * Plays the system share sheet for the example scripts: the chooser that ShareActivity opened either
 * hands the content to a target app ("pick": the activity goes to the background while the target app
 * runs, then comes back) or is dismissed ("dismiss"). Either way the chooser then returns to the activity.
 * Each returns what the chooser offered.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class ShareSheet {

    public static String pick() {
        return answer(true);
    }

    public static String dismiss() {
        return answer(false);
    }

    private static String answer(boolean picked) {
        ActivityController<? extends Activity> controller = Device.last();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            return "no chooser";
        }
        Device.nextStarted();
        if (picked) {
            controller.pause().saveInstanceState(new Bundle()).stop().restart();
        }
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        Intent shared = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return shared.getType() + " " + shared.getExtras();
    }
}
