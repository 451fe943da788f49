/*
 * Static bridge between Unity and the auth API. InitZMAuthSdk must run first, because the other
 * methods use the API object and the values it stores. LoginZM sends an auth request whose payload
 * is JSON with gate and devicecode. The answer comes back through LoginZMResult, which
 * ZMEntryActivity calls, and goes to the Unity object ZMAuthSdkPlugin's LoginResult method as JSON
 * holding the result code and credentials.
 */
package com.zallarix.zmauthsdk;

import com.zallarix.zm.authsdk.constants.Build;
import com.zallarix.zm.authsdk.modelbase.BaseResp;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.zallarix.zm.authsdk.openapi.IZMAPI;
import com.zallarix.zm.authsdk.openapi.ZMAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMAuthSdk {

	private static IZMAPI api;
	private static int GameId;
	private static String gate;
	/**
	 * Public because ZMEntryActivity reads it when creating its own API instance.
	 */
	public static int ChanelId;
	private static String deviceId;
	public static void InitZMAuthSdk(int gameId,String gatep,String deviceCode, int channelDefine) {
			GameId=gameId;
		 gate=gatep;
		deviceId=deviceCode;
		ChanelId=channelDefine;
		// Binds the API to the Unity activity that is current at init time.
		api = ZMAPIFactory.createZMAPI(UnityPlayer.currentActivity, gameId, channelDefine);
	}

	public static boolean IsZMAppInstalled() {

		return api.isZMAppInstalled();

	}

	public static boolean IsZMAppSupported()
	{
		return api.isZMAppSupportAPI();
	}
	
	public static boolean IsInterfaceZMAppSupported() {
		int appVersion=api.getZMAppSDKAPI();
		// The installed app's API level must reach the minimum version that supports auth.
		return appVersion>=Build.SDK_INT_AUTH_MIN_VERSION ;
	}
	public static void LoginZM()
	{
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("gate",gate);
            jsonObject2.put("devicecode", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put threw, the JSON still goes out, missing the fields that were not added.
        String req=jsonObject2.toString();
        SendAuth.Req req1 = new SendAuth.Req(req);
        api.sendReq(req1);
	}
	public static int GetGameId()
	{
		return GameId;
	}
    public static void LoginZMResult(BaseResp resp)
    {
        // type 1: auth response
        if (resp.getType() == 1) {
            // Empty defaults mean a failed login still reports its errCode, with blank credential
            // fields.
            String account="";
            String pw="";
            String openid="";
            // Assumes every type 1 response is a SendAuth.Resp, or the cast throws.
            final SendAuth.Resp authResp = (SendAuth.Resp) resp;


            if (authResp.errCode == 0) {
                account=authResp.deviceAccount;
                pw=authResp.devicePassword;
                openid=authResp.deviceAccountId;

            }
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("resultType", authResp.errCode);
                jsonObject2.put("mobileUser", account);
                jsonObject2.put("mobilePassword", pw);
                jsonObject2.put("zmUser", openid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UnityPlayer.UnitySendMessage("ZMAuthSdkPlugin", "LoginResult", jsonObject2.toString());
        }
    }
}
