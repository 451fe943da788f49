/*
 * Host-side plumbing: plays the user at the screen. It finds views by their id name in every window
 * the app shows (activities, dialogs, popups and the overlay the monitor adds), prints what they show,
 * and taps, long-presses and types as a finger would.
 */
package example;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Screen {

    /** Every text shown, window by window, as "id: text". */
    public static String show() {
        StringBuilder sb = new StringBuilder();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                sb.append("\n[window]");
                texts(root, sb);
            }
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n  ").append(name(view)).append(": ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(view.getId());
    }

    /** The shown view with that id name, the topmost window first. */
    static View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalStateException("no " + idName + " on the screen");
    }

    /** A finger down and up on the view's centre (the events in the view's own coordinates). */
    public static void tap(String idName) {
        View view = find(idName);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void longPress(String idName) {
        find(idName).performLongClick();
    }

    /** Taps the row at position of the list with that id name. */
    public static void tapRow(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    public static void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    /** The message of the last alert, answered with its positive button. */
    public static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }
}
