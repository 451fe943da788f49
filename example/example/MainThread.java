/*
 * Host-side plumbing: plays a stall of the app's main thread. For the given time the clock moves on
 * with real time, so the app's other threads keep their schedule, while the main thread runs nothing
 * and so draws no frame.
 */
package example;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class MainThread {

    public static void stall(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }
}
