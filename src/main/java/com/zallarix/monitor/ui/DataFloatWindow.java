/*
 * A draggable floating overlay added to the host activity's window. It shows CPU, network, memory,
 * SM and a low-SM count, plus a button for QA data collection. onCreate(Activity) builds the two
 * popups at once and posts onCreate(Context) to the main looper. That method inflates the view,
 * adds it to the window, binds the views and registers a RealTimeClient refresh callback. Touches
 * on the main area drag the window, and a touch that does not pass the movement threshold counts
 * as a tap that opens the detail view. isStartQADataCollect and isShowAllViewState hold the shared
 * state; the button color and the popup state follow them.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.monitor.R;
import com.zallarix.monitor.adb.BackgroundExecutor;
import com.zallarix.monitor.adb.CmdTools;
import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.util.DeviceUtils;
import com.zallarix.monitor.core.util.ResourceUtil;
import com.zallarix.monitor.uploadlog.QAUploaderProxy;

public class DataFloatWindow {
    /**
     * Returned by checkScreenOrientation; only SCREEN_VERTICAL makes the touch handler subtract
     * the status-bar height.
     */
    private final int SCREEN_HORIZONTALLY = 0;

    private final int SCREEN_VERTICAL = 1;

    private float mTouchStartX;// 触摸点在悬浮栏的位置坐标
    private float mTouchStartY;
    private float x;// 触摸点在屏幕的位置坐标
    private float y;
    private float StartX;// 触摸开始点在屏幕的位置坐标
    private float StartY;

    private WindowManager mWm = null;

    /**
     * Its x and y are rewritten during each drag and pushed back with updateViewLayout.
     */
    private WindowManager.LayoutParams mWmParams = null;

    private TextView tv_float_cpu, tv_float_mem, tv_sm, tv_float_sm, tv_float_net;
    private Context mContext = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    public View sFloatDataView;
    private Activity mAct;
    /**
     * Mirrors mLlAllView's visibility and is passed to qaPop.setState so the popup can show the
     * current choice.
     */
    private boolean isShowAllViewState = true; // 默认显示
    /**
     * Set by updateViewPosition once the move threshold is passed; read on ACTION_UP to tell a tap
     * from a drag.
     */
    private boolean isMoved;

    private boolean isStartQADataCollect = false; //是否正在采集qa数据

    private View mLlAllView;
    private SMLightView mExpandBtn;//停止采集按钮

    private QAMonitorChoicePopupWindow qaPop = null;
    private QAUploadPopupWindow qaUploadPop = null;

    /**
     * Public flag; in this class it is only ever set to false, in onDestroy.
     */
    public boolean isShowingFloatView = false;

    public DataFloatWindow() {
    }

    public void onCreate(final Activity activity) {
        // The view setup runs later on the main thread, while the popups below are built right
        // away, so they exist before the float view does.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The view is inflated with the application context, while the window manager
                // comes from APMController's activity in createView.
                onCreate(activity.getApplicationContext());
            }
        });
        mAct = activity;
        qaUploadPop = new QAUploadPopupWindow(activity);
        qaPop = new QAMonitorChoicePopupWindow(activity);
        qaPop.setButtonClickListener(new QAMonitorChoicePopupWindow.ButtonClickListener() {
            @Override
            public void onShowMonitorViewClick() {
                // Each press flips between GONE and VISIBLE and keeps isShowAllViewState in step.
                if (isShowAllViewState) {
                    mLlAllView.setVisibility(View.GONE);
                    isShowAllViewState = false;
                } else {
                    mLlAllView.setVisibility(View.VISIBLE);
                    isShowAllViewState = true;
                }
            }

            @Override
            public void onStartQAMonitorClick() {
                startQAMonitor();
            }

            @Override
            public void onAdbConnect() {
                adbConnect();
            }

            @Override
            public void onCancelButtonClickListener() {

            }
        });

    }

    /**
     * Order matters: createView adds the inflated view to the window, then initView binds the text
     * views before addDataChangeCallBack can post updates to them.
     */
    public void onCreate(Context context) {
        mContext = context;
        int layoutSDKFloatBasedata = ResourceUtil.getLayoutId(mContext, "apm_sdk_float_basedata");
        // Inflated with no parent, so size and position come from the window parameters set in
        // createView.
        sFloatDataView = LayoutInflater.from(mContext).inflate(layoutSDKFloatBasedata, null);
        createView();
        initView();
        addDataChangeCallBack();
    }

    private void initView() {

        tv_float_cpu = (TextView) sFloatDataView.findViewById(ResourceUtil.getId(mContext, "tv_lost_10"));
        tv_float_mem = (TextView) sFloatDataView.findViewById(ResourceUtil.getId(mContext, "tv_lost_20"));
        tv_sm = (TextView) sFloatDataView.findViewById(ResourceUtil.getId(mContext, "tv_basedata_sm"));
        tv_float_sm = (TextView) sFloatDataView.findViewById(ResourceUtil.getId(mContext, "tv_float_sm"));
        tv_float_net = (TextView) sFloatDataView.findViewById(ResourceUtil.getId(mContext, "tv_floatview_net"));
        mExpandBtn = (SMLightView) sFloatDataView.findViewById(ResourceUtil.getId(mContext, "expand_btn"));
        mLlAllView = sFloatDataView.findViewById(ResourceUtil.getId(mContext, "ll_all"));

        mLlAllView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                // In portrait the status-bar height is subtracted from the raw screen y. For
                // example, rawY 500 with a 60-pixel bar gives y 440.
                if (SCREEN_VERTICAL == checkScreenOrientation()) {
                    y = event.getRawY() - DeviceUtils.getStatusBarHeight(mContext);
                } else {
                    y = event.getRawY();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        StartX = x;
                        StartY = y;
                        // Offset of the finger inside the view. Subtracting it later keeps the
                        // same point of the overlay under the finger while dragging.
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        isMoved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:

                        // A last position update on release, then the finger offsets are reset.
                        updateViewPosition();
                        mTouchStartX = mTouchStartY = 0;
                        // 考虑手机抖动
                        if (!isMoved) {
                            isMoved = false;
                            RealTimeClient.turnToDetail();
                            if (qaPop != null) {
                                qaPop.dismiss();
                            }
                            if (qaUploadPop != null) {
                                qaUploadPop.dismiss();
                            }
                        }
                        break;
                }
                // Returning true consumes every event, so this view goes on receiving the MOVE and
                // UP events of the gesture.
                return true;
            }
        });
        // A short press opens the upload popup and closes the choice popup, so only one is shown.
        mExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qaUploadPop.showAtLocation(R.layout.apm_sdk_menu_fragment, Gravity.NO_GRAVITY, 0, 0);
                if (qaPop != null) {
                    qaPop.dismiss();
                }
            }
        });
        mExpandBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press even without a popup, so the click
                // handler does not also fire.
                if (qaPop == null) {
                    return true;
                }
                qaPop.setState(isShowAllViewState, isStartQADataCollect);
                qaPop.showAtLocation(R.layout.apm_sdk_menu_fragment, Gravity.BOTTOM, 0, 0);
                if (qaUploadPop != null) {
                    qaUploadPop.dismiss();
                }
                return true;
            }
        });
        // Starts red, the color that means no QA collection is running.
        mExpandBtn.drawRed();

    }

    /**
     * Acts as a toggle. If collection is running, it stops it and turns the button red. Otherwise
     * it checks QA support, warns about an earlier record that was not uploaded, and then starts
     * collecting with a green button.
     */
    public void startQAMonitor() {
        if (isStartQADataCollect) {
            RealTimeClient.getInstance().setCollectQAData(false);
            mExpandBtn.drawRed();
            isStartQADataCollect = false;
            return;
        }
        //1、判断当前是否支持QA数据采集
        if (!APMController.isSupportQA()) {
            // The toast is posted to the main-looper handler, so it is shown on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mAct, "当前不支持上传数据到QA，请先进行相关初始化工作", Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        //2、如果上次记录未上传，提示
        if (QAUploaderProxy.uploadDataTest != null && QAUploaderProxy.uploadDataTest.size() > 2) {
            if (qaPop != null) {
                qaPop.dismiss();
            }
            AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(mAct);
            normalDialog.setMessage("开始记录会删除上一次记录，建议先进行上传，是否继续开始记录？");
            normalDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming discards the old data and starts collecting. Cancelling
                            // leaves collection off and the button unchanged.
                            QAUploaderProxy.uploadDataTest.clear();
                            RealTimeClient.getInstance().setCollectQAData(true);
                            mExpandBtn.drawGreen();
                            isStartQADataCollect = true;
                        }
                    });
            normalDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //用户取消操作直接dismiss
                        }
                    });
            // 显示
            normalDialog.show().show();
            return;
        }

        //3、正常开始记录数据
        if (QAUploaderProxy.uploadDataTest != null) {
            QAUploaderProxy.uploadDataTest.clear();
        }
        RealTimeClient.getInstance().setCollectQAData(true);
        mExpandBtn.drawGreen();
        isStartQADataCollect = true;
    }

    private void adbConnect() {
        // The connection attempt runs on BackgroundExecutor, off the UI thread. The result toast
        // goes back through runOnUiThread on the controller's activity.
        if (!CmdTools.isInitialized()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isConnect = CmdTools.generateConnection();
                    APMController.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isConnect) {
                                Toast.makeText(APMController.getActivity(), "ADB连接成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(APMController.getActivity(), "ADB连接失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(APMController.getActivity(), "ADB已连接!", Toast.LENGTH_SHORT).show();
        }
    }

    private void createView() {
        mWm = APMController.getActivity().getWindowManager();
        mWmParams = new WindowManager.LayoutParams();
        // An application-type window is attached to the activity and needs no overlay permission.
        // FLAG_NOT_FOCUSABLE leaves key input with the activity underneath.
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParams.flags = mWmParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain offsets from the top-left corner, which is how
        // updateViewPosition sets them.
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.x = 0;
        mWmParams.y = 0;
        mWmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWmParams.format = PixelFormat.RGBA_8888;
        // If adding the view fails, the failure is only logged; the removeView in onDestroy is
        // wrapped in its own try block.
        try {
            mWm.addView(sFloatDataView, mWmParams);
        } catch (Exception e) {
            Log.d("DataFloatWindow", "window add view fail =" + e.getMessage());
        }
    }

    public void onDestroy() {
        try {
            // Cleared before removeView, so the flag reads false even if removal throws.
            isShowingFloatView = false;
            mWm.removeView(sFloatDataView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDataChangeCallBack() {
        RealTimeClient.addCallBack(new GTRAnalysisCallback() {
            @Override
            public void refreshNormalInfo(GTRAnalysisResult gtrAnalysisResult) {
                super.refreshNormalInfo(gtrAnalysisResult);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_float_cpu.setText("cpu:" + RealTimeClient.getGtrAnalysisResult().nowCPU + "%");
                        tv_float_net.setText("Net:" + Formatter.formatFileSize(mContext, RealTimeClient.getGtrAnalysisResult().nowFlow));
                        tv_float_mem.setText("内存:" + RealTimeClient.getGtrAnalysisResult().nowMemory + "MB");

                    }
                });
            }

            @Override
            public void refreshSMInfo(GTRAnalysisResult gtrAnalysisResult) {
                super.refreshSMInfo(gtrAnalysisResult);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Thresholds: 45 or more draws green, 25 to 44 yellow, below 25 red, so 30
                        // gives yellow. The colors change only when QA is not supported, because
                        // with QA the button's color shows the collection state instead.
                        int curSm = FpsSampler.getInstance().getCurSm();
                        tv_sm.setText("nowSM（实时fps)" + curSm);
                        //悬浮窗SM部分颜色改变
                        if (curSm >= 45) {
                            if (!APMController.isSupportQA()) {
                                mExpandBtn.drawGreen();
                            }
                        } else if (25 <= curSm && curSm < 45) {
                            if (!APMController.isSupportQA()) {
                                mExpandBtn.drawYellow();
                            }
                        } else if (curSm < 25) {
                            if (!APMController.isSupportQA()) {
                                mExpandBtn.drawRed();
                            }
                        }
                    }
                });
            }

            @Override
            public void refreshBlockInfo(GTRAnalysisResult gtrAnalysisResult) {
                super.refreshBlockInfo(gtrAnalysisResult);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the lowSMNum count from RealTimeClient's shared result.
                        tv_float_sm.setText("低流畅值次数:" + RealTimeClient.getGtrAnalysisResult().lowSMNum);
                    }
                });
            }
        });
    }

    /**
     * mExpandBtn is bound only after the posted onCreate(Context) runs, so it can still be null
     * here.
     */
    public void drawRed() {
        if (mExpandBtn != null) {
            mExpandBtn.drawRed();
        }
    }

    private void turnToDetail() {
    }

    private void updateViewPosition() {
        // Moves only beyond 10 pixels on either axis. For example, a start at (100,200) and a
        // current point at (105,215) gives dy 15, so the window moves to x = 105 minus the finger
        // offset.
        if (Math.abs(x - StartX) > 10 || Math.abs(y - StartY) > 10) {
            mWmParams.x = (int) (x - mTouchStartX);
            mWmParams.y = (int) (y - mTouchStartY);
            isMoved = true;
            mWm.updateViewLayout(sFloatDataView, mWmParams);
        }
    }

    private int checkScreenOrientation() {
        // Equal width and height count as vertical.
        if (DeviceUtils.getDevWidth() > DeviceUtils.getDevHeight()) {
            return SCREEN_HORIZONTALLY;
        } else {
            return SCREEN_VERTICAL;
        }
    }

    public boolean isStartQADataCollect() {
        return isStartQADataCollect;
    }
}
