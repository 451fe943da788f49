/*
 * What the device and its user do for the example scripts, where Robolectric does not do it by itself:
 * an SD card that outlives the run, started services delivered to the app's service instance, a service
 * bound, broadcasts heard, an activity the game or the app started opened, a view put on the screen,
 * the screen drawn, the user's swipes, long-presses and taps, and a crash of the app's main thread.
 * Unity's setting of a public field (AndroidJavaObject.Set) is here too.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.unity3d.player.UnityPlayer;
import com.zallarix.lib.gif.GifMovieView;
import com.zallarix.lib.showlargeimage.showimage.OnImageInfo;
import com.zallarix.lib.showlargeimage.showimage.ShowImageWindowActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    private static ActivityController<? extends Activity> last;
    private static Activity current;
    private static int startId;

    /** Mounts the SD card at dir, which outlives the run; returns its path. */
    public static String storage(String dir) {
        File root = new File(dir).getAbsoluteFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return root.getPath();
    }

    /** Starts each service the app asked to start, on the instance the host bound; returns how many. */
    public static int services() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            Service service = ExampleHost.SERVICES.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(type, intent).create().get();
                ExampleHost.SERVICES.put(name, service);
            }
            System.out.println("service " + service.getClass().getSimpleName() + " started");
            service.onStartCommand(intent, 0, ++startId);
        }
        return count;
    }

    /** Binds the service as a client app does; returns its AIDL interface. */
    public static Object bind(String className) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setClassName(app, className), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return Class.forName(bound[0].getInterfaceDescriptor() + "$Stub")
                .getMethod("asInterface", IBinder.class).invoke(null, bound[0]);
    }

    /** Prints every broadcast of these actions, with its extras. */
    public static void listen(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder line = new StringBuilder("broadcast ").append(intent.getAction());
                Bundle extras = intent.getExtras();
                for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                    Object value = extras.get(key);
                    boolean plain = value == null || value instanceof String || value instanceof Number
                            || value instanceof Boolean;
                    line.append(' ').append(key).append('=').append(plain ? value : value.getClass().getSimpleName());
                }
                System.out.println(line);
            }
        }, filter);
    }

    /** The app's main thread (named "main", as on a device) dies of an exception it did not catch. */
    public static void crash(final String message) {
        Thread main = Looper.getMainLooper().getThread();
        main.setName("main");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.out.println("main thread died: " + e);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(main, e);
        }
    }

    /** Sets a public field, as Unity's AndroidJavaObject.Set does; returns the object. */
    public static Object set(Object object, String name, Object value) throws Exception {
        object.getClass().getField(name).set(object, value);
        return object;
    }

    public static Object set(Object object, String name, long value) throws Exception {
        Field field = object.getClass().getField(name);
        field.set(object, field.getType() == int.class ? (Object) (int) value : (Object) value);
        return object;
    }

    public static Object set(Object object, String name, boolean value) throws Exception {
        return set(object, name, (Object) value);
    }

    /**
     * Brings up the activity the game (or the app) started last, as Android would, through its whole start
     * (onCreate to onResume); returns it, or null when none was started.
     */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = nextStarted();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        last = Robolectric.buildActivity(type, intent).setup();
        current = last.get();
        return current;
    }

    /** The next activity intent that was started, or null; it is taken off Robolectric's list. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The controller of the activity launch() brought up last. */
    static ActivityController<? extends Activity> last() {
        return last;
    }

    /** The screen draws the opened activity's window; returns what the viewer's pages show. */
    public static String draw() {
        View window = current.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        return pages();
    }

    /** The view is put on the game's screen, over Unity's player; it is laid out at the next frame. */
    public static View put(View view) {
        UnityPlayer.currentActivity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The screen draws the view's window; returns the colour it shows at the view's middle. */
    public static String shown(View view) {
        View window = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int colour = screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        return String.format("%dx%d at (%d,%d) shows #%06X", view.getWidth(), view.getHeight(), at[0], at[1],
                colour & 0xFFFFFF);
    }

    /** The user swipes the viewer to page n. */
    public static int page(int n) {
        pager().setCurrentItem(n);
        return pager().getCurrentItem();
    }

    /** The user double-taps the middle of the shown page, which zooms a scale view in. */
    public static String doubleTap() {
        View image = shownPage().getChildAt(0);
        touch(image, 50);
        touch(image, 50);
        return "double-tapped";
    }

    /** The user long-presses the shown page; returns the menu that opens, if any. */
    public static String longPress() {
        touch(shownPage().getChildAt(0), 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "no menu";
        }
        StringBuilder menu = new StringBuilder("menu:");
        for (TextView item : texts(dialog.getWindow().getDecorView())) {
            menu.append(" [").append(item.getText()).append(']');
        }
        return menu.toString();
    }

    /** A finger on the middle of the view for the given time. */
    private static void touch(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The user taps item n of the open menu; returns the toast that follows. */
    public static String menu(int n) {
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return "toast: " + ShadowToast.getTextOfLatestToast();
    }

    /** The user taps the shown page's show-original button. */
    public static String original() {
        FrameLayout page = shownPage();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof RelativeLayout && page.getChildAt(i).getVisibility() == View.VISIBLE) {
                page.getChildAt(i).performClick();
                return "tapped " + ((TextView) ((RelativeLayout) page.getChildAt(i)).getChildAt(0)).getText();
            }
        }
        return "no show-original button";
    }

    private static ViewPager pager() {
        return find(current.getWindow().getDecorView(), ViewPager.class);
    }

    private static FrameLayout shownPage() {
        ShowImageWindowActivity viewer = (ShowImageWindowActivity) current;
        OnImageInfo shown = viewer.imageInfos.get(pager().getCurrentItem());
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (pager().getChildAt(i).getTag() == shown) {
                return (FrameLayout) pager().getChildAt(i);
            }
        }
        throw new IllegalStateException("page " + pager().getCurrentItem() + " is not made");
    }

    private static String pages() {
        ShowImageWindowActivity viewer = (ShowImageWindowActivity) current;
        ViewPager pager = pager();
        StringBuilder out = new StringBuilder("viewer page " + pager.getCurrentItem() + " of "
                + viewer.imageInfos.size());
        for (int position = 0; position < viewer.imageInfos.size(); position++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                FrameLayout page = (FrameLayout) pager.getChildAt(i);
                if (page.getTag() == viewer.imageInfos.get(position)) {
                    out.append("\n  page ").append(position).append(": ").append(describe(page));
                }
            }
        }
        return out.toString();
    }

    private static String describe(FrameLayout page) {
        View view = page.getChildAt(0);
        StringBuilder out = new StringBuilder();
        if (view instanceof SubsamplingScaleImageView) {
            SubsamplingScaleImageView image = (SubsamplingScaleImageView) view;
            out.append("scale view ").append(image.getSWidth()).append('x').append(image.getSHeight())
                    .append(image.isImageLoaded() ? " shown" : " not shown").append(tiles(image));
        } else if (view instanceof GifMovieView) {
            GifMovieView gif = (GifMovieView) view;
            if (gif.getMovie() == null) {
                out.append("gif, no movie");
            } else {
                ShadowMovie movie = Shadow.extract(gif.getMovie());
                out.append("gif ").append(gif.getMovie().width()).append('x').append(gif.getMovie().height())
                        .append(" frame ").append(movie.frame() + 1).append('/').append(movie.frames())
                        .append(" at ").append(movie.time()).append(" ms");
            }
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            out.append("image view").append(image.getDrawable() == null ? ", empty" : " "
                    + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight());
        }
        for (int i = 1; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof RelativeLayout) {
                out.append(", show-original button \"")
                        .append(((TextView) ((RelativeLayout) child).getChildAt(0)).getText()).append('"');
            } else {
                out.append(", spinner");
            }
        }
        return out.toString();
    }

    /** For each level of the scale view's tiles that has one loaded: how many of its tiles hold a bitmap. */
    private static String tiles(SubsamplingScaleImageView image) {
        try {
            Field mapField = SubsamplingScaleImageView.class.getDeclaredField("tileMap");
            mapField.setAccessible(true);
            Map<?, ?> tileMap = (Map<?, ?>) mapField.get(image);
            if (tileMap == null) {
                return ", whole";
            }
            StringBuilder out = new StringBuilder(", tiled:");
            for (Map.Entry<?, ?> level : new java.util.TreeMap<>(tileMap).entrySet()) {
                int loaded = 0;
                for (Object tile : (List<?>) level.getValue()) {
                    Field bitmap = tile.getClass().getDeclaredField("bitmap");
                    bitmap.setAccessible(true);
                    loaded += bitmap.get(tile) != null ? 1 : 0;
                }
                if (loaded > 0) {
                    out.append(' ').append(loaded).append(" of ").append(((List<?>) level.getValue()).size())
                            .append(" tiles at 1/").append(level.getKey());
                }
            }
            return out.toString();
        } catch (ReflectiveOperationException e) {
            return ", tiles unknown";
        }
    }

    private static List<TextView> texts(View view) {
        List<TextView> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
