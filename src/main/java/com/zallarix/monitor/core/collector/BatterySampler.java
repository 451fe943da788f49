/*
 * Keeps the latest battery level, scale, temperature and status from ACTION_BATTERY_CHANGED
 * broadcasts in one shared instance. start registers the receiver once and reads the battery's
 * rated capacity by reflection, and stop unregisters it. getRealPower combines the last level with
 * that capacity. The public fields hold the latest readings and are overwritten by each broadcast.
 */
package com.zallarix.monitor.core.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池信息采样器。
 */
public class BatterySampler {

    private static final BatterySampler sInstance = new BatterySampler();

    /**
     * Stops a second registration, and stops unregistering a receiver that is not registered,
     * which Android rejects with an exception.
     */
    private static boolean sIsStart = false;

    /**
     * Stays 0 when reflection fails, which makes getRealPower return 0.
     */
    private static double sBatteryCapacity; //电池容量

    public int mLastStatus;
    public int mLastPower;
    public int mScale;
    public double mLastTemperature;

    private final BroadcastReceiver sBatteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each previous value is the default, so a broadcast missing an extra keeps the last
            // reading.
            mLastPower = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, mLastPower);
            mScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, mScale);
            // The extra is in tenths of a degree, so the last value is multiplied back by 10 as
            // the default; a reading of 312 becomes 31.2.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
                    (int) (mLastTemperature * 10));
            mLastTemperature = (double) temperature / 10;
            // Unlike the other fields, a missing status falls back to unknown rather than the last
            // value.
            mLastStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        }
    };

    /**
     * Get the sampler's instance.
     */
    public static BatterySampler getInstance() {
        return sInstance;
    }

    private BatterySampler() {
    }

    /**
     * Start the battery info sampler. You can query the latest sample results through {@link #mLastPower} and {@link #mLastTemperature}.
     */
    public void start(Context context) {
        if (sIsStart) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the fields fill right away.
        context.registerReceiver(sBatteryReceiver, filter);
        sBatteryCapacity = getBatteryCapacity(context);
        sIsStart = true;
    }

    /**
     * Stop the battery info sampler.
     */
    public void stop(Context context) {
        if (sIsStart) {
            context.unregisterReceiver(sBatteryReceiver);
            sIsStart = false;
        }
    }

    /**
     * Get the remaining battery capacity.
     */
    public double getRealPower() {
        // Treats the level as a percentage of capacity: a level of 50 with a capacity of 4000
        // gives 2000.
        return (mLastPower * sBatteryCapacity) / 100;
    }

    public static double getBatteryCapacity(Context context) {
        Object mPowerProfile_ = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {

            // Uses the hidden PowerProfile class by reflection; any failure, such as the class or
            // method being missing, is caught and yields 0.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);

            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;

    }

}
