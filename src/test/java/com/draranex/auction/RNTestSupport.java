package com.draranex.auction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.draranex.auction.module.livestream.LiveStreamPackage;
import com.draranex.auction.utils.AccountUtil;
import com.draranex.auction.utils.DefaultRNManagerInterface;
import com.draranex.auction.utils.RouterParamJsonAdditionalSupport;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;
import com.lanvitor.android.rn.lottie.LottieReactPackage;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import alraRa.CommonPackage;
import alraRa.OrientationPackage;
import alraRa.RNBridgePackage;
import alraRa.VideoUploadPackage;

/**
 * Starts React Native as App.onCreate does (Sdk, router parser, RNManager with App's ten
 * packages), for the Application of the running test, and waits on the work it hands to threads.
 */
public final class RNTestSupport {
    public static String sSharedText;

    private RNTestSupport() {
    }

    /** App.initReactNative's interface. */
    public static final class AppInterface extends DefaultRNManagerInterface {
        private final List<ReactPackage> mPackages = Arrays.<ReactPackage>asList(new LiveStreamPackage(),
                new com.zmxv.RNSound.RNSoundPackage(), new LottieReactPackage(), new CommonPackage(), new RNBridgePackage(),
                new com.theweflex.react.WeChatPackage(), new VideoUploadPackage(), new com.brentvatne.react.ReactVideoPackage(),
                new com.reactnativecommunity.rnpermissions.RNPermissionsPackage(), new OrientationPackage());

        @Override
        public Map<String, Object> getConstants() {
            Map<String, Object> constants = super.getConstants();
            AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
            constants.put("roles", accountInfo.getExtra("userRoles"));
            constants.put("shopCode", accountInfo.getShopNo());
            return constants;
        }

        @Override
        public List<ReactPackage> getCustomPackages() {
            return mPackages;
        }

        @Override
        public void handleException(Exception exception, String TAG) {
        }

        @Override
        protected String primaryColor() {
            return "#CA042A";
        }
    }

    /**
     * Sdk, the router's parser and RNManager as App starts them. RNManager and the bundle manager it
     * starts (with its index cache) start once a process: they are started again here for this
     * test's Application.
     */
    public static void startAsApp(Application app) throws Exception {
        startAsApp(app, null);
    }

    /**
     * @param bundleHost the bundle server, given as RNManager.init's custom host (null: the default)
     */
    public static void startAsApp(Application app, String bundleHost) throws Exception {
        String buildType = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("BUILD_TYPE");
        Sdk.init(app, BuildType.getOrThrow(buildType), new Sdk.LazyInitial() {
            @Override
            public AccountInfo getAccountInfo() {
                return AccountUtil.getCurrentAccountInfo();
            }
        });
        Router.setParamParser(new RouterParamJsonAdditionalSupport());
        // The JavaScript engine is native (built for Android only) and is not run here.
        SoLoader.setInTestMode();
        setStatic(RNManager.class, "sHasInit", false);
        setStatic(Class.forName("com.lanvitor.android.jarvis.rn.bundle.manager.BundleManagerImpl"), "sHasInit", false);
        setStatic(Class.forName("com.lanvitor.android.jarvis.rn.bundle.manager.IndexHelper"), "sOriginJarvisWebviewBundleIdx", null);
        RNManager.getInstance().setComponentName(null).setProps(null).setCallBackId(0);
        RNManager.init(app, false, bundleHost, new AppInterface());
        RNManager.setRouterInterface(new RNManager.RouterInterface() {
            @Override
            public void handleData(String errorMsg, String RNName) {
            }

            @Override
            public void onComplete() {
            }
        });
        // The bundles are copied from the assets before the first screen opens.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) getStatic(RNManager.class, "sFetchUploadTask");
                return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
    }

    /** The React context of the packages, as the host creates it for the JavaScript side. */
    public static ReactApplicationContext reactContext(Application app) {
        return new ReactApplicationContext(app);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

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
