/*
 * Runs a bound Android service that owns a draggable floating overlay button and a registry of
 * plugins grouped by type, and exposes both through static methods. init stores the application
 * context, optionally binds the service, sets up network adapters, fetches remote plugins and
 * counts activity lifecycle events. The overlay is shown when the first activity is created or
 * started, and hidden when no activity is started or none remain. Binding triggers onCreate, which
 * builds the overlay and creates the plugins already registered. The connection callback then
 * stores the instance and either shows the overlay or asks for overlay permission.
 */
package com.lanvitor.watchdog.service;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanvitor.plugincenter.engine_lib.ApplicationContextHolder;
import com.lanvitor.plugincenter.engine_lib.adapter.NoticeRequestAdapter;
import com.lanvitor.plugincenter.engine_lib.adapter.PluginRequestAdapter;
import com.lanvitor.plugincenter.engine_lib.adapter.TrackRequestAdapter;
import com.lanvitor.plugincenter.engine_lib.network.HttpRequest;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.activity.MenuActivity;
import com.lanvitor.watchdog.service.data.PluginCollectionVO;
import com.lanvitor.watchdog.service.helper.CircleImageView;
import com.lanvitor.watchdog.service.helper.EmptyActivityLifeCycleCallbacks;
import com.lanvitor.watchdog.service.helper.EmptyPlugin;
import com.lanvitor.watchdog.service.helper.PermissionUtil;
import com.lanvitor.watchdog.service.helper.Plugin;
import com.lanvitor.watchdog.service.hunter.IGetPluginsCallback;
import com.lanvitor.watchdog.service.hunter.PluginHunter;
import com.lanvitor.watchdog.service.listener.DragOnTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginCenter extends Service {

    private static ContextThemeWrapper contextWrapper;
    private static Context mContext;
    private static PluginCenter sInstance;
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams floatingParams;
    private static View floatingWindow;
    /**
     * Tracks whether floatingWindow is currently attached to the WindowManager; showWindow and
     * hideWindow flip it only after addView or removeViewImmediate has run.
     */
    private static volatile boolean isWindowShow = false;
    private static volatile boolean isCreated = false;
    private static boolean sHasRequestPermission = false;
    private static boolean sLifecycleForeground = false;
    private static WeakReference<Activity> sMenuActivityRf;
    private static List<LifecycleCallback> mLifecycleCallbackList;
    /**
     * acCount counts activities created but not yet destroyed; acStartCount counts activities
     * started but not yet stopped.
     */
    private static int acCount = 0, acStartCount = 0;
    private static PluginMenuDataObserver mDataObserver;
    /**
     * Keys are plugin types; LinkedHashMap keeps types in first-insertion order, which becomes the
     * order of menu sections.
     */
    private static LinkedHashMap<String, ArrayList<Plugin>> mPluginCollectionHashMap = new LinkedHashMap<>();
    /**
     * 作为使用{@link com.lanvitor.watchdog.service.activity.MenuActivity} 时 recyclerview 的 数据源
     */
    public static ArrayList<PluginCollectionVO> mMenuAdapterData = new ArrayList<>();

    public PluginCenter() {
    }

    /**
     * Ignores null and callbacks already in the list. The list is created lazily on the first add.
     */
    public static void addLifecyleCallback(LifecycleCallback lifecycleCallback) {
        if (lifecycleCallback == null) return;
        if (mLifecycleCallbackList == null) {
            mLifecycleCallbackList = new ArrayList<>();
        }
        if (!mLifecycleCallbackList.contains(lifecycleCallback)) {
            mLifecycleCallbackList.add(lifecycleCallback);
        }
    }

    public static void removeLifecycleCallback(LifecycleCallback lifecycleCallback) {
        if (lifecycleCallback == null) return;
        if (mLifecycleCallbackList == null) return;
        mLifecycleCallbackList.remove(lifecycleCallback);
    }

    public static boolean isLifecycleForeground() {
        return sLifecycleForeground;
    }


    /**
     * The foreground state is stored before the empty-list check, so isLifecycleForeground stays
     * correct even with no listeners.
     */
    public static void callbackLifecycleChange(boolean isForeground) {
        sLifecycleForeground = isForeground;
        if (mLifecycleCallbackList == null || mLifecycleCallbackList.isEmpty()) return;
        for (LifecycleCallback lifecycleCallback : mLifecycleCallbackList) {
            lifecycleCallback.onLifecycleChange(isForeground);
        }
    }

    /**
     * Holds a single observer; registering again replaces the previous one.
     */
    public static void registerObserver(PluginMenuDataObserver pluginMenuDataObserver) {
        mDataObserver = pluginMenuDataObserver;
    }

    public static void removeObserver() {
        mDataObserver = null;
    }

    /**
     * 注册一个插件
     *
     * @param plugin 待注册的插件
     */
    public static void registerPlugin(Plugin plugin) {
        if (plugin == null) return;
        // onCreate holds the same lock while it creates existing plugins and then sets isCreated.
        // A plugin is therefore created either by that loop or here, never by both.
        synchronized (PluginCenter.class) {
            if (isCreated) { //保证只有在 onCreate() 方法执行后添加插件才调用 onCreate()
                plugin.onCreate(contextWrapper);
            }
            // The first plugin of a type creates that type's list; later plugins of the same type
            // are appended in registration order.
            if (mPluginCollectionHashMap.get(plugin.getPlugininfo().getType()) == null) {
                ArrayList<Plugin> pluginCollection = new ArrayList<>();
                pluginCollection.add(plugin);
                mPluginCollectionHashMap.put(plugin.getPlugininfo().getType(), pluginCollection);
            } else {
                mPluginCollectionHashMap.get(plugin.getPlugininfo().getType()).add(plugin);
            }
            // Rebuilds the menu data but does not notify mDataObserver; only remote loads do that.
            updatePluginMenuData();
        }
    }

    public static void unregisterPlugin(Plugin plugin) {
        if (plugin == null) return;
        // onDestroy is called only if the service has created plugins, matching the isCreated
        // guard in registerPlugin.
        if (isCreated) plugin.onDestroy();
    }

    public static void init(Application application) {
        init(application, true);
    }

    /**
     * mContext and contextWrapper must be set before start(), because start binds through mContext
     * and onCreate inflates the overlay with contextWrapper.
     */
    public static void init(Application application, boolean isStart) {
        mContext = application;
        contextWrapper = new ContextThemeWrapper(application, R.style.Theme_AppCompat);
        if (isStart) {
            PluginCenter.start();
        }
        initLibEngine(application);
        loadPluginsFormServer();
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifeCycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                acCount++;
                // The overlay is shown on the 0→1 transition only, so later activities do not try
                // to add the view again.
                if (sInstance != null && acCount == 1) {
                    showWindow();
                }
                // The exact class is compared, so subclasses of MenuActivity are not tracked.
                if (activity.getClass().equals(MenuActivity.class)) {
                    sMenuActivityRf = new WeakReference<>(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The foreground callback fires before the increment, so it runs once when the
                // first activity starts.
                if (acStartCount == 0) callbackLifecycleChange(true);
                acStartCount++;
                if (sInstance != null && acStartCount == 1) {
                    showWindow();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                acStartCount--;
                // When the last started activity stops, the overlay is removed and listeners hear
                // that the app went to the background.
                if (acStartCount == 0) {
                    if (sInstance != null) hideWindow();
                    callbackLifecycleChange(false);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                acCount--;
                if (sInstance != null && acCount == 0) {
                    hideWindow();
                }
                // Clears the weak reference so needFinishMenu does nothing once the menu screen is
                // gone.
                if (activity.getClass().equals(MenuActivity.class)) {
                    sMenuActivityRf = null;
                }
            }
        });
    }

    /**
     * Registers the three request adapters with HttpRequest and hands it the application context
     * before any remote plugin request is made.
     */
    private static void initLibEngine(Context context) {
        HttpRequest.registerAdapter(new PluginRequestAdapter());
        HttpRequest.registerAdapter(new NoticeRequestAdapter());
        HttpRequest.registerAdapter(new TrackRequestAdapter());
        ApplicationContextHolder.init(context);
    }

    public static void needFinishMenu() {
        // Does nothing if no MenuActivity is open or its activity has already been collected.
        if (sMenuActivityRf == null) return;
        Activity activity = sMenuActivityRf.get();
        if (activity == null) return;
        activity.finish();
    }

    public static void loadPluginsFormServer() {
        PluginHunter.getInstance().getPlugins(new IGetPluginsCallback() {
            @Override
            public void onGetSuccess(List<EmptyPlugin> pluginList) {
                // Remote plugins all go under one fixed type key. A later successful load appends
                // to that list instead of replacing it.
                if (mPluginCollectionHashMap.get("自定义工具") == null) {
                    mPluginCollectionHashMap.put("自定义工具", new ArrayList<Plugin>(pluginList));
                } else {
                    mPluginCollectionHashMap.get("自定义工具").addAll(pluginList);
                }
                // Rebuilds the menu data and then pushes it to the observer, if one is registered.
                // A failed load leaves everything unchanged.
                updatePluginMenuData();
                if (mDataObserver != null) {
                    mDataObserver.onMenuDataChange(mMenuAdapterData);
                }
            }

            @Override
            public void onGetFailed(String code, String msg) {
            }
        });
    }

    private static void updatePluginMenuData() {
        // Rebuilt from scratch on every call. Each VO shares the map's list object, so a plugin
        // added to an existing type also shows in its VO.
        mMenuAdapterData.clear();
        for (Map.Entry<String, ArrayList<Plugin>> entry : mPluginCollectionHashMap.entrySet()) {
            PluginCollectionVO pluginCollectionVO = new PluginCollectionVO();
            pluginCollectionVO.type = entry.getKey();
            pluginCollectionVO.plugins = entry.getValue();
            mMenuAdapterData.add(pluginCollectionVO);
        }
    }

    public static void start() {
        // Binding with BIND_AUTO_CREATE makes the system run onCreate and onBind. The connection
        // then delivers the binder, whose getService gives the running instance.
        if (sInstance == null) {
            ServiceConnection sCon = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service instanceof HttpLoggingBinder) {
                        HttpLoggingBinder binder = (HttpLoggingBinder) service;
                        sInstance = binder.getService();
                        // Without overlay permission, addView would fail, so the user is asked for
                        // it instead and the overlay waits for a later lifecycle event.
                        if (!PermissionUtil.canDrawOverlays(mContext)) {
                            requestPermission(mContext);
                        } else {
                            PluginCenter.showWindow();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            mContext.bindService(new Intent(mContext, PluginCenter.class), sCon, Context.BIND_AUTO_CREATE);
        }
    }

    public static void requestPermission(Context context) {
        String title = "";
        try {
            // The app label is used as the toast prefix; if the label resource cannot be found,
            // the prefix stays empty.
            title = context.getResources().getString(context.getApplicationInfo().labelRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // sHasRequestPermission limits the prompt to once per process, even if permission is still
        // missing.
        if (!PermissionUtil.canDrawOverlays(context) && !sHasRequestPermission) {
            Toast.makeText(context, title + "需要打开悬浮球权限", Toast.LENGTH_LONG).show();
            PermissionUtil.requestOverlays(context);
            sHasRequestPermission = true;
        }
    }

    public static void hide() {
        // Both hide and show are no-ops until the service connection has stored sInstance.
        if (sInstance != null) hideWindow();
    }

    public static void show() {
        if (sInstance != null) showWindow();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mWindowManager must be set before initFloatingWindow, which reads the display size from
        // it and passes it to the drag listener.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        initFloatingWindow(mContext);
        synchronized (PluginCenter.class) {
            // Creates every plugin registered before the service existed; later registrations are
            // created in registerPlugin.
            for (PluginCollectionVO pluginCollectionVO : mMenuAdapterData) {
                for (Plugin plugin : pluginCollectionVO.plugins) {
                    plugin.onCreate(contextWrapper);
                }
            }
            isCreated = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind; start() checks its type before reading the
        // service.
        return new HttpLoggingBinder();
    }

    private static void initFloatingWindow(Context context) {
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        floatingParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        floatingParams.gravity = Gravity.START | Gravity.TOP;
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        //悬浮球显示在右侧
        floatingParams.x = size.x - 200;
        floatingParams.y = 200;
        floatingWindow = LayoutInflater.from(contextWrapper).inflate(R.layout.interceptor_switch_btn, null);
        // The drag listener moves the window by updating floatingParams through mWindowManager;
        // taps still reach the click listener, which opens the menu.
        floatingWindow.setOnTouchListener(new DragOnTouchListener(floatingWindow, floatingParams, mWindowManager));
        floatingWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPluginMenuActivity(contextWrapper);
            }
        });
        CircleImageView btnFinish = floatingWindow.findViewById(R.id.btn_network_finish);
        //set grey for btnFinish
        ColorMatrix saturationMatrix = new ColorMatrix();
        // Saturation 0 renders the app icon shown in the button in greyscale.
        saturationMatrix.setSaturation(0);
        ColorMatrixColorFilter colormatrixfilter = new ColorMatrixColorFilter(saturationMatrix);
        btnFinish.setColorFilter(colormatrixfilter);
        btnFinish.setImageResource(context.getApplicationInfo().icon);
    }

    private static void showPluginMenuActivity(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The
            // caller passes contextWrapper, which wraps the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void showWindow() {
        // The flag prevents adding the same view twice, which WindowManager rejects. Without the
        // overlay permission addView throws, so the window waits for a later start.
        if (!isWindowShow && PermissionUtil.canDrawOverlays(mContext)) {
            // floatingWindow is null until the service's onCreate has run, so earlier calls do
            // nothing.
            if (floatingWindow != null) {
                // The flag is set only once addView has succeeded.
                mWindowManager.addView(floatingWindow, floatingParams);
                isWindowShow = true;
            }
        }
    }

    private static void hideWindow() {
        if (isWindowShow) {
            if (floatingWindow != null) {
                // removeViewImmediate detaches synchronously, so resetting the flag right after
                // lets a later showWindow add the same view again.
                mWindowManager.removeViewImmediate(floatingWindow);
                isWindowShow = false;
            }
        }
    }

    /**
     * Notified by callbackLifecycleChange with true when the first activity starts and false when
     * the last one stops.
     */
    public interface LifecycleCallback {
        void onLifecycleChange(boolean isForeground);
    }

    /**
     * Receives the shared mMenuAdapterData list after each successful remote plugin load.
     */
    public interface PluginMenuDataObserver {
        void onMenuDataChange(ArrayList<PluginCollectionVO> menuData);
    }

    /**
     * Inner binder that gives the bound client this service instance; start() stores it in
     * sInstance.
     */
    public class HttpLoggingBinder extends Binder {
        public PluginCenter getService() {
            return PluginCenter.this;
        }
    }
}
