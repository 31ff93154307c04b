package com.pelvevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaoke.RequestApiKaraoke;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.KaraokeServer;

// Test side of the host: starts the backend stand-in, launches the app from its launcher intent,
// follows the activities it starts and runs the main looper while background work finishes.
public class App {
    /**
     * controllers are keyed by the activity instance a test holds, so back, recreate and close
     * find the controller that drives it; reset clears the map so no activity carries over to the
     * next test
     */
    private static final Map<Activity, ActivityController<? extends Activity>> sControllers = new HashMap<>();

    public static Activity start() {
        KaraokeServer.start();
        reset();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // the first launcher activity of the package; without one get(0) throws
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // the explicit component is what open() loads the class from
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return open(launcher);
    }

    // the app's singletons outlive a test in Robolectric's class loader: start each test as a fresh process would
    static void reset() {
        try {
            Field instance = GlobalUtils.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // FileProvider keeps the roots it read, and a test's storage lies elsewhere
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // a renamed field fails every test here rather than leaving state behind
            throw new IllegalStateException(e);
        }
        GlobalUtils.sIsReset = false;
        GlobalUtils.sItemPaths = new ArrayList<>();
        ViewDialog.mDialog = null;
        GlobalUtils.sIsChangeTab = false;
        RequestApiKaraoke.isRequestOne = false;
        InterfaceUtils.mListener = null;
        sControllers.clear();
        // the phone's storage: the app's folders (KeyUtils) were fixed on the first test's, so every test keeps that one
        ShadowEnvironment.setExternalStorageDirectory(new File(KeyUtils.RECORD_FOLDER).getParentFile().toPath());
    }

    // the network: a request to an address it refuses fails as when the host can't be reached; the others go through
    static void refuse(Predicate<URI> refused) {
        // this replaces the JVM-wide default selector, and AppCase installs an allow-all one
        // before every test, so a refusal never outlives its test
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // the choice is made for each connection as it opens; a refused URI goes through
                // an HTTP proxy on the loopback address, and every other URI connects directly
                return Collections.singletonList(refused.test(uri) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
            }

            // nothing to record: the failed connection reaches the app's own request as an
            // IOException
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    // a network that carries no cleartext to the backend: a plain http request to an address holding part fails
    static void refuseCleartext(String part) {
        // only the http scheme is matched, so https requests to the same address still go through
        refuse(uri -> uri.getScheme().equals("http") && uri.toString().contains(part));
    }

    // a request to the backend stand-in, as a test's own input
    public static String post(String url, String params) {
        KaraokeServer.start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // setDoOutput makes this a POST; the params go as the raw body
            connection.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
            // an error status makes getInputStream throw, which ends the test here
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // a multipart upload through the app's own client, as a test's own input; returns the body
    public static String upload(String url, String params, String file) {
        KaraokeServer.start();
        TaskHttp task = new TaskHttp("UPLOAD", "POST", url, params);
        task.setFile(file);
        try {
            // get() blocks the test thread until the task has its result
            return task.execute().get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // builds the activity an intent names, the way the system would
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // the intent must name a component: an implicit intent makes getComponent() null and
            // this throws
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a launch
            // would
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            sControllers.put(controller.get(), controller);
            // runs what the lifecycle posted, so callers see the activity after its first frame of
            // work
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // the system's part when the user comes back to an activity the app had left: pause and resume it
    public static void back(Activity activity) {
        // only works for activities opened here: anything else is absent from the map and this
        // throws
        sControllers.get(activity).pause().resume();
        idle();
    }

    // the system's part when the device turns: the activity is made again from its saved state
    public static Activity recreate(Activity activity) {
        // the controller keeps the new instance after recreate, so it is re-keyed under that
        // instance; the old activity is no longer tracked
        ActivityController<? extends Activity> controller = sControllers.remove(activity).recreate();
        sControllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    // the system's part when the user leaves an activity or it finishes: pause, stop and destroy it
    public static void close(Activity activity) {
        // removed first, so closing the same activity twice throws
        sControllers.remove(activity).pause().stop().destroy();
        idle();
    }

    // the next activity the app started, or null
    public static Activity next() {
        // getNextStartedActivity consumes the intent, so each started activity is opened once; a
        // second call returns the next one or null
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    // the first visible text view under root whose text contains text, or null
    public static TextView find(View root, String text) {
        // an INVISIBLE or GONE view hides its whole subtree, even children marked visible
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // a substring match: "comment 1" would also match "comment 10", so callers end their texts
        // with a mark
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the first visible view of a type under root, or null
    public static <T extends View> T first(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // waits for a text to show under root and returns its view
    public static TextView waitForText(View root, String text) {
        waitFor(() -> find(root, text) != null);
        // looked up again because waitFor returns nothing
        return find(root, text);
    }

    // waits for the latest dialog to show a text
    public static void waitForDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the condition holds (background requests post their results to it)
    public static void waitFor(BooleanSupplier condition) {
        // the limit is wall-clock time because background threads run in real time while the main
        // looper only moves when idle() runs it
        long end = System.currentTimeMillis() + 60000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // the 20 ms pause gives background threads time to post; the next idle() then runs
                // what they posted
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    // a finger held on a view past the long press, then lifted
    public static void longPress(View view) {
        // down at (1, 1); 1000 ms on the looper clock is past the platform's long-press timeout
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        advance(1000);
        // the lift's event time matches the 1000 ms advanced
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static void advance(long millis) {
        // this moves the main looper's own clock forward and runs the tasks that come due; no real
        // time passes, unlike waitFor
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
