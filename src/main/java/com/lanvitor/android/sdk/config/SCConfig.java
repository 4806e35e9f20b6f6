/*
 * Keeps the app's host table, a map from host key to address, built from JSON assets or from a
 * copy saved in SharedPreferences, according to the build type. setup must run first: it stores
 * the Config, opens the preferences file and builds the Retrofit HostService, and later calls use
 * all three. In non-release builds, showConfig fetches environments from the config center and
 * offers them, together with matching local asset files, in an OptionPicker. The chosen
 * environment becomes a host map, gets alias keys from HostCompat, is saved, and is passed to the
 * OnHostPickedListener. getHostMap rebuilds one shared static map on every call, and
 * scanLackRNHost checks keys listed in .rnjson assets against the debug and release tables.
 */
package com.lanvitor.android.sdk.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.config.model.Env;
import com.lanvitor.android.sdk.config.model.Host;
import com.lanvitor.android.sdk.config.model.ModuleHost;
import com.lanvitor.android.sdk.config.model.TestNativeName;
import com.lanvitor.android.sdk.config.service.BaseResponse;
import com.lanvitor.android.sdk.config.service.HostService;
import com.lanvitor.android.sdk.config.view.IPickerModel;
import com.lanvitor.android.sdk.config.view.LackHostActivity;
import com.lanvitor.android.sdk.config.view.OptionPicker;
import com.lanvitor.compat.HostCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All state apart from the listener is static, so every caller shares the same config,
 * preferences, service and host map; with() gives the one instance that holds the listener.
 */
public class SCConfig {
    public static final String ACTION_SCAN_HOST_LIST = "ACTION_SCAN_HOST_LIST";
    public static final String EXTRA_SCAN_HOST_LIST = "EXTRA_SCAN_HOST_LIST";
    /**
     * Preferences key under which saveHostToDb stores the picked host map as a single JSON string.
     */
    private static final String TEST_CENTER_HOSTS = "testCenterHosts";
    /**
     * Both release tables are loaded DEFAULT_PRODUCT_HOSTS first, then PRODUCT_HOSTS, so a key
     * present in both takes the PRODUCT_HOSTS value.
     */
    private static final String PRODUCT_HOSTS = "productHosts.json";
    private static final String DEFAULT_PRODUCT_HOSTS = "defaultProductHosts.json";
    private static final String TAG = "SCConfig";
    private static final String DB_TEST_HOST_CENTER = "testCenterHosts.db";
    private static final String CONFIG_CENTER_HOST = "https://config.example";
    /**
     * getHostMap returns this object itself, so a caller's reference is cleared and refilled by
     * the next getHostMap call.
     */
    private volatile static Map<String, String> sHostMap = new HashMap<>();
    private volatile static HostService mHostService;
    private volatile static Gson sGson;
    private volatile static SharedPreferences sSharedPreferences;
    private volatile static Config sConfig;
    private volatile static Application sApplication;
    /**
     * Since with() returns a single instance, each showConfig call replaces the listener that
     * later pick callbacks notify.
     */
    private OnHostPickedListener mOnHostPickedListener;
    private volatile static SCConfig sInstance;
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    /**
     * 初始化配置中心
     */
    public static void setup(Application application, Config config) {
        // showConfig, getHostMap and scanLackRNHost read sApplication, sSharedPreferences and
        // mHostService, which stay null until this runs.
        sApplication = application;
        sConfig = config;
        sSharedPreferences = sApplication.getSharedPreferences(DB_TEST_HOST_CENTER, Context.MODE_PRIVATE);
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(CONFIG_CENTER_HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mHostService = retrofit.create(HostService.class);
    }
    /**
     * 获取单例
     */
    public static SCConfig with() {
        // The volatile field lets the unlocked first check see a fully built instance, and the
        // second check inside the lock stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (SCConfig.class) {
                if (sInstance == null) {
                    sInstance = new SCConfig();
                }
            }
        }
        return sInstance;
    }

    public static Config getConfig(){
        return sConfig;
    }

    public interface Config {
        String getAppVersion();

        BuildType getBuildType();

        AppType getAppType();

        String getTestDefaultHost();
    }

    /**
     * A null test host makes getTestDefaultHost fall back to the file chosen by build type.
     */
    public static abstract class ConfigAdapter implements Config {
        @Override
        public String getAppVersion() {
            return "";
        }

        @Override
        public String getTestDefaultHost() {
            return null;
        }
    }

    public static abstract class DefaultConfig implements Config {
        @Override
        public BuildType getBuildType() {
            // Maps the base SDK build type: DEV to DEBUG, TEST to BETA, PRE to PREVIEW. Null or
            // any other value gives RELEASE, which makes isConfigDebug false.
            BuildType releaseBuildType = BuildType.RELEASE;
            com.lanvitor.android.sdk.sdkbase.BuildType buildType = getBaseBuildType();
            if (buildType != null) {
                switch (buildType) {
                    case DEV:
                        releaseBuildType = BuildType.DEBUG;
                        break;
                    case TEST:
                        releaseBuildType = BuildType.BETA;
                        break;
                    case PRE:
                        releaseBuildType = BuildType.PREVIEW;
                        break;
                }
            }
            return releaseBuildType;
        }

        public abstract com.lanvitor.android.sdk.sdkbase.BuildType getBaseBuildType();
    }

    /**
     * Synchronized so that concurrent callers can't interleave clear and putAll on the shared map.
     * The table is recomputed from assets and preferences each time, so a pick saved just before
     * shows up at once.
     */
    public synchronized Map<String, String> getHostMap() {
        Map<String, String> hostMap = mergeHost(sApplication);
        sHostMap.clear();
        sHostMap.putAll(hostMap);
        return sHostMap;
    }

    /**
     * app中所属的类型
     */
    public static class AppType {
        /**
         * The key and token of the active type are sent with every HostService request;
         * getConfigAppType falls back to DFC when no Config is set.
         */
        public static AppType DFC = new AppType("dafengche", "<DFC_TOKEN>");
        public static AppType CN = new AppType("cheniu", "<CN_TOKEN>");
        public static AppType TGC = new AppType("destiny", "<TGC_TOKEN>");
        public static AppType WB = new AppType("workbench", "<WB_TOKEN>");
        public static AppType POS = new AppType("pos", "<POS_TOKEN>");
        public static AppType MCGJ = new AppType("mcgj", "<MCGJ_TOKEN>");
        public static AppType GUANGHUI = new AppType("guanghui", "<GUANGHUI_TOKEN>");
        public static AppType INFINITI = new AppType("infiniti", "<INFINITI_TOKEN>");
        public static AppType YONGDA = new AppType("yongda", "<YONGDA_TOKEN>");
        private final String mKey;
        private final String mToken;

        public AppType(String key, String token) {
            mKey = key;
            mToken = token;
        }

        public String getKey() {
            return mKey;
        }

        public String getToken() {
            return mToken;
        }
    }

    public enum BuildType {
        DEBUG, BETA, PREVIEW, RELEASE
    }

    public void showConfig(final Context context, OnHostPickedListener onHostPickedListener) {
        mOnHostPickedListener = onHostPickedListener;
        // The listener is stored before the request so that the asynchronous picker callbacks can
        // reach it. A null body or null data shows a toast with the HTTP code and message instead
        // of opening the picker.
        mHostService.getEnvs(getConfigAppType().getKey(), getConfigAppType().getToken()).enqueue(new Callback<BaseResponse<List<Env>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<Env>>> call, Response<BaseResponse<List<Env>>> response) {
                final List<Env> envs = response.body() == null ? null : response.body().getData();
                if (envs == null) {
                    Toast.makeText(context, "获取配置失败：code " + response.code() + ", message: " + response.message(), Toast.LENGTH_SHORT).show();
                } else {
                    showInner(context, envs);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<Env>>> call, Throwable t) {
                Toast.makeText(context, "获取配置失败： cause" + t.getCause() + ", message: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface OnHostPickedListener {
        void onHostPicked(Map<String, String> hostMap);
    }

    public void scanLackRNHost(Context context) {
        // Release builds, and calls made before setup, only get a toast; nothing is scanned.
        if (!isConfigDebug()) {
            Toast.makeText(context, "仅支持测试环境下扫描", Toast.LENGTH_SHORT).show();
            return;
        }
        List<ModuleHost> assertHostList = scanRNJson(context);
        List<ModuleHost> lackDebugHosts = new ArrayList<>();
        List<ModuleHost> lackReleaseHosts = new ArrayList<>();
        // Each module is checked against both tables separately and appears in a missing list with
        // only the keys that table lacks. For example, hosts [a, b] with only a in the debug table
        // give a debug copy holding [b]. Modules whose hosts list is null are skipped.
        for (ModuleHost assertModuleHost : assertHostList) {
            if (assertModuleHost.getHosts() == null) {
                continue;
            }
            List<String> lackDebugList = new ArrayList<>();
            List<String> lackReleaseList = new ArrayList<>();
            // debug 环境下扫描
            Map<String, String> debugHostMap = SCConfig.with().getDebugHostMap();
            for (String rnHost : assertModuleHost.getHosts()) {
                if (!debugHostMap.containsKey(rnHost)) {
                    lackDebugList.add(rnHost);
                }
            }
            if (!lackDebugList.isEmpty()) {
                ModuleHost lackDebug = assertModuleHost.copy();
                lackDebug.setHosts(lackDebugList);
                lackDebugHosts.add(lackDebug);
            }
            // release 环境下扫描
            Map<String, String> releaseHostMap = SCConfig.with().getReleaseHostMap();
            for (String rnHost : assertModuleHost.getHosts()) {
                if (!releaseHostMap.containsKey(rnHost)) {
                    lackReleaseList.add(rnHost);
                }
            }
            if (!lackReleaseList.isEmpty()) {
                ModuleHost lackRelease = assertModuleHost.copy();
                lackRelease.setHosts(lackReleaseList);
                lackReleaseHosts.add(lackRelease);
            }
        }
        // Both lists are always attached, even when empty, so LackHostActivity opens after every
        // scan.
        Intent intent = new Intent(context, LackHostActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_LACK_DEBUG", new ArrayList<Parcelable>(lackDebugHosts));
        intent.putParcelableArrayListExtra("EXTRA_LACK_RELEASE", new ArrayList<Parcelable>(lackReleaseHosts));
        context.startActivity(intent);
    }

    private List<ModuleHost> scanRNJson(Context context) {
        List<ModuleHost> assertModuleHostList = new ArrayList<>();
        List<String> assetNameList = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            // Only the asset root is listed, so files in subfolders are not found. An IOException
            // leaves the name list empty and no modules are returned.
            String[] assets = assetManager.list("");
            for (int i = 0; i < assets.length; i++) {
                String asset = assets[i];
                if (asset.endsWith(".rnjson")) {
                    assetNameList.add(assets[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String assertName : assetNameList) {
            String hostString = getHostFromAsset(context, assertName);
            // Each .rnjson asset is parsed as a whole into one ModuleHost.
            ModuleHost assertModuleHost = getGson().fromJson(hostString, ModuleHost.class);
            assertModuleHostList.add(assertModuleHost);
        }
        return assertModuleHostList;
    }

    /**
     * 扫描出本地的 json 文件，用于支持切换本地 json host
     */
    private List<TestNativeName> scanNativeTestJson(Context context) {
        List<TestNativeName> testNativeNameList = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            String[] assets = assetManager.list("");
            for (String assetFileName : assets) {
                // 筛选 native 环境下可选 json 文件，规则为以 local 开头，并且以 Hosts.json 结尾
                if (assetFileName.startsWith("local") && assetFileName.endsWith("Hosts.json")) {
                    // 在 app 中显示的环境名称：例如 localDevaHosts.json 显示为：localDevaHosts
                    String nativeName = assetFileName.substring(0, assetFileName.length() - ".json".length());
                    testNativeNameList.add(new TestNativeName(assetFileName, nativeName));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return testNativeNameList;
    }

    private void showInner(final Context context, List<Env> envs) {
        List<IPickerModel> envList = new ArrayList<>();
        List<TestNativeName> testNativeNameList = scanNativeTestJson(context);
        // Local asset environments come before the server environments in the picker.
        envList.addAll(testNativeNameList);
        envList.addAll(envs);
        new OptionPicker(context).withData(envList).withOptionPickedListener(new OptionPicker.OnOptionPickedListener() {
            @Override
            public void onOptionPicked(String showName, String envName) {
                // envName decides the branch. The local branch opens showName as an asset file
                // name, and the server branch sends showName as the env type of the host request.
                if (TestNativeName.checkNativeName(envName)) { // 临时测试环境
                    dealWithClickNativeTestHost(context, showName);
                } else { //后台管理系统发布环境
                    getHostDataByEnv(context, showName, envName);
                }
            }
        }).show();
    }

    private void dealWithClickNativeTestHost(Context context, String fileName) {
        // 切换native本地测试环境
        String json = getHostFromAsset(context, fileName);
        // A missing or empty asset gives an empty map, which is still saved. It then holds only
        // H5Setting = "test", and because that stored map is non-empty, debug lookups use it
        // instead of the default asset.
        Map<String, String> map = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        // Local asset environments are always tagged "test".
        saveHostToDb(map, "test");
        if (mOnHostPickedListener != null) {
            mOnHostPickedListener.onHostPicked(getHostMap());
        }
        Toast.makeText(context, "环境成功切换至：" + fileName + "， 重启应用后生效", Toast.LENGTH_LONG).show();
    }

    private void getHostDataByEnv(final Context context, final String envType, final String envName) {
        // An empty env type returns without a request, so neither a toast nor the listener fires.
        if (TextUtils.isEmpty(envType)) {
            return;
        }
        //切换后台管理系统测试环境
        mHostService.getHosts(getConfigAppType().getKey(), getConfigAppType().getToken(), envType).enqueue(new Callback<BaseResponse<List<Host>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<Host>>> call, Response<BaseResponse<List<Host>>> response) {
                List<Host> hosts = response.body() == null ? null : response.body().getData();
                if (hosts == null) {
                    Toast.makeText(context, "获取配置失败：code " + response.code() + ", message: " + response.message(), Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> map = new HashMap<>(hosts.size());
                    for (Host host : hosts) {
                        // If the response repeats a key, the last value wins.
                        map.put(host.getKey(), host.getValue());
                    }
                    String env;
                    // The env type chooses the tag that becomes the default H5Setting: PRO gives
                    // "online", PREPUB gives "prepub", and anything else gives "test".
                    switch (envType) {
                        case "PRO":
                            env = "online";
                            break;
                        case "PREPUB":
                            env = "prepub";
                            break;
                        default:
                            env = "test";
                            break;
                    }
                    saveHostToDb(map, env);
                    if (mOnHostPickedListener != null) {
                        mOnHostPickedListener.onHostPicked(getHostMap());
                    }
                    Toast.makeText(context, "环境成功切换至：" + envName + "， 重启应用后生效", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<Host>>> call, Throwable t) {
                Toast.makeText(context, "获取配置失败： cause" + t.getCause() + ", message: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the saved table whole when it has any entry, otherwise the default asset. The two are
     * never merged, so a saved pick hides asset keys it lacks.
     */
    private Map<String, String> getDebugHostMap() {
        Map<String, String> debugHostMap = new HashMap<String, String>();
        String json = getHostFromAsset(sApplication, getTestDefaultHost());
        Map<String, String> assetMap = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        Map<String, String> dbMap = getHostFromDb();
        if (dbMap.size() > 0) {
            debugHostMap.putAll(dbMap);
        } else {
            debugHostMap.putAll(assetMap);
        }
        return debugHostMap;
    }

    /**
     * Merges the two release assets, with product values overriding default values for shared
     * keys; a missing file adds nothing.
     */
    private Map<String, String> getReleaseHostMap() {
        Map<String, String> releaseHostMap = new HashMap<>();
        String json = getHostFromAsset(sApplication, DEFAULT_PRODUCT_HOSTS);
        Map<String, String> defaultReleaseMap = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        json = getHostFromAsset(sApplication, PRODUCT_HOSTS);
        Map<String, String> productMap = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        releaseHostMap.putAll(defaultReleaseMap);
        releaseHostMap.putAll(productMap);
        return releaseHostMap;
    }

    /**
     * debug 模式
     */
    public static boolean isConfigDebug() {
        // False before setup, and false whenever the build type is RELEASE.
        return sConfig != null && BuildType.RELEASE != sConfig.getBuildType();
    }

    /**
     * app 类型
     */
    public static AppType getConfigAppType() {
        if (sConfig != null) {
            return sConfig.getAppType();
        }
        return AppType.DFC;
    }

    /**
     * app 版本号
     *
     * @return 没有设置时返回 null
     */
    public static String getConfigAppVersion() {
        if (sConfig != null) {
            return sConfig.getAppVersion();
        }
        return null;
    }

    /**
     * A non-null value from Config wins. Otherwise DEBUG and BETA use devaHosts.json, PREVIEW uses
     * prepubHosts.json, and RELEASE, or no Config at all, uses the product file.
     */
    public static String getTestDefaultHost() {
        if (sConfig != null) {
            String testDefaultHost = sConfig.getTestDefaultHost();
            if (testDefaultHost != null) {
                return testDefaultHost;
            }
            switch (sConfig.getBuildType()) {
                case DEBUG:
                case BETA:
                    return "devaHosts.json";
                case PREVIEW:
                    return "prepubHosts.json";
                default:
                    return PRODUCT_HOSTS;
            }
        }
        return PRODUCT_HOSTS;
    }

    /**
     * Chooses between the two rules by isConfigDebug: debug builds use the saved pick or else the
     * default asset, and release builds always use the two release assets and ignore any saved
     * pick.
     */
    private Map<String, String> mergeHost(Context context) {
        Map<String, String> hostMap = new HashMap<>();
        if (isConfigDebug()) {
            String json = getHostFromAsset(context, getTestDefaultHost());
            Map<String, String> assetMap = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            Map<String, String> dbMap = getHostFromDb();
            if (dbMap.size() > 0) {
                hostMap.putAll(dbMap);
            } else {
                hostMap.putAll(assetMap);
            }
        } else {
            String json = getHostFromAsset(context, DEFAULT_PRODUCT_HOSTS);
            Map<String, String> defaultReleaseMap = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            json = getHostFromAsset(context, PRODUCT_HOSTS);
            Map<String, String> productMap = TextUtils.isEmpty(json) ? new HashMap<String, String>() : getGson().fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            hostMap.putAll(defaultReleaseMap);
            hostMap.putAll(productMap);
        }
        return hostMap;
    }

    private static String getHostFromAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String msg;
            // Lines are joined without separators, so line breaks in the asset are dropped.
            while ((msg = reader.readLine()) != null) {
                builder.append(msg);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            // A missing asset is only logged at debug level and gives null, which the map loaders
            // turn into an empty map through TextUtils.isEmpty.
            Log.d(TAG, "请将host配置文件放置于asset文件夹中，并命名为：" + fileName);
        }
        return null;
    }

    /**
     * Created on first use and then shared by every parse and save.
     */
    private static Gson getGson() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    /**
     * Changes the passed map in place. For each canonical key in HostCompat.KEY_MAP that has a
     * non-empty value, every alias not already present gets that value, and aliases the source
     * already sets keep their own values. For example, with canonical key k aliased to k2 and a
     * map {k: x} from a local pick, the saved JSON is {k: x, k2: x, H5Setting: test}.
     */
    private void saveHostToDb(Map<String, String> map, String whichEnvTest) {
        Map<String, Set<String>> conventionMap = Collections.unmodifiableMap(HostCompat.KEY_MAP);

        for (String key : conventionMap.keySet()) {
            // 无此配置
            String value = map.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            // 无配置的别名
            Set<String> sameKeySet = conventionMap.get(key);
            if (sameKeySet == null) {
                continue;
            }

            for (String sameKey : sameKeySet) {
                if (!map.containsKey(sameKey)) {
                    map.put(sameKey, value);
                }
            }
        }
        // 设置自带的 H5 host，默认设置成当前环境
        if (!map.containsKey("H5Setting")) {
            map.put("H5Setting", whichEnvTest);
        }
        String hostMapJson = getGson().toJson(map);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the getHostMap call that follows already reads the new table.
        sSharedPreferences.edit().putString(TEST_CENTER_HOSTS, hostMapJson).apply();
    }

    private Map<String, String> getHostFromDb() {
        // The "{}" default gives an empty map before any pick, which makes the debug lookups fall
        // back to the asset file.
        String hostJson = sSharedPreferences.getString(TEST_CENTER_HOSTS, "{}");
        return getGson().fromJson(hostJson, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
