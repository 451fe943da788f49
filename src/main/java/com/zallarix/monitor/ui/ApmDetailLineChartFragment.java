/*
 * Shows a dialog with a scrolling line chart and a text summary for one metric, chosen by type:
 * CPU, memory, traffic or smoothness. The layout and its views are found by resource name through
 * ResourceUtil, and the chart view is created in code and added to the chart container. While the
 * dialog is started, a callback registered with RealTimeClient redraws it on each update. Every
 * draw is posted to the fragment's Handler and reads the latest result from
 * RealTimeClient.getGtrAnalysisResult().
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.util.ResourceUtil;

public class ApmDetailLineChartFragment extends DialogFragment {

    /**
     * Not a chart type: passed to initView(int) to mean redraw whatever type is shown.
     */
    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_CPU = 0;
    public static final int TYPE_Memory = 1;
    public static final int TYPE_Flow = 2;
    public static final int TYPE_SM = 3;

    ImageButton backImageView;
    TextView titleTextView;
    ImageButton deleteImageView;
    LinearLayout chartLinearLayout;
    ScrollLineChartView scrollLineChartView;
    TextView resultTextView;
    /**
     * The chosen metric, TYPE_CPU unless setType changes it; a value outside 0 to 3 matches no
     * case and draws nothing.
     */
    int type = TYPE_CPU;
    /**
     * Bound to the Looper of the thread that creates the fragment, so posted draws run there even
     * if RealTimeClient calls back from another thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Fragment有自己的选项菜单
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "apm_sdk_detail_line_chart"), container, false);
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = initView(view);
        return view;
    }

    private View initView(View view) {
        backImageView = (ImageButton) view.findViewById(ResourceUtil.getId(getActivity(), "image_back"));
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleTextView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "text_title"));
        deleteImageView = (ImageButton) view.findViewById(ResourceUtil.getId(getActivity(), "image_delete"));
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        chartLinearLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(getActivity(), "linear_chart"));
        // The chart takes its context from APMController.getActivity() rather than from this
        // fragment's activity.
        scrollLineChartView = new ScrollLineChartView(APMController.getActivity());
        scrollLineChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        chartLinearLayout.addView(scrollLineChartView);
        resultTextView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "text_result"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First draw, before any update arrives; TYPE_DEFAULT always passes the filter in
        // initView(int).
        initView(TYPE_DEFAULT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so updates redraw the dialog only while
        // it is started.
        RealTimeClient.addCallBack(gtrAnalysisCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        RealTimeClient.removeCallBack(gtrAnalysisCallback);
    }

    /**
     * Redraws the current type unless refreshType names a different one: with type TYPE_CPU,
     * TYPE_SM returns at once, while TYPE_DEFAULT or TYPE_CPU redraw the CPU chart.
     */
    void initView(int refreshType) {
        if (refreshType != TYPE_DEFAULT && type != refreshType) {
            return;
        }
        switch (type) {
            case TYPE_CPU:
                initCPUView();
                break;
            case TYPE_Memory:
                initMemoryView();
                break;
            case TYPE_Flow:
                initFlowView();
                break;
            case TYPE_SM:
                initSMView();
                break;
        }
    }

    GTRAnalysisCallback gtrAnalysisCallback = new GTRAnalysisCallback() {
        @Override
        public void refreshNormalInfo(GTRAnalysisResult result) {
            super.refreshNormalInfo(result);
            initView(TYPE_DEFAULT);
        }

        @Override
        public void refreshSMInfo(GTRAnalysisResult result) {
            // Smoothness updates redraw only when the SM chart is the one shown.
            super.refreshSMInfo(result);
            initView(TYPE_SM);
        }
    };

    private void initCPUView() {
        // Posting moves the view changes to the handler's thread and runs them after the current
        // message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The title is set before the null check, so it shows even when no result exists
                // yet.
                titleTextView.setText("CPU");
                GTRAnalysisResult gtrAnalysisResult = RealTimeClient.getGtrAnalysisResult();
                if (gtrAnalysisResult == null) {
                    return;
                }
                scrollLineChartView.setX_name("时间(s)");
                scrollLineChartView.setY_name("CPU(%)");
                // CPU uses a fixed 0 to 100 axis with Y interval 5 and X capacity 20.
                scrollLineChartView.setY_minValue(0);
                scrollLineChartView.setY_maxValue(100);
                scrollLineChartView.setX_capacity(20);
                scrollLineChartView.setY_interval(5);
                scrollLineChartView.setDatas(gtrAnalysisResult.allCPUChartDatas);

                String resultString = "";
                String nowCPU = "当前CPU：" + gtrAnalysisResult.nowCPU + "%";
                resultString = nowCPU;
                resultTextView.setText(resultString + "\n");
            }
        });
    }

    private void initMemoryView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleTextView.setText("Memory");
                GTRAnalysisResult gtrAnalysisResult = RealTimeClient.getGtrAnalysisResult();
                if (gtrAnalysisResult == null) {
                    return;
                }
                scrollLineChartView.setX_name("时间(s)");
                scrollLineChartView.setY_name("内存(MB)");
                // Unlike the other three views, no Y maximum is set here.
                scrollLineChartView.setY_minValue(0);
                scrollLineChartView.setX_capacity(20);
                scrollLineChartView.setY_interval(5);
                scrollLineChartView.setDatas(gtrAnalysisResult.allMemoryChartDatas);

                String resultString = "";
                String nowMemory = "当前Memory：" + gtrAnalysisResult.nowMemory + "MB";
                resultString = nowMemory;
                resultTextView.setText(resultString + "\n");
            }
        });
    }

    private void initFlowView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleTextView.setText("流量");
                GTRAnalysisResult gtrAnalysisResult = RealTimeClient.getGtrAnalysisResult();
                if (gtrAnalysisResult == null) {
                    return;
                }
                scrollLineChartView.setX_name("时间(s)");
                scrollLineChartView.setY_name("流量(KB/s)");
                scrollLineChartView.setY_minValue(0);
                scrollLineChartView.setY_maxValue(10);
                scrollLineChartView.setX_capacity(20);
                scrollLineChartView.setY_interval(5);
                scrollLineChartView.setDatas(gtrAnalysisResult.allFlowChartDatas);

                String resultString = "";
                // Each total is divided by 1024 for its KB label; for example, 5120 divides to 5.
                String nowFlow = "当前总Flow：" + gtrAnalysisResult.nowFlow / (1024) + "KB";
                String frontFlowUpload = "前台时，总上行Flow：" + gtrAnalysisResult.frontFlowUpload / (1024) + "KB";
                String frontFlowDownload = "前台时，总下行Flow：" + gtrAnalysisResult.frontFlowDownload / (1024) + "KB";
                resultString = nowFlow + "\n" +
                        frontFlowUpload + "\n" +
                        frontFlowDownload;
                resultTextView.setText(resultString + "\n");
            }
        });
    }

    private void initSMView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleTextView.setText("流畅值");
                GTRAnalysisResult gtrAnalysisResult = RealTimeClient.getGtrAnalysisResult();
                if (gtrAnalysisResult == null) {
                    return;
                }
                scrollLineChartView.setX_name("时间(s)");
                scrollLineChartView.setY_name("SM(帧/s)");
                scrollLineChartView.setY_minValue(0);
                // Smoothness uses a 0 to 60 axis with Y interval 12 and an X capacity of 60, three
                // times that of the other charts.
                scrollLineChartView.setY_maxValue(60);
                scrollLineChartView.setX_capacity(60);
                scrollLineChartView.setY_interval(12);
                scrollLineChartView.setDatas(gtrAnalysisResult.allSMChartDatas);

                String resultString = "";
                // The current value comes from FpsSampler, not from the analysis result, which
                // here supplies only the chart data.
                String nowSM = "当前SM：" + FpsSampler.getInstance().getCurSm();
                resultString = nowSM + "";
                // Unlike the other summaries, this text gets no trailing newline.
                resultTextView.setText(resultString);
            }
        });
    }

    /**
     * Only stores the type; the dialog shows it on its first draw or on the next RealTimeClient
     * update.
     */
    public void setType(int type) {
        this.type = type;
    }
}
