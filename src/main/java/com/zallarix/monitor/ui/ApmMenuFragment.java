/*
 * A dialog that shows live CPU, memory, network-flow and SM readings, with rows that open a chart
 * or the block list. onCreateView inflates the layout by resource name and initView caches the
 * rows and value views. onViewCreated then wires the row clicks, registers a RealTimeClient
 * callback and fills in the current values at once. Each refresh posts its text update to the
 * main-looper handler, so view changes run on the UI thread whatever thread calls the callback.
 * onDestroy unregisters the same callback and drops pending posts.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.util.ResourceUtil;

public class ApmMenuFragment extends DialogFragment implements View.OnClickListener {

    private GTRAnalysisCallback analysisCallback = null;

    /**
     * Static, so one main-looper handler is shared by every instance of this dialog.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private RelativeLayout cpuRelativeLayout;
    private TextView itemCpuValueTv;

    private RelativeLayout memoryRelativeLayout;
    private TextView itemMemValueTv;

    private RelativeLayout flowRelativeLayout;
    private TextView itemFlowValueTv;

    private RelativeLayout smRelativeLayout;
    private TextView itemSmValueTv;

    private RelativeLayout blockRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"apm_sdk_menu_fragment"), container, false);
        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets it only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields are assigned in initView during onCreateView, which runs before this
        // method, so they are non-null here.
        cpuRelativeLayout.setOnClickListener(this);
        memoryRelativeLayout.setOnClickListener(this);
        flowRelativeLayout.setOnClickListener(this);
        smRelativeLayout.setOnClickListener(this);
        blockRelativeLayout.setOnClickListener(this);
        // Registering first and then filling values means the dialog shows numbers at once instead
        // of staying blank until the first refresh. The SM row is not filled here; it waits for
        // refreshSMInfo.
        addDataChangeCallBack();
        resetData();
    }

    private View initView(View view) {

        cpuRelativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(),"item_cpu"));
        itemCpuValueTv = (TextView) view.findViewById(ResourceUtil.getId(getActivity(),"item_cpu_value_tv"));

        memoryRelativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(),"item_memory"));
        itemMemValueTv = (TextView) view.findViewById(ResourceUtil.getId(getActivity(),"item_mem_value_tv"));

        flowRelativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(),"item_flow"));
        itemFlowValueTv = (TextView) view.findViewById(ResourceUtil.getId(getActivity(),"item_flow_value_tv"));

        smRelativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(),"item_sm"));
        itemSmValueTv = (TextView) view.findViewById(ResourceUtil.getId(getActivity(),"item_sm_value_tv"));

        blockRelativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId(getActivity(),"item_block"));


        return view;
    }

    private void addDataChangeCallBack() {
        // The instance is kept in analysisCallback so that onDestroy can remove exactly this
        // callback.
        RealTimeClient.addCallBack(analysisCallback = new GTRAnalysisCallback() {
            @Override
            public void refreshNormalInfo(GTRAnalysisResult gtrAnalysisResult) {
                super.refreshNormalInfo(gtrAnalysisResult);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Values come from RealTimeClient's shared result, not from the
                        // gtrAnalysisResult argument.
                        itemCpuValueTv.setText(RealTimeClient.getGtrAnalysisResult().nowCPU + "%");
                        itemMemValueTv.setText(RealTimeClient.getGtrAnalysisResult().nowMemory + "MB");
                        // formatFileSize turns the raw byte count into a short size string with a
                        // unit, such as kilobytes or megabytes.
                        itemFlowValueTv.setText(Formatter.formatFileSize(getActivity(),RealTimeClient.getGtrAnalysisResult().nowFlow));
                    }
                });
            }

            @Override
            public void refreshSMInfo(GTRAnalysisResult gtrAnalysisResult) {
                super.refreshSMInfo(gtrAnalysisResult);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The SM text is read from FpsSampler's current value, not from the
                        // callback's result object.
                        itemSmValueTv.setText(FpsSampler.getInstance().getCurSm() + "fps");
                    }
                });
            }

        });
    }

    private void resetData() {
        itemCpuValueTv.setText(RealTimeClient.getGtrAnalysisResult().nowCPU + "%");
        itemMemValueTv.setText(RealTimeClient.getGtrAnalysisResult().nowMemory + "MB");
        itemFlowValueTv.setText(Formatter.formatFileSize(getActivity(),RealTimeClient.getGtrAnalysisResult().nowFlow));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops new refreshes from posting; clearing the handler then drops
        // any that are already queued.
        RealTimeClient.removeCallBack(analysisCallback);
        mHandler.removeCallbacksAndMessages(null);
        Log.e("AUTFragment", "handler--onDestroy");
    }

    @Override
    public void onClick(View v) {
        // Row ids are looked up by name on every click. Chart indexes follow row order: cpu 0,
        // memory 1, flow 2, sm 3.
        int itemId = v.getId();
        if (itemId == ResourceUtil.getId(getActivity(),"item_cpu")) {
            RealTimeClient.roundToChart(0);
        } else if (itemId == ResourceUtil.getId(getActivity(),"item_memory")) {
            RealTimeClient.roundToChart(1);
        } else if (itemId == ResourceUtil.getId(getActivity(),"item_flow")) {
            RealTimeClient.roundToChart(2);
        } else if (itemId == ResourceUtil.getId(getActivity(),"item_sm")) {
            RealTimeClient.roundToChart(3);
        } else if (itemId == ResourceUtil.getId(getActivity(),"item_block")) {
            RealTimeClient.roundToBlockList();
        }
    }
}
