/*
 * Starts and stops the FPS and battery samplers as one unit for APMController. The single instance
 * is created lazily and gets its context from APMController.init, which BatterySampler needs to
 * register and unregister its receiver.
 */
package com.zallarix.monitor.core.collector;

import android.content.Context;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.util.Log;

/**
 * 信息采集管理类
 */
public class CollectorManager {
    private static final String TAG = "CollectorManager";

    private static CollectorManager Instance = null;

    public static CollectorManager getInstance() {
        if (Instance == null) {
            Instance = new CollectorManager();
        }
        return Instance;
    }

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }
    private CollectorManager() {
    }

    private void startAllCollect()
    {
        // In GPU mode the FPS sampler is not started here, though stopAllCollect still calls its
        // stop.
        if (!APMController.isFpsGpu) {
            Log.d("start stack for main thread");
            FpsSampler.getInstance().start();
        }
        else {
            Log.d("no start stack for waiting gpu");
        }
        BatterySampler.getInstance().start(context);
    }

    private void stopAllCollect()
    {
        FpsSampler.getInstance().stop();
        BatterySampler.getInstance().stop(context);
    }

    public static void startCollect()
    {
        CollectorManager.getInstance().startAllCollect();
    }

    public static void stopCollect()
    {
        CollectorManager.getInstance().stopAllCollect();
    }
}
