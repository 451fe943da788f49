package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.monitor.MonitorTest;
import com.zallarix.monitor.R;
import com.zallarix.monitor.core.APMProxy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OverlayTest extends MonitorTest {

    private View shown(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", fragment);
        return fragment.getView();
    }

    @Test
    public void theOverlayAndItsMenuShowTheLiveValues() throws Exception {
        APMProxy.installQA(activity);
        for (int i = 0; i < 30; i++) {
            BuglySDKProxy.updateApmFrame();
        }
        runFor(2500);
        RealTimeClient.turnToDetail();
        runFor(1200);

        View menu = shown(ApmMenuFragment.class.getSimpleName());
        GTRAnalysisResult result = RealTimeClient.getGtrAnalysisResult();
        assertEquals(result.nowCPU + "%", ((TextView) menu.findViewById(R.id.item_cpu_value_tv)).getText().toString());
        assertEquals(result.nowMemory + "MB", ((TextView) menu.findViewById(R.id.item_mem_value_tv)).getText().toString());
        assertTrue(((TextView) menu.findViewById(R.id.item_sm_value_tv)).getText().toString().endsWith("fps"));

        menu.findViewById(R.id.item_cpu).performClick();
        runFor(300);
        assertEquals("CPU", ((TextView) shown(ApmDetailLineChartFragment.class.getSimpleName())
                .findViewById(R.id.text_title)).getText().toString());
        menu.findViewById(R.id.item_block).performClick();
        runFor(300);
        assertNotNull(shown(BlockListFragment.class.getSimpleName()).findViewById(R.id.apm_block_lv));
    }
}
