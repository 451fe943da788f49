package com.zallarix.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String MIC = "android.permission.RECORD_AUDIO";

    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final ICallBack callback = new ICallBack() {
        public void PermissionGranted(String p) { calls.add("granted " + p); }
        public void PermissionDenied(String p) { calls.add("denied " + p); }
        public void PermissionDeniedAndDotAsk(String p) { calls.add("never " + p); }
    };

    /** Answers the permission dialog that the request opened, as the user would. */
    private void answer(int... results) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedRequestReachesCallbackAndCheck() {
        assertFalse(PermissionManager.CheckPermission(CAMERA));
        PermissionManager.RequestPermission(new String[] {CAMERA}, callback);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("granted " + CAMERA), calls);
        assertTrue(PermissionManager.CheckPermission(CAMERA));
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void denialIsReportedByWhetherTheRationaleShows() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        assertTrue(PermissionManager.HaveRefusedRequest(MIC));
        PermissionManager.RequestPermission(new String[] {MIC, CAMERA}, callback);
        answer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("denied " + MIC, "never " + CAMERA), calls);
    }
}
