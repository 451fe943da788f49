/*
 * Drives Android runtime permission checks for an Activity and reports the outcome through an
 * IPermissionCallback. checkPermissions finds the permissions not yet granted and reports allow at
 * once if there are none. Otherwise it either asks the system, remembering the Activity and a
 * random request code, or shows a dialog that leads to the app's settings page and reports denial.
 * The host Activity must forward its onRequestPermissionsResult here for a system request to be
 * answered. A flag stored per permission group through SharedPreferenceHelper makes the first
 * request for a group go to the system prompt.
 */
package com.renletra.misc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class PermissionController {
    private static final String TAG = "Permission";
    private static final boolean DEBUG = false;

    /**
     * Code of the last system request, from 0 to 254; results carrying any other code are ignored.
     */
    private int mRequestCode = 0;
    /**
     * Non-null only while a system request is pending; cleared once its result is handled.
     */
    private Activity mAct = null;
    /**
     * Receiver for the current check; replaced by each checkPermissions call and cleared after
     * allow or denied, so a check is answered at most once with either.
     */
    private IPermissionCallback mCallback = null;

    public PermissionController() {
    }

    public void checkPermission(Activity _act, String _permission, IPermissionCallback _Callback, String _notice) {
        String permissions[] = {_permission};
        checkPermissions(_act, permissions, _Callback, _notice);
    }

    /**
     * True when nothing is denied, which includes API levels below 23, where getDeniedPermissions
     * returns null, and a null or empty array.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        String[] denied_permissions = getDeniedPermissions(context, permissions);
        if (denied_permissions != null && denied_permissions.length != 0)
            return false;
        return true;
    }

    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Below API 23, permissions are granted at install time, so null stands for none denied.
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }

        List<String> denied_permissions = new ArrayList();
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission == null)
                    continue;
                // PermissionChecker returns 0 only for granted; any other value, including an
                // app-op denial, counts as denied. Null entries are skipped above.
                if (PermissionChecker.checkSelfPermission(context, permission) != 0) {
                    denied_permissions.add(permission);
                }
            }
        }

        return denied_permissions.toArray(new String[0]);
    }

    public void checkPermissions(Activity _act, String[] _permissions, IPermissionCallback _Callback) {
        checkPermissions(_act, _permissions, _Callback, null);
    }

    public void checkPermissions(Activity _act, String[] _permissions, IPermissionCallback _Callback, String _notice) {
        // Replaces any earlier callback, so only the newest check is answered.
        mCallback = _Callback;

        CCLog.i(TAG, "PermissionController, request permissions " + Arrays.toString(_permissions));
        String[] deniedPermissions = getDeniedPermissions(_act, _permissions);
        CCLog.i(TAG, "PermissionController, deniedPermissions " + Arrays.toString(deniedPermissions));
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            CCLog.i("qrCode", "deniedPermissions is null");
            responseAsAllow();
        } else {
            // If neither test holds, the permission was requested before and the system reports no
            // rationale, which Android also reports once the user has declined further prompts, so
            // only the settings page is offered.
            if (shouldShowRequestPermissionRationale(_act, deniedPermissions)) {
                mAct = _act;
                Random random = new Random(System.currentTimeMillis());
                // nextInt(255) gives 0 to 254, well inside the 16-bit range that
                // requestPermissions accepts.
                mRequestCode = random.nextInt(255);
                CCLog.i(TAG, "PermissionController, requestPermission, code=" + mRequestCode + ": " + Arrays.toString(deniedPermissions) + ", " + shouldShowRequestPermissionRationale(_act, deniedPermissions));
                ActivityCompat.requestPermissions(_act, deniedPermissions, mRequestCode);
            } else {
                // Without caller text, the message names the denied permission groups.
                if (TextUtils.isEmpty(_notice))
                    _notice = genearateTips(deniedPermissions);

                showDialogToSetting(_act, _notice);
            }
        }
    }

    public void onRequestPermissionsResult(int _requestCode, String _permissions[], int[] grantResults) {

        // Handles the result only while a request is pending and its code matches.
        if (mAct == null)
            return;

        if (_requestCode != mRequestCode)
            return;

        CCLog.w(TAG, "PermissionController, onRequestPermissionsResult, code: " + _requestCode + ", " + Arrays.toString(_permissions) + ", ret:" + Arrays.toString(grantResults));

        // Allow needs every grantResults entry to be 0 and a fresh check of the permissions to
        // pass. An empty grantResults, as for an interrupted request, leaves the decision to that
        // fresh check, and mAct is cleared before answering, so a repeated delivery is ignored.
        boolean ret = true;
        for (int v : grantResults) {
            if (v != 0) {
                ret = false;
                break;
            }
        }

        boolean ret2 = hasPermissions(mAct, _permissions);
        mAct = null;

        if (ret == true && ret2 == true) {
            responseAsAllow();
        } else {
            responseAsDenied();
        }
    }

    private void showDialogToSetting(final Context _context, final String _text) {

        // Posting to the main looper lets this be called from any thread, because the dialog is
        // built and shown there.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage(_text);
                builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        // Opens this app's details page in system settings. NEW_TASK allows
                        // starting it from a non-Activity context, and NO_HISTORY with
                        // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the recent
                        // tasks.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + _context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        try {
                            _context.startActivity(intent);
                        } catch (ActivityNotFoundException _e) {
                            Toast.makeText(_context, "无法跳转到设置, 请手动授权", Toast.LENGTH_SHORT).show();
                        }

                        // Denial is reported right after settings are launched, without waiting
                        // for the user to return, so a grant made there is not reported through
                        // this callback.
                        responseAsDenied();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        responseAsDenied();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // The dialog cannot be dismissed by back or an outside touch, so only the two
                // buttons close it, and both report denied.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    private String genearateTips(String[] _permissions) {
        if (_permissions == null && _permissions.length < 0)
            return null;

        // The set merges permissions of the same group, so each label appears once, in an order
        // HashSet leaves undefined. A group with no case below, such as a permission name returned
        // unchanged by getPermissionGroup, adds no label. Example: CAMERA and RECORD_AUDIO yield
        // the camera and microphone labels in either order, followed by the fixed sentence.
        HashSet<String> groupList = new HashSet<String>();
        for (String p : _permissions) {
            String group = getPermissionGroup(p);
            groupList.add(group);
        }

        StringBuilder builder = new StringBuilder();
        for (String _group : groupList) {
            switch (_group) {
                case Manifest.permission_group.STORAGE:
                    builder.append("存储 ");
                    break;
                case Manifest.permission_group.LOCATION:
                    builder.append("位置 ");
                    break;
                case Manifest.permission_group.CALENDAR:
                    builder.append("日历 ");
                    break;
                case Manifest.permission_group.PHONE:
                    builder.append("电话 ");
                    break;
                case Manifest.permission_group.CAMERA:
                    builder.append("相机 ");
                    break;
                case Manifest.permission_group.SMS:
                    builder.append("短信");
                    break;
                case Manifest.permission_group.CONTACTS:
                    builder.append("通讯录 ");
                    break;
                case Manifest.permission_group.SENSORS:
                    builder.append("传感器 ");
                    break;
                case Manifest.permission_group.MICROPHONE:
                    builder.append("录音 ");
                    break;
            }
        }
        builder.append("权限申请被拒绝，请到 “应用信息 -> 权限” 中授予！");
        return builder.toString();
    }

    /**
     * Static variant with a fixed message and no callback; cancel only closes the dialog, and the
     * other button opens the details page.
     */
    public static void showDialogToSettingInLowSDK(final Context _context) {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("权限申请被拒绝，请到 “应用信息 -> 权限” 中授予！");
                builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + _context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        try {
                            _context.startActivity(intent);
                        } catch (ActivityNotFoundException _e) {
                            Toast.makeText(_context, "无法跳转到设置, 请手动授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }


    private boolean shouldShowRequestPermissionRationale(Activity _act, String _permissions[]) {

        if (_permissions == null)
            return false;

        // True if any permission needs a rationale or its group's stored flag is still false. The
        // flag test is needed because the system reports no rationale both before the first
        // request and after the user has declined further prompts. Each unseen group is marked
        // here, before any answer arrives, and the loop never stops early, so one call marks every
        // group in the array.
        boolean ret = false;

        for (String _permission : _permissions) {
            CCLog.i(TAG, "PermissionController, shouldShowRequest " + _permission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(_act, _permission));
            if (ActivityCompat.shouldShowRequestPermissionRationale(_act, _permission))
                ret = true;

            // A group never requested before is treated as needing a request
            String group = getPermissionGroup(_permission);
            if (SharedPreferenceHelper.getInstance(_act).getBoolean(group) == false) {
                CCLog.i(TAG, _permission + " is has not request before, in group " + group);

                SharedPreferenceHelper.getInstance(_act).putBoolean(group, true);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Groups whose last name part equals the suffix after a permission's last underscore, so
     * getPermissionGroup can map such permissions by name alone.
     */
    private static final String[] sPermissionGroup = {
            Manifest.permission_group.CALENDAR,
            Manifest.permission_group.CONTACTS,
            Manifest.permission_group.LOCATION,
            Manifest.permission_group.SENSORS,
            Manifest.permission_group.SMS,
            Manifest.permission_group.STORAGE,
    };

    private String getPermissionGroup(String _permission) {
        // Example: READ_CALENDAR ends in CALENDAR, the last part of the CALENDAR group name, so
        // that group is returned; WRITE_EXTERNAL_STORAGE maps to STORAGE the same way.
        int index = _permission.lastIndexOf('_');
        String simpleName = _permission.substring(index + 1);

        for (String group : sPermissionGroup) {
            int index2 = group.lastIndexOf('.');
            String simpleName2 = group.substring(index2 + 1);

            if (simpleName.equals(simpleName2))
                return group;
        }

        // A permission whose suffix matches no table entry is mapped here to an index, which the
        // second switch turns into a group; several indices give the same group, so RECEIVE_MMS
        // ends in SMS. Any other permission is returned as its own group name, which then also
        // serves as its preference key.
        index = -1;
        switch (_permission) {
            case Manifest.permission.CAMERA:
                index = 0;
                break;
            case Manifest.permission.RECORD_AUDIO:
                index = 2;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                index = 3;
                break;
            case Manifest.permission.CALL_PHONE:
                index = 4;
                break;
            case Manifest.permission.READ_CALL_LOG:
                index = 5;
                break;
            case Manifest.permission.WRITE_CALL_LOG:
                index = 6;
                break;
            case Manifest.permission.ADD_VOICEMAIL:
                index = 7;
                break;
            case Manifest.permission.USE_SIP:
                index = 8;
                break;
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                index = 9;
                break;
            case Manifest.permission.GET_ACCOUNTS:
                index = 1;
                break;
            case Manifest.permission.RECEIVE_WAP_PUSH:
                index = 10;
                break;
            case Manifest.permission.RECEIVE_MMS:
                index = 11;
                break;
            case "android.permission.READ_CELL_BROADCASTS":
                index = 12;
                break;
            default:
                return _permission;

        }

        switch (index) {
            case 0:
                return Manifest.permission_group.CAMERA;
            case 1:
                return Manifest.permission_group.CONTACTS;
            case 2:
                return Manifest.permission_group.MICROPHONE;
            case 3:
                return Manifest.permission_group.PHONE;
            case 4:
                return Manifest.permission_group.PHONE;
            case 5:
                return Manifest.permission_group.PHONE;
            case 6:
                return Manifest.permission_group.PHONE;
            case 7:
                return Manifest.permission_group.PHONE;
            case 8:
                return Manifest.permission_group.PHONE;
            case 9:
                return Manifest.permission_group.PHONE;
            case 10:
                return Manifest.permission_group.SMS;
            case 11:
                return Manifest.permission_group.SMS;
            case 12:
                return Manifest.permission_group.SMS;

        }

        return _permission;
    }

    /**
     * Forwards onWait and keeps the callback, unlike allow and denied.
     */
    private void responseAsWait() {
        if (null != mCallback)
            mCallback.onWait();
    }

    private void responseAsAllow() {
        if (null != mCallback) {
            // Clearing the callback after the call makes any later answer for the same check do
            // nothing.
            mCallback.onAllow();
            mCallback = null;
        }
    }

    private void responseAsDenied() {
        if (null != mCallback) {
            mCallback.onDenied();
            mCallback = null;
        }
    }

    /**
     * Receiver of check outcomes; onAllow or onDenied ends a check.
     */
    public interface IPermissionCallback {
        void onAllow();

        void onDenied();

        void onWait();
    }
}
