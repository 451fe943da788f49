/*
 * Asks another app's data-provider activity for a fixed set of account values, then forwards the
 * answers to Unity as one JSON message and closes itself. onCreate keeps the requestId from the
 * launching intent, and RequestData starts the provider for a result. onActivityResult then builds
 * the reply tagged with that id.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.accountkit.AKDeviceInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CCEntryActivity extends Activity {

	String requestId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		requestId = intent.getStringExtra("requestId");
		RequestData();
	}

	private void RequestData()
	{
		try {
			// An explicit component, so only that app's activity is started. A failure to start is
			// silently ignored, and this activity then stays open with no reply sent.
			ComponentName name = new ComponentName(
					"com.norraVik",
					"com.norraVik.ccapi.CCDataProvideActivity");

			Intent intent = new Intent();
			intent.setComponent(name);
			intent.setAction(Intent.ACTION_MAIN);

			ArrayList<String> list = new ArrayList<String>();
			list.add("check_zallarix_account");
			list.add("check_zallarix_login_time");
			list.add("dytestaccount");
			list.add("dytestaccount_v2");
			list.add("dyzmaccount");

			intent.putExtra("extra_keys", list);

			// Neither requestCode 100 nor resultCode is checked on return, so a reply is always
			// sent. When no data comes back, every value is empty.
			startActivityForResult(intent, 100);
		} catch (Exception e) {
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String check_zallarix_account = "";
		String check_zallarix_login_time = "";
		String dytestaccount = "";
		String dytestaccount_v2 = "";
		String dyzmaccount = "";
		if (data != null) {
			check_zallarix_account = AKDeviceInfo.getDesDecString(data.getStringExtra("check_zallarix_account"));
			check_zallarix_login_time = AKDeviceInfo.getDesDecString(data.getStringExtra("check_zallarix_login_time"));
			dytestaccount = AKDeviceInfo.getDesDecString(data.getStringExtra("dytestaccount"));
			dytestaccount_v2 = AKDeviceInfo.getDesDecString(data.getStringExtra("dytestaccount_v2"));
			dyzmaccount = AKDeviceInfo.getDesDecString(data.getStringExtra("dyzmaccount"));
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// callback_id lets the Unity side match this reply to its request; NotNullString turns
			// missing values into empty strings.
			jsonObject.put("callback_id", NotNullString(requestId));
			jsonObject.put("check_zallarix_account", NotNullString(check_zallarix_account));
			jsonObject.put("check_zallarix_login_time", NotNullString(check_zallarix_login_time));
			jsonObject.put("dytestaccount", NotNullString(dytestaccount));
			jsonObject.put("dytestaccount_v2", NotNullString(dytestaccount_v2));
			jsonObject.put("dyzmaccount", NotNullString(dyzmaccount));
		} catch (JSONException e) {
		}
		
		// Delivered to the OnAndroidCallback method of the Unity object named
		// IMCheckerAndroidCallback.
		UnityPlayer.UnitySendMessage("IMCheckerAndroidCallback", "OnAndroidCallback", jsonObject.toString());
  
		finish();
	}
	
	String NotNullString(String string)
	{
		if (string == null) {
			return "";
		}else {
			return string;
		}
	}
}
