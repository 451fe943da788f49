/*
 * Host-side plumbing: plays a receiver in the game. sent(action) lists the extras of each broadcast
 * with that action that the app has sent so far.
 */
package example;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Broadcasts {

    public static List<String> sent(String action) {
        List<String> extras = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                StringBuilder text = new StringBuilder();
                for (String key : intent.getExtras().keySet()) {
                    text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(intent.getExtras().get(key));
                }
                extras.add(text.toString());
            }
        }
        return extras;
    }
}
