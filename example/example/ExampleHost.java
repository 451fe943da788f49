/*
 * The example host: it plays the Unity game that loads this code. Under Robolectric (the Android host
 * here) it starts the game's UnityPlayerActivity, registers each service the manifest declares as the
 * device would, then performs a script's calls one a line, as Unity's AndroidJavaClass and
 * AndroidJavaObject do, and prints each return value. UnitySendMessage prints its own lines.
 *
 * Script lines:
 *   # a comment
 *   [$name =] com.some.Class staticMethod arg...     a static call
 *   [$name =] $name method arg...                    a call on an object an earlier line returned
 *   [$name =] new com.some.Class arg...              a constructor
 *   wait 500                                         let the main looper and other threads run 500 ms
 *   grant | deny                                     answer the pending permission request as the user
 * Arguments: "text", 12 (also for a char), 12L, 1.5, true, false, null, ["a","b"] (a string array), $activity (the
 * current activity), $name, and proxy (for an interface the game implements: every call it gets is
 * printed).
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowProcessAccounting.Memory.class, ShadowProcessAccounting.Traffic.class,
        Bluetooth.Adapter.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    private static final Object PROXY = new Object();
    private static final Object NO_FIT = new Object();

    private final Map<String, Object> vars = new HashMap<>();

    /** The service instances the host made, by class name: a started service is the bound one. */
    public static final Map<String, Service> SERVICES = new HashMap<>();

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: ExampleHost <script>");
            System.exit(2);
        }
        System.setProperty("example.script", args[0]);
        Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runScript() throws Exception {
        // The display's frames come as the clock moves (during a wait), as on a device, not at once on
        // every idle: a frame callback that posts itself again would otherwise never let idle end.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        registerServices();
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            execute(line);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /** Binds nothing itself: it gives Robolectric each declared service's own binder, as the device would. */
    private void registerServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (services == null) {
            return;
        }
        for (ServiceInfo info : services) {
            ComponentName name = new ComponentName(info.packageName, info.name);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            Service service = Robolectric.buildService(type).create().get();
            SERVICES.put(info.name, service);
            IBinder binder = service.onBind(new Intent().setComponent(name));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
        }
    }

    private void execute(String line) throws Exception {
        List<String> tokens = tokenize(line);
        String target = null;
        if (tokens.size() > 2 && tokens.get(1).equals("=")) {
            target = tokens.get(0);
            tokens = tokens.subList(2, tokens.size());
        }
        String head = tokens.get(0);
        if (head.equals("wait")) {
            runFor(Long.parseLong(tokens.get(1)));
            return;
        }
        if (head.equals("grant") || head.equals("deny")) {
            answerPermissions(head.equals("grant"));
            return;
        }
        List<Object> args = new ArrayList<>();
        for (String token : tokens.subList(2, tokens.size())) {
            args.add(value(token));
        }
        Object result;
        try {
            if (head.equals("new")) {
                result = construct(Class.forName(tokens.get(1)), args);
            } else if (head.startsWith("$")) {
                Object object = value(head);
                result = call(object.getClass(), object, tokens.get(1), args);
            } else {
                result = call(Class.forName(head), null, tokens.get(1), args);
            }
        } catch (InvocationTargetException e) {
            System.out.println("!! " + e.getCause());
            return;
        }
        if (target != null) {
            vars.put(target, result);
        }
        System.out.println("-> " + show(result));
    }

    /** Lets the main looper run on a clock that moves with real time, so other threads run too. */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Plays the user at the permission dialog the current activity asked for. */
    private static void answerPermissions(boolean grant) {
        Activity activity = UnityPlayer.currentActivity;
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            System.out.println("!! no permission request");
            return;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        System.out.println("-> " + (grant ? "granted " : "denied ") + Arrays.toString(names));
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    private static Object construct(Class<?> type, List<Object> args) throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Object[] converted = convert(constructor, args);
            if (converted != null) {
                constructor.setAccessible(true);
                return constructor.newInstance(converted);
            }
        }
        throw new NoSuchMethodException(type.getName() + " <init> " + args.size());
    }

    private static Object call(Class<?> type, Object object, String name, List<Object> args) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(name) || (object == null) != Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Object[] converted = convert(method, args);
                if (converted != null) {
                    method.setAccessible(true);
                    return method.invoke(object, converted);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " " + args.size());
    }

    /** The arguments in the parameters' types, or null when they do not fit. */
    private static Object[] convert(Executable executable, List<Object> args) {
        Class<?>[] types = executable.getParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            out[i] = fit(types[i], args.get(i));
            if (out[i] == NO_FIT) {
                return null;
            }
        }
        return out;
    }

    private static Object fit(Class<?> type, Object arg) {
        if (arg == PROXY) {
            return type.isInterface() ? proxy(type) : NO_FIT;
        }
        if (arg == null) {
            return type.isPrimitive() ? NO_FIT : null;
        }
        if (arg instanceof Number) {
            Number n = (Number) arg;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == short.class || type == Short.class) {
                return n.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return n.byteValue();
            } else if (type == char.class || type == Character.class) {
                return (char) n.intValue();
            }
            return NO_FIT;
        }
        if (arg instanceof Boolean) {
            return type == boolean.class || type == Boolean.class ? arg : NO_FIT;
        }
        return type.isInstance(arg) ? arg : NO_FIT;
    }

    /** What a Unity AndroidJavaProxy does for the game: it prints every call it gets. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "toString":
                    return "proxy " + type.getSimpleName();
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                default:
                    System.out.println("proxy " + type.getSimpleName() + "." + method.getName()
                            + (args == null ? "()" : Arrays.deepToString(args)));
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) {
                        return false;
                    }
                    return r.isPrimitive() && r != void.class ? 0 : null;
            }
        });
    }

    private Object value(String token) {
        if (token.equals("$activity")) {
            return UnityPlayer.currentActivity;
        }
        if (token.startsWith("$")) {
            if (!vars.containsKey(token)) {
                throw new IllegalArgumentException("unknown " + token);
            }
            return vars.get(token);
        }
        if (token.startsWith("\"")) {
            return unquote(token);
        }
        if (token.startsWith("[")) {
            List<String> items = new ArrayList<>();
            for (String item : tokenize(token.substring(1, token.length() - 1))) {
                items.add(unquote(item));
            }
            return items.toArray(new String[0]);
        }
        switch (token) {
            case "true":
                return true;
            case "false":
                return false;
            case "null":
                return null;
            case "proxy":
                return PROXY;
            default:
                if (token.endsWith("L")) {
                    return Long.parseLong(token.substring(0, token.length() - 1));
                }
                return token.contains(".") ? (Object) Double.parseDouble(token) : (Object) Long.parseLong(token);
        }
    }

    private static String unquote(String token) {
        return token.substring(1, token.length() - 1).replace("\\\"", "\"").replace("\\n", "\n");
    }

    /** Splits on blanks and commas, keeping "quoted text" and [bracketed lists] whole. */
    private static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t' || c == ',') {
                i++;
                continue;
            }
            int start = i;
            if (c == '"') {
                i++;
                while (i < line.length() && line.charAt(i) != '"') {
                    i += line.charAt(i) == '\\' ? 2 : 1;
                }
                i++;
            } else if (c == '[') {
                boolean quoted = false;
                while (i < line.length() && (quoted || line.charAt(i) != ']')) {
                    if (line.charAt(i) == '\\') {
                        i++;
                    } else if (line.charAt(i) == '"') {
                        quoted = !quoted;
                    }
                    i++;
                }
                i++;
            } else {
                while (i < line.length() && " \t,".indexOf(line.charAt(i)) < 0) {
                    i++;
                }
            }
            tokens.add(line.substring(start, Math.min(i, line.length())));
        }
        return tokens;
    }

    private static String show(Object value) {
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        }
        return String.valueOf(value);
    }
}
