/*
 * A fragment with no view that requests a set of runtime permissions, reports each outcome to an
 * ICallBack, and then removes itself. The permissions and request code arrive through the
 * arguments bundle. The activity and callback come through the two-argument constructor.
 */
package com.zallarix.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionFragment extends Fragment {

	private final Activity currentActivity;
	private int RequestCode = 0;
	private final ICallBack RequestCallback;

	public PermissionFragment() {
		super();
		this.currentActivity = null;
		this.RequestCallback = null;
	}

	public PermissionFragment(Activity currentActivity, ICallBack callback) {
		super();

		this.RequestCallback = callback;
		this.currentActivity = currentActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no callback there is nowhere to deliver results, so an instance built with the
		// no-argument constructor only removes itself.
		if (null == RequestCallback) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(this);
			ft.commit();
		} else {
			String[] permissions_rn = getArguments().getStringArray("permissions");
			RequestCode = getArguments().getInt("requestCode");
			requestPermissions(permissions_rn, RequestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
		// When the permissions and grantResults arrays differ in length, entries are read only up
		// to the shorter one.
		if (request == RequestCode) {
			for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // 允许某项权限
					RequestCallback.PermissionGranted(permissions[i]);
				} else { // 禁止某项权限

					// A denial is reported as "do not ask" when the rationale flag is false right
					// after the request, which means further prompts are blocked. With no activity
					// it is reported as a plain denial.
					if (null != currentActivity && !currentActivity.shouldShowRequestPermissionRationale(permissions[i])) { // 点了不在询问
						RequestCallback.PermissionDeniedAndDotAsk(permissions[i]);
					} else {
						RequestCallback.PermissionDenied(permissions[i]);
					}
				}
			}

			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(this);
			ft.commit();
		}
	}

}
