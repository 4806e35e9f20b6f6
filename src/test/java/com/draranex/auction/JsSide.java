package com.draranex.auction;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.LifecycleState;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The JavaScript side, played by the tests: the React context the packages' modules live in,
 * whose JavaScript modules (event emitters) record what native code sends them. RNManager's host
 * is pointed at it, as the host screen's is once its bundle runs.
 */
public final class JsSide {
    public final ReactApplicationContext context;
    /** Each call made on a JavaScript module: {module, method, arg0, arg1, ...}. */
    public final List<Object[]> calls = new ArrayList<>();
    private final ReactNativeHost host;

    public JsSide(Application app) throws Exception {
        context = new ReactApplicationContext(app);
        // getJSModule on this instance hands out the recording JavaScript modules.
        context.initializeWithInstance(proxy(CatalystInstance.class));
        final ReactInstanceManager manager = ReactInstanceManager.builder().setApplication(app)
                .setJSBundleFile("index.android.jsbundle").setInitialLifecycleState(LifecycleState.BEFORE_CREATE).build();
        // The manager never loads its bundle, so its current context is set by reflection on React
        // Native's private field. Renaming that field breaks this.
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(manager, context);
        host = new ReactNativeHost(app) {
            @Override
            public ReactInstanceManager getReactInstanceManager() {
                return manager;
            }

            @Override
            public boolean getUseDeveloperSupport() {
                // Developer support is off, so no dev tooling is started.
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // The packages are read from RNManager on each call.
                return RNManager.getReactPackages();
            }
        };
    }

    /** The screen in front, as its host tells the context; RNManager's events go to this side. */
    public JsSide resume(Activity activity) {
        context.onHostResume(activity);
        // From here on, RNManager's events go to this side's recording modules.
        RNManager.getInstance().setReactNativeHost(host);
        return this;
    }

    /** The module the app's packages (as RNManager hands them to the host) register under a name. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Each lookup asks the packages to create their modules again.
        for (ReactPackage reactPackage : RNManager.getReactPackages()) {
            // React Native's own modules (MainReactPackage) are made lazily by the bridge.
            if (reactPackage instanceof TurboReactPackage) {
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals(name)) {
                    return (T) module;
                }
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** Calls a module's @ReactMethod by name, as the bridge does (by reflection, private ones too). */
    public static void invoke(NativeModule module, String name, Object... args) throws Exception {
        // getDeclaredMethods covers only the module's own class, not inherited methods. The first
        // @ReactMethod with the name runs, so overloads are not told apart.
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                // Anything the method throws arrives wrapped in InvocationTargetException.
                method.invoke(module, args);
                return;
            }
        }
        throw new AssertionError("no method " + name);
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getName().equals("getJSModule")) {
                    return jsModule((Class<?>) args[0]);
                }
                Class<?> result = method.getReturnType();
                if (result == boolean.class) {
                    return false;
                } else if (result.isPrimitive() && result != void.class) {
                    return 0;
                }
                // Returning interface proxies lets chained calls go on without null results.
                return result.isInterface() ? proxy(result) : null;
            }
        });
    }

    private Object jsModule(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                // Proxy passes null args for a method without parameters, which gives just
                // {module, method}.
                Object[] call = new Object[2 + (args == null ? 0 : args.length)];
                call[0] = type.getSimpleName();
                call[1] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, call, 2, args.length);
                }
                calls.add(call);
                // Every call returns null, so only void methods of JavaScript modules give
                // sensible results.
                return null;
            }
        });
    }
}
