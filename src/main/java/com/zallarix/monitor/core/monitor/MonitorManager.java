/*
 * Creates monitors by name on first request and caches each one in a map, so later lookups return
 * the same object. startMonitor reads a JSON object: a non-zero monitor_options starts the upload
 * monitor, and the normal and block monitors always start. startMonitors(Context, String) reads a
 * JSON array of monitor names instead. A static started flag makes every start entry point run
 * only once, until stopAllMonitors stops all cached monitors and clears it. startMonitors(String)
 * uses the context given to setContext and does nothing until that has been called.
 */
package com.zallarix.monitor.core.monitor;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * des: monitor manager
 */
public class MonitorManager {

    public static final String TAG = "MonitorManager";

    /**
     * Shared by all start entry points and read by isRunning. Once it is true, any start call
     * returns early until stopMonitors clears it; volatile makes the write visible to other
     * threads.
     */
    protected static volatile boolean started = false;

    private static MonitorManager Instance;

    public final static String APM_UPLOAD_MONITOR = "apm_upload";
    public final static String NORMAL_MONITOR = "normal";
    public final static String BLOCK_MONITOR = "block";
    public final static String MEMORY_MONITOR = "memory";

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        if (Instance == null) {
            Instance = new MonitorManager();
        }
        return Instance;
    }

    /**
     * Keyed by the name constants below. Only non-null monitors are stored, so an unknown name is
     * never cached and yields null on every lookup.
     */
    private HashMap<String, AbsMonitor> monitorMap = new HashMap<>();


    public static AbsMonitor getMonitor(String monitor) {
        return getInstance().createMonitor(monitor);
    }

    public static void startMonitors(String configInfo) {
        if (getInstance().context != null) {
            startMonitor(getInstance().context, configInfo);
        }
    }

    public static void startMonitor(Context context, String configInfo) {
        if (started) {
            //初始化过一次了
            return;
        }
        try {
            // A null config is parsed as an empty object. optInt then returns 0 for the missing
            // key, so only the normal and block monitors start.
            JSONObject configJson = new JSONObject(configInfo == null ? "{}" : configInfo);
            int monitor_options = configJson.optInt("monitor_options");
            if (monitor_options != 0) {
                AbsMonitor absMonitor = getMonitor(MonitorManager.APM_UPLOAD_MONITOR);
                if (absMonitor != null) {
                    // The cast holds because create maps APM_UPLOAD_MONITOR to an
                    // ApmUploadMonitor.
                    ApmUploadMonitor apmUploadMonitor = (ApmUploadMonitor) absMonitor;
                    apmUploadMonitor.start(configInfo);
                }
            }
            getMonitor(MonitorManager.NORMAL_MONITOR).start();
            getMonitor(MonitorManager.BLOCK_MONITOR).start();
            // Set only after the starts, so a config that fails to parse leaves started false and
            // a later call can try again.
            started = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    /**
     * 按配置中的监测名列表启动监测器,配置为空或解析失败时启动默认监测器
     *
     * @param configInfo 监测名的JSON数组
     */
    public static void startMonitors(Context context, String configInfo) {
        if (started) {
            //初始化过一次了
            return;
        }
        // A null config still counts as a completed start, with only the default set running.
        if (configInfo == null) {
            startDefaultMonitors(context);
            started = true;
            return;
        }
        try {
            // Only string elements are used, and names that create does not know give null and are
            // skipped. For example, ["block", 3, "foo"] starts only the block monitor.
            JSONArray jsonArray = new JSONArray(configInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object o = jsonArray.get(i);
                if (o instanceof String) {
                    AbsMonitor absMonitor = getMonitor((String) o);
                    if (absMonitor != null) {
                        Log.d(TAG, "monitor forceStart :" + o);
                        absMonitor.start();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            stopAllMonitors();
            // After a parse failure only the default block monitor is started, and started is
            // still set to true below.
            startDefaultMonitors(context);
        }
        started = true;
    }


    public static void startDefaultMonitors(Context context) {
        Log.d(TAG, "monitor default forceStart");
        getMonitor(MonitorManager.BLOCK_MONITOR).start();

    }

    /**
     * 内部创建监测器方法,为了让多个使用者可以通用
     *
     * @param name 监测名
     * @return AbsMonitor 监测器
     */
    private synchronized AbsMonitor createMonitor(String name) {
        // Synchronized so that two threads asking for the same name at once get a single instance
        // and a single map entry.
        AbsMonitor absMonitor;
        if (monitorMap.containsKey(name)) {
            absMonitor = monitorMap.get(name);
        } else {
            absMonitor = create(name);
            if (absMonitor != null) {
                monitorMap.put(name, absMonitor);
            }
        }
        return absMonitor;
    }

    /**
     * The block monitor comes from its own singleton; every other known name gets a new object,
     * and any other name gets null.
     */
    private AbsMonitor create(String name) {
        AbsMonitor result = null;
        switch (name) {
            case BLOCK_MONITOR:
                result = BlockMonitor.getInstance();
                break;
            case NORMAL_MONITOR:
                result = new RealTimeMonitor();
                break;
            case APM_UPLOAD_MONITOR:
                result = new ApmUploadMonitor();
                break;
            case MEMORY_MONITOR:
                result = new MemoryMonitor();
                break;
            default:
                break;
        }
        return result;
    }


    public static void stopAllMonitors() {
        getInstance().stopMonitors();
    }

    /**
     * Stops every monitor in the cache, whether or not it was started, but only when started is
     * set.
     */
    private void stopMonitors() {
        if (!started) {
            return;
        }
        Iterator<String> it = monitorMap.keySet().iterator();
        while (it.hasNext()) {
            // get cannot return null here because createMonitor stores only non-null monitors.
            monitorMap.get(it.next()).stop();
        }
        started = false;
    }

    public static boolean isRunning() {
        return started;
    }

}
