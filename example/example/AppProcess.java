/*
 * Host-side plumbing: plays the device's process table. Robolectric's Process.myPid() is 0; on a
 * device it is the app's process, here this JVM, so what the app reads from /proc/<pid> is real.
 */
package example;

import org.robolectric.shadows.ShadowProcess;

public class AppProcess {

    public static int usePid() {
        int pid = (int) ProcessHandle.current().pid();
        ShadowProcess.setPid(pid);
        return pid;
    }
}
