package com.zallarix.googlesignin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {

    private final Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /** Starts sign-in as the game does, and brings up the activity it asked for. */
    private GoogleSignInActivity signIn() {
        GoogleSignInActivity.signIn(game, "1234-example.apps.googleusercontent.com");
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GoogleSignInActivity.class, started).setup().get();
    }

    /** The next message to Unity; Play services may answer from their own thread, so it waits up to 5 s. */
    private static JSONObject nextLoginResult(int before) throws Exception {
        List<String[]> sent = UnityPlayer.sentMessages();
        for (int i = 0; i < 500 && sent.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            sent = UnityPlayer.sentMessages();
        }
        String[] last = sent.get(sent.size() - 1);
        assertEquals("GoogleSignIn_GameObject.LoginResult", last[0] + "." + last[1]);
        return new JSONObject(last[2]);
    }

    @Test
    public void withoutPlayServicesTheFailureReachesUnity() throws Exception {
        int before = UnityPlayer.sentMessages().size();
        GoogleSignInActivity activity = signIn();
        JSONObject result = nextLoginResult(before);
        assertNotEquals(0, result.getInt("ResultCode"));
        assertEquals("", result.getString("IdToken"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInResultGivesTheTokenOrTheStatus() throws Exception {
        int start = UnityPlayer.sentMessages().size();
        GoogleSignInActivity activity = signIn();
        nextLoginResult(start); // without Play services the sign-in intent fails first
        Constructor<SignInCredential> make = SignInCredential.class.getDeclaredConstructor(String.class,
                String.class, String.class, String.class, android.net.Uri.class, String.class, String.class,
                String.class, com.google.android.gms.fido.fido2.api.common.PublicKeyCredential.class);
        make.setAccessible(true);
        Intent signedIn = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, signedIn, "status");
        SafeParcelableSerializer.serializeToIntentExtra(make.newInstance("player@example.com", null, null,
                null, null, null, "id-token-1", null, null), signedIn, "sign_in_credential");
        int before = UnityPlayer.sentMessages().size();
        activity.onActivityResult(1, Activity.RESULT_OK, signedIn);
        assertEquals("{\"ResultCode\":0,\"IdToken\":\"id-token-1\"}", nextLoginResult(before).toString());

        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertEquals(CommonStatusCodes.CANCELED, nextLoginResult(before + 1).getInt("ResultCode"));
    }
}
