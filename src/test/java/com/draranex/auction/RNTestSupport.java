package com.draranex.auction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts React Native again, as App's start did, for the Application of the running test, and waits
 * on the work it hands to threads.
 */
public final class RNTestSupport {
    public static String sSharedText;

    private RNTestSupport() {
    }

    /**
     * RNManager started again for this test's Application, with the interface that App's start gave
     * it: RNManager and the bundle manager it starts (with its index cache) start once a process.
     */
    public static void startAsApp(Application app) throws Exception {
        // A null host leaves RNManager on its default bundle server.
        startAsApp(app, null);
    }

    /**
     * @param bundleHost the bundle server, given as RNManager.init's custom host (null: the default)
     */
    public static void startAsApp(Application app, String bundleHost) throws Exception {
        // The JavaScript engine is native (built for Android only) and is not run here.
        SoLoader.setInTestMode();
        // This is read before the reset because init needs the interface that App's start gave it,
        // and the test has no other way to get it.
        RNManager.Interface appInterface = (RNManager.Interface) getStatic(RNManager.class, "sInterface");
        // Without clearing these once-a-process guards and the index cache, init would do nothing.
        // The bundle manager would also keep the index from an earlier test's Application.
        setStatic(RNManager.class, "sHasInit", false);
        setStatic(Class.forName("com.lanvitor.android.jarvis.rn.bundle.manager.BundleManagerImpl"), "sHasInit", false);
        setStatic(Class.forName("com.lanvitor.android.jarvis.rn.bundle.manager.IndexHelper"), "sOriginJarvisRNBundleIdx", null);
        // This clears the module, props and callback id that an earlier test's screen left in the
        // singleton.
        RNManager.getInstance().setComponentName(null).setProps(null).setCallBackId(0);
        RNManager.init(app, false, bundleHost, appInterface);
        // The bundles are copied from the assets before the first screen opens.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A null task means no copy was started. Otherwise the copy is done only once the
                // task reports FINISHED.
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) getStatic(RNManager.class, "sFetchUploadTask");
                return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
    }

    /** The React context of the packages, as the host creates it for the JavaScript side. */
    public static ReactApplicationContext reactContext(Application app) {
        // Each call makes a new context. Nothing is shared between callers.
        return new ReactApplicationContext(app);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The condition is checked before the deadline, so a
        // condition that becomes true on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the tasks posted to the main looper, such as an AsyncTask's result
            // delivery. Without it the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause lets background threads progress between passes.
            Thread.sleep(20);
        }
    }

    /**
     * getDeclaredField sees only fields declared on this exact class, not inherited ones. A
     * renamed field throws NoSuchFieldException.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
