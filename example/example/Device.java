/*
 * Plays the device for the example scripts: Robolectric records an activity that the game starts, and
 * "example.Device launch" brings it up as Android would, through its whole start (onCreate to onResume).
 */
package example;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    private static ActivityController<? extends Activity> last;

    /** Starts the activity the game asked for last; it returns the activity, or null when none was asked. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = nextStarted();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        last = Robolectric.buildActivity(type, intent).setup();
        return last.get();
    }

    /** The next activity intent the game started, or null; it is taken off Robolectric's list. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The controller of the activity launch() brought up last. */
    static ActivityController<? extends Activity> last() {
        return last;
    }
}
