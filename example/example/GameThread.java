/*
 * Host-side plumbing: plays a bug in the game's code. crash(name, message) runs a thread of that
 * name that throws a RuntimeException with the message, as a game thread would, and waits for it.
 */
package example;

public class GameThread {

    public static void crash(String name, String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new RuntimeException(message);
        }, name);
        thread.start();
        thread.join();
    }
}
