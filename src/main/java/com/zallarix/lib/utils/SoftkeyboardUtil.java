/*
 * Shows or hides the soft keyboard for a view, either at once through InputMethodManager or after
 * a delay on a one-shot Timer. The delayed calls build a MyTimerTask that holds its own Timer and
 * a weak reference to the EditText. When the task fires, it cancels that Timer and acts only if
 * the view is still reachable. The focus helpers toggle both focusable flags along with the focus
 * itself.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 软键盘辅助类 
 */
public class SoftkeyboardUtil {
	
	public static void requestFocus(View v)
	{
		if (v!=null)
		{
			v.setFocusable(true);
			// Focusable in touch mode as well, so requestFocus takes effect while the device is in
			// touch mode.
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
	}
	
	public static void clearFocus(View v)
	{
		if (v!=null)
		{
			v.setFocusable(false);
			v.setFocusableInTouchMode(false);
			v.clearFocus();
		}
	}
	
	/**
	 * 显示输入框
	 * @param editText  输入框
	 */
	public static void showInputSoft(EditText editText){
		// Delays default to 400 ms.
		showInputSoft(400, editText);
	}

	public static void hideInputSoft(EditText editText) {
		hideInputSoft(400, editText);
	}
	
	public static void showInputSoft(long delayTime, EditText editText){
		if (editText == null) {
			return ;
		}

		// A fresh Timer for each call, so each request gets its own thread and none cancels
		// another.
		Timer timer = new Timer();
		TimerTask timerTask = new MyTimerTask(timer, editText, true);
		timer.schedule(timerTask, delayTime);
	}

	public static void hideInputSoft(long delayTime, EditText editText) {
		if (editText == null) {
			return ;
		}
		
		Timer timer = new Timer();
		TimerTask timerTask = new MyTimerTask(timer, editText, false);
		timer.schedule(timerTask, delayTime);
	}
	
	
	private static class MyTimerTask extends TimerTask {

		private WeakReference<View> weakReference;
		private boolean showSoftkeyboader;
		private Timer timer;
		
		public MyTimerTask(Timer timer, View editText, boolean showSoftkeyboader) {
			this.timer = timer;
			// Weak, so a pending task does not keep the view and its window alive.
			this.weakReference = new WeakReference<View>(editText);
			this.showSoftkeyboader = showSoftkeyboader;
		}

		@Override
		public void run() {
			// Cancelling here ends the Timer's thread once this single task has run.
			timer.cancel();
			// Both callers pass an EditText, so this cast holds.
			EditText editText = (EditText)weakReference.get();
			if (editText == null){
				return ;
			}

			handleSoftkeyboader(showSoftkeyboader, editText);
		}

		private void handleSoftkeyboader(boolean showSoftkeyboader, EditText editText){
			InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (showSoftkeyboader ){
				inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}else{
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}
	
	public static void hideInputSoft2(View editText) {
		if (editText == null) {
			return ;
		}
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	

	public static void showInputSoft2(View editText){
		if (editText == null) {
			return ;
		}
		
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
}
