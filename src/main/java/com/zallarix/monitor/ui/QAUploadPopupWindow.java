/*
 * Collects test-run details in a full-screen form and, after a confirmation dialog, packs them
 * into a QAUploadDataInfo for QAUploaderProxy.upload. The constructor inflates the layout, binds
 * the views, prefills device and version fields, and wires the upload row, the screen-capture
 * switch and the back icon. Fields are read only at confirmation time, so edits made before
 * confirming are what get sent. Showing dims the host window to 0.6 alpha and every dismissal
 * restores it, so the Context must be an Activity.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.zallarix.monitor.R;
import com.zallarix.monitor.core.object.QAUploadDataInfo;
import com.zallarix.monitor.core.util.DeviceUtils;
import com.zallarix.monitor.uploadlog.QAUploaderProxy;
import com.zallarix.monitor.uploadlog.screencapture.ScreenCaptureUtil;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

public class QAUploadPopupWindow {
    public interface ButtonClickListener {
        void onShowMonitorViewClick();
        void onStartQAMonitorClick();
        void onCancelButtonClickListener();
    }

    /**
     * Must be an Activity: the dim, restore and show steps all cast it.
     */
    private Context mContext;
    private ButtonClickListener buttonClickListener;

    private View contentView;
    private PopupWindow mPopWindow;
    private EditText sceneEt;
    private EditText groupKeyEt;
    private EditText testTagEt;
    private EditText appNameEt;
    private EditText serialEt;
    private EditText deviceInfoEt;
    private EditText appVersionEt;
    private EditText engineVersionEt;
    private EditText packageVersionEt;
    private EditText scriptVersionEt;
    private Switch isCompetingSw;
    private Switch isScreenCaptureSw;
    private RelativeLayout uploadToQARl;
    private RelativeLayout blockOneSecRl;
    private ImageView backIv;


    public QAUploadPopupWindow(Context context) {
        mContext = context;

        contentView = LayoutInflater.from(context).inflate(
                R.layout.apm_sdk_qa_upload_args_pop, null);

        // Fills the screen both ways, so the form covers the activity instead of sitting at one
        // edge.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });

        // Must run before the prefill and listener wiring below, which dereference the fields it
        // sets.
        initViews(contentView);

        serialEt.setText(DeviceUtils.getSerialNum(mContext));
        // Joins the ROM name and Android release with a dash; for example a ROM named X on release
        // 13 gives X-13.
        deviceInfoEt.setText(DeviceUtils.getRom() + "-" + Build.VERSION.RELEASE);
        // Copied from static fields in BuglyConfig at construction time; later changes to them do
        // not reach an already built form.
        engineVersionEt.setText(BuglyConfig.sEngineVer);
        scriptVersionEt.setText(BuglyConfig.sScriptVer);
        appVersionEt.setText(DeviceUtils.getAppVersionName(mContext));
        appNameEt.setText(DeviceUtils.getApplicationName(mContext));

        uploadToQARl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is uploaded until the user confirms; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(mContext).setMessage("开始上传数据到QA？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the form first restores the window alpha; the EditText
                                // views keep their text after dismissal, so reading them
                                // afterwards still works.
                                dismiss();

                                // Every value is trimmed, so a blank or whitespace-only field is
                                // sent as an empty string rather than null.
                                String scene = sceneEt.getText().toString().trim();
                                String groupKey = groupKeyEt.getText().toString().trim();
                                String testTag = testTagEt.getText().toString().trim();
                                String appName = appNameEt.getText().toString().trim();
                                String serial = serialEt.getText().toString().trim();
                                String deviceInfo = deviceInfoEt.getText().toString().trim();
                                String appVersion = appVersionEt.getText().toString().trim();
                                String engineVersion = engineVersionEt.getText().toString().trim();
                                boolean isCompeting = isCompetingSw.isChecked();
                                String packageVersion = packageVersionEt.getText().toString().trim();
                                String scriptVersion = scriptVersionEt.getText().toString().trim();

                                // Arguments follow the QAUploadDataInfo constructor order, with
                                // the competing flag between engine version and package version.
                                QAUploaderProxy.upload(new QAUploadDataInfo(
                                        scene, groupKey, testTag, appName, serial,
                                        deviceInfo, appVersion, engineVersion, isCompeting,
                                        packageVersion, scriptVersion));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show().show();
            }
        });

        // The switch is set before its listener is attached, so this initial sync does not write
        // the value back through setOpenScreenCapture.
        isScreenCaptureSw.setChecked(ScreenCaptureUtil.isOpenScreenCapture());
        isScreenCaptureSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle changes the screen-capture setting at once, without waiting for the
                // upload confirmation.
                ScreenCaptureUtil.setOpenScreenCapture(isChecked);
            }
        });

        blockOneSecRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the form without uploading; the typed values stay in the views for the
                // next show of this instance.
                dismiss();
            }
        });

    }

    /**
     * Binds every form view by id; the script-version field uses the id scriptVersion.
     */
    private void initViews(View v) {
        backIv = (ImageView) v.findViewById(R.id.backIv);
        sceneEt = (EditText) v.findViewById(R.id.sceneEt);
        groupKeyEt = (EditText) v.findViewById(R.id.groupKeyEt);
        testTagEt = (EditText) v.findViewById(R.id.testTagEt);
        appNameEt = (EditText) v.findViewById(R.id.appNameEt);
        serialEt = (EditText) v.findViewById(R.id.serialEt);
        deviceInfoEt = (EditText) v.findViewById(R.id.deviceInfoEt);
        appVersionEt = (EditText) v.findViewById(R.id.appVersionEt);
        engineVersionEt = (EditText) v.findViewById(R.id.engineVersionEt);
        packageVersionEt = (EditText) v.findViewById(R.id.packageVersionEt);
        scriptVersionEt = (EditText) v.findViewById(R.id.scriptVersion);
        isCompetingSw = (Switch) v.findViewById(R.id.isCompetingSwitch);
        isScreenCaptureSw = (Switch) v.findViewById(R.id.isScreenCaptureSwitch);
        uploadToQARl = (RelativeLayout) v.findViewById(R.id.uploadToQARl);
        blockOneSecRl = (RelativeLayout) v.findViewById(R.id.blockOneSecRl);
    }

    private void setShowBackground() {
        // Same 0.6 dim as the menu popup; the dismiss listener resets it to 1.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.6f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * v is a layout resource id, no longer used: the form shows over the activity's window. The dim is
     * applied first and is cleared again by the dismiss listener.
     */
    public void showAtLocation(int v, int gravity, int x, int y) {
        setShowBackground();

        // Anchored on the activity's decor view, so gravity and offsets apply to the whole window.
        mPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), gravity, x, y);
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void dismiss() {
        // Does nothing when the form is already hidden.
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

}
