/*
 * Runs Google Sign-In for a Unity game through a short-lived activity with no UI of its own.
 * signIn starts the activity with the client ID as an extra. onCreate asks the Identity API for a
 * sign-in intent and launches it. The result comes back through onActivityResult, and each path
 * ends in sendLoginResult. That method sends a JSON status and ID token to a Unity game object and
 * finishes the activity.
 */
package com.zallarix.googlesignin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GoogleSignInActivity extends Activity {

    private static final String TAG = "Google Sign In";
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;

    private static final String extra_data_client_id = "client_id";
    /**
     * A null activity makes this a silent no-op, and a null client ID is passed on as an empty
     * string, so the extra is always present.
     */
    public static void signIn(Activity activity, String clientId) {
        if (activity == null)
            return;

        clientId = (clientId == null ? "" : clientId);

        Log.d(TAG, "try sign in with google");

        Intent intent = new Intent(activity, GoogleSignInActivity.class);
        intent.putExtra(extra_data_client_id, clientId);
        activity.startActivity(intent);

    }

    /**
     * Surrounding whitespace is trimmed before the suffix check; a mismatch is logged and yields
     * false.
     */
    private static boolean validateClientId(String clientId)
    {
        clientId = clientId.trim();
        if (!clientId.endsWith(".apps.googleusercontent.com"))
        {
            Log.e(TAG, "Invalid server client ID in strings.xml, must end with " +
                    ".apps.googleusercontent.com");
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String clientId = getIntent().getStringExtra(extra_data_client_id);

        GetSignInIntentRequest signInIntentRequest = GetSignInIntentRequest.builder()
                .setServerClientId(clientId)
                .build();

        // The intent request is asynchronous. On success the intent sender is launched with
        // REQUEST_CODE_GOOGLE_SIGN_IN, so its outcome arrives in onActivityResult.
        Identity.getSignInClient(GoogleSignInActivity.this)
                .getSignInIntent(signInIntentRequest)
                .addOnSuccessListener(
                        result -> {
                            try {
                                startIntentSenderForResult(
                                        result.getIntentSender(), REQUEST_CODE_GOOGLE_SIGN_IN, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e(TAG, "Google Sign-in failed", e);
                                // If the intent cannot be launched, Unity gets INTERNAL_ERROR with
                                // an empty token, and the activity closes.
                                sendLoginResult(CommonStatusCodes.INTERNAL_ERROR, "");
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            Log.e(TAG, "Google Sign-in failed", e);
                            // An ApiException's own status code is forwarded; any other failure is
                            // reported as INTERNAL_ERROR.
                            sendLoginResult(e instanceof ApiException ? ((ApiException) e).getStatusCode()
                                    : CommonStatusCodes.INTERNAL_ERROR, "");
                        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_SIGN_IN:
            {
                String idToken = "";
                // 0 matches CommonStatusCodes.SUCCESS. On an ApiException this is replaced with
                // its status code and the token stays "".
                int resultCodeFromOnSignInResult = 0;
                try {
                    SignInCredential googleCredential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
                    idToken = googleCredential.getGoogleIdToken();
                } catch (ApiException e) {
                    // Handle Google Sign-In failure: keep the status code to return it
                    resultCodeFromOnSignInResult = e.getStatusCode();
                }

                sendLoginResult(resultCodeFromOnSignInResult, idToken);
                // The return skips the finish() below, since sendLoginResult already finishes;
                // other request codes fall through and just close the activity.
                return;
            }
        }


        finish();
    }

    /** Answers Unity and closes this activity, which has no UI of its own. */
    private void sendLoginResult(int resultCode, String idToken) {
        // The message looks like {"ResultCode":0,"IdToken":"..."}; if a put throws, the error is
        // printed and the message still goes out with whatever fields were set.
        JSONObject data_object = new JSONObject();
        try {
            data_object.put("ResultCode", resultCode);
            data_object.put("IdToken", idToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("GoogleSignIn_GameObject", "LoginResult", data_object.toString());
        finish();
    }

}
