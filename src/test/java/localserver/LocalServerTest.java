package localserver;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The game's activity up and a local server on a free port; waits for what the upload threads do. */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    protected LocalServer server;

    @Before
    public void startServer() throws IOException {
        server = LocalServer.start(0, folder.getRoot().getPath());
    }

    /** Also drops the crash handler an install left, as a new process would not have it. */
    @After
    public void stopServer() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out waiting: " + what, condition.getAsBoolean());
    }

    /** The requests the server has got for path so far. */
    protected long count(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }
}
