/*
 * Host-side plumbing: plays Unity's render loop, which tells the APM monitor of each frame it draws
 * (BuglySDKProxy.updateApmFrame) from its own thread. start(fps) draws that many frames a second
 * until stop().
 */
package example;

import com.zallarix.buglysdk.BuglySDKProxy;

public class RenderLoop {

    private static volatile Thread loop;

    public static void start(int fps) {
        stop();
        Thread thread = new Thread(() -> {
            while (loop == Thread.currentThread()) {
                BuglySDKProxy.updateApmFrame();
                try {
                    Thread.sleep(1000 / fps);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "UnityGfx");
        loop = thread;
        thread.start();
    }

    public static void stop() {
        Thread thread = loop;
        loop = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
