/*
 * Copies plain text to the system clipboard and reads it back. paste logs a warning and returns an
 * empty string when there is no clip, when the clip is not described as plain text, or when its
 * first item has no text.
 */
package com.zallarix.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

/**
 * 剪切板操作类
 */
public class ClipboardHelper {
	private static final String TAG="ClipboardHelper";
    /**
     * copy text to Clipboard
     * @param context
     * @param text
     */
    public static void copy(Activity context, String text) {
        ClipboardManager ClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the fixed label "label" and replaces whatever primary clip was there
        // before.
        ClipboardManager.setPrimaryClip(ClipData.newPlainText("label", text));
    }

    /**
     * paste string from Clipboard
     * @param context
     * @return string
     */
    public static String paste(Activity context){
        ClipboardManager ClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!ClipboardManager.hasPrimaryClip()) {
        	Log.w(TAG, "clipboard doesn't contain data");
            return "";
        }
        if (!ClipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
        	Log.w(TAG, "the clipboard has data but it is not plain text");
            return "";
        }

        // Only the first item is read. getText() is null for items that hold an intent or URI
        // instead of text.
        CharSequence text = ClipboardManager.getPrimaryClip().getItemAt(0).getText();
        if (text == null) {
        	Log.w(TAG, "the clipboard has data but it is not plain text");
            return "";
        }
        return text.toString();

    }
}
