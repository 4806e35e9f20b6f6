package com.lanvitor.android.sdk.dataupload.upload;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.dataupload.collect.CollectPlugin;
import com.lanvitor.android.sdk.dataupload.collect.DataPacket;
import com.lanvitor.android.sdk.dataupload.collect.IDataPacket;
import com.lanvitor.android.sdk.dataupload.collect.InformationCollector;
import com.lanvitor.android.sdk.dataupload.collect.entity.ExtraMetaInfo;
import com.lanvitor.android.sdk.dataupload.db.PluginExtraInfo;
import com.lanvitor.android.sdk.dataupload.upload.entity.StrategyInfo;
import com.lanvitor.android.sdk.dataupload.upload.network.entity.DeviceInfoDTO;
import com.lanvitor.android.sdk.dataupload.upload.network.entity.StrategyDTO;
import com.lanvitor.android.sdk.dataupload.upload.utils.SharedPrefHelper;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stores records in one CSV file per plugin code (CacheScheduler) and uploads each file to the data
 * track server when its strategy says so: once it holds the strategy's barrier of records (after
 * the barrier timeout, when there is one), by Qos order, on Wi-Fi only where asked. A failed upload
 * leaves the records in their file for the next one. All the work is done on one thread; the host
 * application is the one Sdk holds.
 */
public final class UploadManager {

    private static final String SERVER = "http://data-track.example/v1/";
    private static final String CSV_PREFIX = "v1_";
    private static final String CSV_SUFFIX = ".csv";

    /**
     * Sdk must hold the host application before this class is first used, since DATA_UPLOAD_DIR
     * reads it at class load.
     */
    public static final WeakReference<Application> sApplication =
            new WeakReference<>(Sdk.getHostInfo().getApplication());
    public static final File DATA_UPLOAD_DIR = new File(sApplication.get().getFilesDir(), "dataupload");

    /**
     * One thread does all file, strategy and sWaiting work. That is why sWaiting and sStrategies
     * need no locking.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();
    /**
     * Concurrent because register and submit run on callers' threads.
     */
    private static final Map<String, CollectPlugin<?>> sPlugins = new ConcurrentHashMap<>();
    private static final Set<String> sWaiting = new HashSet<>();
    private static Map<String, StrategyInfo> sStrategies;
    private static OkHttpClient sClient;
    private static ExtraMetaInfo sExtraMetaInfo = new ExtraMetaInfo("", "", "");

    private UploadManager() {
    }

    public static ExtraMetaInfo getExtraMetaInfo() {
        return sExtraMetaInfo;
    }

    /**
     * Registers a plugin under its code and lets it collect.
     */
    public static <T extends IDataPacket> void register(CollectPlugin<T> plugin) {
        sPlugins.put(plugin.pluginCode(), plugin);
        // The behaviour is given only after the plugin is in sPlugins, so its first records find
        // it.
        plugin.onTriggered(sApplication.get(), new CollectBehavior<>(plugin));
    }

    /**
     * Stores a record under the code of its class (its simple name) unless a plugin stores it.
     */
    @SuppressWarnings("unchecked")
    public static void submit(DataPacket packet) {
        save(pluginFor((Class<DataPacket>) packet.getClass()), Collections.singletonList(packet));
    }

    public static <T extends DataPacket> void submitList(List<T> packets, Class<T> cls) {
        // Copied because the worker thread reads the list later.
        save(pluginFor(cls), new ArrayList<>(packets));
    }

    @SuppressWarnings("unchecked")
    private static <T extends IDataPacket> CollectPlugin<T> pluginFor(Class<T> cls) {
        // Classes with the same simple name share one code and one file.
        final String code = cls.getSimpleName();
        CollectPlugin<?> plugin = sPlugins.get(code);
        if (plugin == null) {
            // Placeholder plugin: it collects nothing and only gives the class's records a code
            // and a file.
            plugin = new CollectPlugin<T>() {
                @Override
                public void onTriggered(Application application, CollectBehavior<T> behavior) {
                }

                @Override
                public String pluginCode() {
                    return code;
                }
            };
            sPlugins.put(code, plugin);
        }
        return (CollectPlugin<T>) plugin;
    }

    static <T extends IDataPacket> void save(final CollectPlugin<T> plugin, final List<T> packets) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // Recreated on every save, in case the directory was removed.
                DATA_UPLOAD_DIR.mkdirs();
                CacheScheduler.getInstance().save(plugin, packets);
                uploadDue();
            }
        });
    }

    /**
     * Uploads, in Qos order, each file whose strategy lets it go now; one that must wait for its
     * barrier timeout is looked at again then.
     */
    private static void uploadDue() {
        String[] names = DATA_UPLOAD_DIR.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(CSV_PREFIX) && name.endsWith(CSV_SUFFIX);
            }
        });
        // File.list gives null when the directory is missing or cannot be read.
        if (names == null) {
            return;
        }
        Map<String, StrategyInfo> known = strategies(false);
        List<String> codes = new ArrayList<>();
        for (String name : names) {
            // For example "v1_Login.csv" gives the code "Login".
            codes.add(name.substring(CSV_PREFIX.length(), name.length() - CSV_SUFFIX.length()));
        }
        // A code the strategies kept so far do not name is asked of the server again.
        final Map<String, StrategyInfo> strategies = known.keySet().containsAll(codes) ? known : strategies(true);
        // Files with no known strategy stay on disk and are not uploaded.
        codes.retainAll(strategies.keySet());
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // A lower Qos is uploaded first. The comparator never sees a missing code, because
                // of retainAll above.
                return Integer.compare(strategies.get(a).getUploadQos(), strategies.get(b).getUploadQos());
            }
        });
        // Wi-Fi is checked once per pass, not per file.
        boolean wifi = InformationCollector.getInstance().getNetworkIntType(sApplication.get()) == InformationCollector.NETWORK_WIFI;
        for (final String code : codes) {
            StrategyInfo strategy = strategies.get(code);
            File file = new File(DATA_UPLOAD_DIR, CSV_PREFIX + code + CSV_SUFFIX);
            // A Qos of Integer.MAX_VALUE means never upload. A barrier of 0 or less lets any
            // listed file through.
            if (strategy.getUploadQos() == Integer.MAX_VALUE || (strategy.isUploadWifiOnly() && !wifi)
                    || records(file) < strategy.getUploadBarrier()) {
                continue;
            }
            // Only the first pass to reach the barrier schedules the delayed upload. Later passes
            // find the code in sWaiting and skip it. For example, with a barrier of 50 and a
            // timeout of 30000, the 50th record starts a 30 s wait, and then the file goes with
            // whatever it holds by then (say 63).
            if (strategy.getUploadBarrierTimeout() > 0 && sWaiting.add(code)) {
                WORKER.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the same worker, so it never overlaps a pass. It does not check
                        // the barrier, Wi-Fi or Qos again.
                        upload(code);
                        sWaiting.remove(code);
                    }
                }, strategy.getUploadBarrierTimeout(), TimeUnit.MILLISECONDS);
            } else if (!sWaiting.contains(code)) {
                upload(code);
            }
        }
    }

    /**
     * Sends one code's file; it is deleted once the server took it, and put back otherwise.
     */
    private static void upload(String code) {
        CacheScheduler.CachedData data = CacheScheduler.CachedData.create(code,
                new File(DATA_UPLOAD_DIR, CSV_PREFIX + code + CSV_SUFFIX));
        // There is nothing to send for this code.
        if (data == null) {
            return;
        }
        try {
            byte[] csv = Files.readAllBytes(data.getFile().toPath());
            FormBody body = new FormBody.Builder()
                    .add("l", code)
                    .add("v", "1")
                    .add("device", new Gson().toJson(new DeviceInfoDTO()))
                    .add("data", new String(csv, StandardCharsets.UTF_8))
                    .build();
            Response response = client().newCall(new Request.Builder().url(SERVER + "common").post(body).build()).execute();
            String answer = response.body() == null ? "" : response.body().string();
            // A body that is not a JSON object with a boolean "success" throws, and the catch
            // records it as a failure.
            if (!response.isSuccessful() || !JsonParser.parseString(answer).getAsJsonObject().get("success").getAsBoolean()) {
                data.uploadFailed(response.code() + " " + answer);
                return;
            }
            // Counted before uploadSuccess, while the file still holds what was sent.
            int count = records(data.getFile());
            data.uploadSuccess();
            CollectPlugin<?> plugin = sPlugins.get(code);
            // After a restart, a leftover file's code may have no plugin registered yet. Then no
            // upload info is kept.
            if (plugin != null) {
                PluginExtraInfo info = new PluginExtraInfo();
                info.lastUploadTime = System.currentTimeMillis();
                info.lastUploadCount = count;
                SharedPrefHelper.getInstance().setPluginExtraInfo(plugin, info);
            }
        } catch (Exception e) {
            data.uploadFailed(String.valueOf(e.getMessage()));
        }
    }

    /**
     * The strategies by code: the server's (kept for later runs), else those kept from before.
     */
    private static Map<String, StrategyInfo> strategies(boolean refresh) {
        // Cached strategies are reused unless a refresh is forced.
        if (sStrategies != null && !refresh) {
            return sStrategies;
        }
        List<StrategyInfo> list = null;
        try {
            Response response = client().newCall(new Request.Builder().url(SERVER + "strategy").build()).execute();
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (response.isSuccessful() && answer.get("success").getAsBoolean()) {
                List<StrategyDTO> dtos = new Gson().fromJson(answer.get("data"), new TypeToken<List<StrategyDTO>>() {
                }.getType());
                list = new ArrayList<>();
                for (StrategyDTO dto : dtos) {
                    list.add(new StrategyInfo(dto));
                }
                SharedPrefHelper.getInstance().setStrategy(list);
            }
        } catch (Exception e) {
            // Any error, including a missing body or a non-JSON answer, falls back to the
            // strategies kept before.
            list = null;
        }
        boolean fetched = list != null;
        if (list == null) {
            list = SharedPrefHelper.getInstance().getStrategy();
        }
        Map<String, StrategyInfo> map = new HashMap<>();
        if (list != null) {
            for (StrategyInfo each : list) {
                // If two strategies share a code, the later one wins.
                map.put(each.getCode(), each);
            }
        }
        // Only a server answer is cached. After a fallback, the next forced call asks the server
        // again. With nothing kept, the map is empty and nothing uploads.
        if (fetched) {
            sStrategies = map;
        }
        return map;
    }

    /**
     * The number of records in a CSV file (its rows less the header).
     */
    private static int records(File file) {
        if (!file.exists()) {
            return 0;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int rows = 0;
            for (byte b : bytes) {
                if (b == 2) {
                    rows++;
                }
            }
            // An empty file, or one with only its header, gives 0 rather than -1.
            return Math.max(rows - 1, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Created lazily and shared. Each call gets 10 s to connect and 10 s to read.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        }
        return sClient;
    }
}
