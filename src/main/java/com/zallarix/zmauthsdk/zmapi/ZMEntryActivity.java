/*
 * Activity that receives responses from the auth app. It creates its own API from the game id and
 * channel held in ZMAuthSdk statics, which stay 0 unless InitZMAuthSdk ran in this process, and
 * lets handleIntent dispatch the launching intent to onResp or onReq. Type 1 responses go to
 * ZMAuthSdk.LoginZMResult, and the activity finishes after any response.
 */
package com.zallarix.zmauthsdk.zmapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.zm.authsdk.modelbase.BaseReq;
import com.zallarix.zm.authsdk.modelbase.BaseResp;
import com.zallarix.zm.authsdk.openapi.IZMAPI;
import com.zallarix.zm.authsdk.openapi.IZMAPIEventHandler;
import com.zallarix.zm.authsdk.openapi.ZMAPIFactory;
import com.zallarix.zmauthsdk.ZMAuthSdk;

public class ZMEntryActivity extends Activity implements IZMAPIEventHandler{
	private IZMAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("zmauthsdk", "~~~~~~~~~~~~~on create");

		super.onCreate(savedInstanceState);


		api = ZMAPIFactory.createZMAPI(this,ZMAuthSdk.GetGameId(),ZMAuthSdk.ChanelId);

		api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Log.d("zmauthsdk", "~~~~~~~~~~~~~on newintent");

		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the new one instead of the intent that
		// first created the activity.
		setIntent(intent);
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("zmauthsdk", "~~~~~~~~~~~~~on resp"+resp.getType());

		// type 1: auth response
		if (resp.getType() == 1) {
			ZMAuthSdk.LoginZMResult(resp);
		}
		// Finishes for every response type, not only auth, so the activity closes once a response
		// is handled.
		finish();

	}

	@Override
	public void onReq(BaseReq req) {
	}
}
