/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is the host engine and is not rebuilt here).
 * It is the view Unity renders into and the channel the Java side answers the game through:
 * UnitySendMessage prints one line per message and keeps every message for whoever asks.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    /** Every message sent so far, each as {gameObject, method, message}. */
    public static List<String[]> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void addViewToPlayer(View view, boolean onTop) {
        addView(view);
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }
}
