/*
 * Plays the device's screens for the example host. As the system would, follow() starts each
 * activity the app starts, keeps them as a stack, closes the finished ones and hands each result to
 * the screen that asked for it (the game's activity at the bottom). As the user would, the other
 * methods act on the top screen: tap a view or a list item, long-press, press back, answer the
 * permission dialog, tap a popup menu's item, and read a text or the latest toast. Views are named
 * by their resource id ("btn_send").
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Screens {

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Screen caller;
        Intent intent;
        int requestCode;
        boolean resumed = true;
    }

    private static final List<Screen> stack = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> permissionRequests = new ArrayList<>();
    private static final List<Activity> permissionAskers = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    private static final List<Activity> outsideAskers = new ArrayList<>();

    /** Forgets the screens of an earlier test. */
    public static void reset() {
        stack.clear();
        permissionRequests.clear();
        permissionAskers.clear();
        outside.clear();
        outsideAskers.clear();
    }

    /** The screen on top: the last one started, or the game's activity. */
    public static Activity top() {
        return stack.isEmpty() ? UnityPlayer.currentActivity : stack.get(stack.size() - 1).activity;
    }

    /** Starts what the app started and closes what it finished, until nothing changes; the top screen. */
    public static String follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionRequests.add(next);
                    permissionAskers.add(top());
                } else {
                    start(next);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).activity.isFinishing()) {
                    close(stack.remove(i));
                    changed = true;
                }
            }
        }
        return top().getClass().getSimpleName();
    }

    private static void start(ShadowActivity.IntentForResult started) throws Exception {
        if (started.intent.getComponent() == null) {
            System.out.println((started.requestCode >= 0 ? "asks another app: " : "hands to another app: ") + started.intent);
            if (started.requestCode >= 0) {
                outside.add(started);
                outsideAskers.add(top());
            }
            return;
        }
        if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.getClass().getName().equals(started.intent.getComponent().getClassName())) {
                    // As Android does: the screens above it close, and it gets the intent.
                    while (stack.size() > i + 1) {
                        Screen above = stack.remove(stack.size() - 1);
                        above.activity.finish();
                        close(above);
                    }
                    System.out.println("screen " + stack.get(i).activity.getClass().getSimpleName() + " again "
                            + started.intent.getExtras());
                    stack.get(i).controller.newIntent(started.intent);
                    return;
                }
            }
        }
        Screen screen = new Screen();
        screen.caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (screen.caller != null && screen.caller.resumed) {
            screen.caller.controller.pause();
            screen.caller.resumed = false;
        }
        screen.intent = started.intent;
        screen.requestCode = started.requestCode;
        Class<? extends Activity> type =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen " + type.getSimpleName() + " " + started.intent.getExtras());
        stack.add(screen);
        screen.controller = Robolectric.buildActivity(type, started.intent);
        screen.activity = screen.controller.get();
        screen.controller.setup();
    }

    private static void close(Screen screen) {
        Activity caller = screen.caller == null ? UnityPlayer.currentActivity : screen.caller.activity;
        String line = "closed " + screen.activity.getClass().getSimpleName();
        if (screen.requestCode >= 0) {
            int code = shadowOf(screen.activity).getResultCode();
            shadowOf(caller).receiveResult(screen.intent, code, shadowOf(screen.activity).getResultIntent());
            line += ", result to " + caller.getClass().getSimpleName() + ": request " + screen.requestCode + ", "
                    + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code);
        }
        System.out.println(line);
        if (screen.resumed) {
            screen.controller.pause();
        }
        screen.controller.stop().destroy();
        if (screen.caller != null && screen.caller == (stack.isEmpty() ? null : stack.get(stack.size() - 1))
                && !screen.caller.activity.isFinishing()) {
            screen.caller.controller.resume();
            screen.caller.resumed = true;
        }
    }

    /** Answers the oldest permission dialog as the user: grant or deny. */
    public static String answer(boolean grant) throws Exception {
        if (permissionRequests.isEmpty()) {
            return "!! no permission request";
        }
        ShadowActivity.IntentForResult request = permissionRequests.remove(0);
        Activity asker = permissionAskers.remove(0);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(asker.getApplication()).grantPermissions(names);
        }
        System.out.println((grant ? "granted " : "denied ") + Arrays.toString(names));
        shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return follow();
    }

    /** The oldest request for a result from another app (a camera, a gallery) still unanswered, or null. */
    public static Intent asked() {
        return outside.isEmpty() ? null : outside.get(0).intent;
    }

    /** Answers that request as the other app does: its result code and data go to the screen that asked. */
    public static String reply(long resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult request = outside.remove(0);
        System.out.println("the other app answers " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode)
                + (data == null ? "" : " " + data.getData()));
        shadowOf(outsideAskers.remove(0)).receiveResult(request.intent, (int) resultCode, data);
        return follow();
    }

    /** The top screen's view with that id. */
    public static View view(String id) {
        Activity top = top();
        View view = top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " on " + top.getClass().getSimpleName());
        }
        return view;
    }

    public static String click(String id) throws Exception {
        view(id).performClick();
        return follow();
    }

    /** Taps the list's item at position (the item itself, else the list's item listener), or the view with childId inside it. */
    public static String clickItem(String listId, long position, String childId) throws Exception {
        View view = view(listId);
        // An AdapterView, or a scrolling row that holds its items in one layout.
        AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view : null;
        View item = list != null ? list.getChildAt((int) position - list.getFirstVisiblePosition())
                : ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt((int) position);
        if (item == null) {
            throw new IllegalArgumentException("no item " + position + " in " + listId);
        }
        if (childId != null) {
            item = item.findViewById(top().getResources().getIdentifier(childId, "id", top().getPackageName()));
        }
        if (!item.performClick() && childId == null && list != null) {
            list.performItemClick(item, (int) position, list.getItemIdAtPosition((int) position));
        }
        return follow();
    }

    /** Holds a finger on the view as long as a long press takes. */
    public static String longPress(String id) throws Exception {
        View view = view(id);
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return follow();
    }

    public static String back() throws Exception {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return follow();
    }

    /** Taps the item with that id in the popup menu on screen; prints its text. */
    public static String menu(String id) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return "!! no menu";
        }
        Activity top = top();
        View item = popup.getContentView().findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
        TextView label = item.findViewById(top.getResources().getIdentifier("tv_content", "id", top.getPackageName()));
        System.out.println("menu item " + (label == null ? id : label.getText()));
        item.performClick();
        return follow();
    }

    /** The text of the view with childId in each item the list shows. */
    public static List<String> items(String listId, String childId) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        int id = top().getResources().getIdentifier(childId, "id", top().getPackageName());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    public static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
