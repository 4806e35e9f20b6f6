/*
 * Manages H5 offline bundles kept under the app's files directory: init builds a directory tree
 * and an index file, restores backups, unpacks zip bundles shipped in assets, then asks a remote
 * service which bundles have newer versions and downloads, MD5-checks and unzips them. All bundle
 * state lives in the index read and written through IndexHelper, which maps a module name to its
 * current version, an enable flag and per-version records of path, online URL, env and branch. URL
 * requests are answered from that index; when a bundle is still being unpacked or downloaded the
 * caller gets DOING, and its callback waits in RequireCallbackManager until notifyRetry replays
 * the lookup. Background steps share one single-thread executor, and the static flags
 * isStartNetwork and isEndNetwork tell requests whether the online update has begun or ended. init
 * must run before anything else, because every path and the network service are set there.
 */
package com.lanvitor.android.jarvis.webview.bundle.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5Bundle;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5BundleArg;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5BundleHistory;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5BundleResult;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5Response;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5ZipConfig;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.HistoryBundleResponse;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.JarvisWebviewBundleIdx;
import retrofit2.ext.FileResponseBodyConverters;
import com.lanvitor.android.jarvis.webview.bundle.manager.network.Service;
import retrofit2.ext.bean.StdResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * H5离线包管理：解压assets内置包、在线更新bundle，并维护jarvis-h5.idx索引
 * <p>
 * DEBUG = 非RROD环境
 * DEBUG且DEBUG_HOTFIX_ENABLE为false时，跳过在线更新bundle
 * <p>
 * LOAD_TYPE 加载策略  默认为 1 同步加载  2 异步加载
 */
final class BundleManagerImpl {
    /**
     * Environment passed to init. Its value is sent with update requests and is the env written
     * into a default asset config; DEBUG is true whenever it is anything but RROD.
     */
    private static H5BundleEnv ENV;
    /**
     * Built by buildNetworkService only when the directory tree and index exist. The update,
     * download and history requests all go through it.
     */
    private static Service sNetworkService;
    /**
     * Immediate mode only: lookup keys requested before the online update started. Filled and read
     * under LOCK; updateFinished and the update response replay them through notifyRetry so their
     * queued callbacks get a final answer.
     */
    private static Set<String> pendingSimpleNames = new HashSet<>();
    /**
     * Names of the bundles returned by the update request, added in immediate mode and removed as
     * each download completes; an empty set after a removal is what marks the update as ended.
     */
    private static Set<String> loadingBundleSimpleNames = new HashSet<>();
    /**
     * Set once the update response carrying bundle items arrives, or by updateFinished. volatile,
     * so checks made outside LOCK see the latest value.
     */
    private static volatile boolean isStartNetwork = false;
    /**
     * Set when every returned bundle has finished downloading, when the update is skipped in DEBUG
     * without hotfix, by updateFinished, or by requireH5Url for a miss before the update starts.
     * changeBundleVersion refuses to run until it is true.
     */
    private static volatile boolean isEndNetwork = false;
    //默认为 1 同步加载  2 异步加载
    static int LOAD_TYPE=BundleManager.LOAD_TYPE_LAG;
    static String TAG = "jarvis_webview_bundle_manager";
    //非RROD环境时为true
    static boolean DEBUG;
    //false:DEBUG模式下不在线更新bundle；true:DEBUG模式下也在线更新bundle
    static boolean DEBUG_HOTFIX_ENABLE;
    //开启则在线更新asset的bundle包
    static boolean NEED_ONLINE_UPDATE_BUNDLE=true;
    /**
     * Set by init; only its files directory is read here, to root every path below.
     */
    static Context CONTEXT;
    /**
     * Filled by init from CONTEXT. Stays null until then, so every file step depends on init
     * having run.
     */
    static String DIR_ROOT = null; //目录  /files/jarvis
    //文件夹相关 h5资产存放目录
    static String DIR_BUNDLE_H5 = null; //目录  /files/jarvis/bundle/h5
    //文件夹相关 zip、unzip下载缓存根目录
    static String DIR_DOWNLOAD = null; //目录  /files/jarvis/download
    //jarvis-h5.idx所在目录  /files/jarvis/jarvis-h5.idx
    static String FILE_IDX = null;
    /**
     * Folder inside assets that is scanned for bundle zips named PREFIX_JARVIS_ZIP + name + "." +
     * version + SUFFIX_ZIP.
     */
    static String ASSET_DIR = "h5bundle";
    /**
     * The separator used both to build zip names and to split them back: the name is the text up
     * to the first dot after the prefix, the version is everything after that dot.
     */
    static String SUFFIX_DOT = ".";
    /**
     * Temporary suffix used while copying or unzipping; organizeFiles deletes any leftover file
     * ending in it on the next start.
     */
    static String SUFFIX_TMP = SUFFIX_DOT + "tmp";
    /**
     * Files ending in this suffix are removed by cleanTrash via FileHelper.deleteRealSpecial.
     */
    static String SUFFIX_DEL = SUFFIX_DOT + "del";
    static String SUFFIX_ZIP = SUFFIX_DOT + "zip";
    static String SUFFIX_UNZIP = SUFFIX_DOT + "unzip";
    /**
     * Backup suffix; FileHelper.revertBak in organizeFiles puts such files back in place of the
     * originals at startup.
     */
    static String SUFFIX_BAK = SUFFIX_DOT + "bak";
    /**
     * Example of the naming rule: "mista.js.c.3.0.0.zip" gives name "js" and version "c.3.0.0",
     * because only the first dot after the prefix splits the two.
     */
    static String PREFIX_JARVIS_ZIP = "mista.";
    /**
     * Config read from the root of each unpacked bundle and parsed into H5ZipConfig, whose name
     * and version key the index record.
     */
    static String FILE_NAME_JARVIS_JSON = "mista.json";
    /**
     * Guards pendingSimpleNames, the start and end flags when they are checked together, and
     * RequireCallbackManager's callback map. Callback replays in notifyRetry run while it is held.
     */
    static final Object LOCK = new Object();
    /**
     * One worker thread, so asset unpacking, update handling, download post-processing and
     * callback replays run one at a time in the order they were submitted.
     */
    static ExecutorService executor;
    private static String APP_NAME;
    private static String APP_VERSION;
    /**
     * Used to find where the host starts in a local URL and to join scheme and host when one is
     * built.
     */
    private static String SCHEME_SEPARATOR = "://";
    private static String VIRTUAL_HOST = ".bundle.local-h5.example";



    static {
        // Created at class load, so the executor exists before init and before any public call
        // submits work.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Order matters here: the path fields are computed first because buildDirStruct,
     * buildNetworkService and organizeFiles all read them, and buildDirStruct must create the tree
     * before buildNetworkService, which builds the service only when the tree exists.
     * organizeFiles runs on the calling thread, so the index is tidied before the background step
     * reads it.
     */
    static void init(Context context,
                     H5BundleEnv env,
                     int loadType,
                     String appName,
                     String appVersion,
                     boolean debugHotfixEnable,
                     boolean needOnlineUpdateBundle) {
        CONTEXT=context;
        APP_NAME=appName;
        APP_VERSION=appVersion;
        ENV=env;
        // Every environment other than RROD counts as DEBUG, which enables the reset and
        // version-switch tools and changes how assets are installed.
        DEBUG=env!=H5BundleEnv.RROD;
        DEBUG_HOTFIX_ENABLE=debugHotfixEnable;
        NEED_ONLINE_UPDATE_BUNDLE=needOnlineUpdateBundle;
        LOAD_TYPE=loadType;
        //目录  /files/jarvis
        DIR_ROOT = CONTEXT.getFilesDir().getAbsolutePath() + File.separator + "jarvis";
        //文件夹相关 h5资产存放目录
        DIR_BUNDLE_H5 = DIR_ROOT + File.separator + "bundle" + File.separator + "h5";
        //文件夹相关 zip、unzip下载缓存根目录
        DIR_DOWNLOAD = DIR_ROOT + File.separator + "download";
        //文件
        FILE_IDX = DIR_ROOT + File.separator + "jarvis-h5.idx";
        // Creates the three directories and the index file when any of them is missing.
        buildDirStruct();
        buildNetworkService();
        organizeFiles();
        // Asset bundles are unpacked before the online update is requested, so the update request
        // lists the versions just installed from assets.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                assetBundle();
                if(NEED_ONLINE_UPDATE_BUNDLE){
                    networkBundle(null);
                    // Runs as soon as the update request has been enqueued, not after the
                    // downloads finish, because the response is handled by a later task on the
                    // same executor.
                    cleanTrash();
                }else {
                    // Without online update the phase ends here: both flags are set and pending
                    // immediate-mode requests are replayed.
                    updateFinished();
                }

            }
        });

    }


    /**
     * Resolves a page URL to the URL to load and answers through callback with SUCCESS and the
     * result, FAILED, or DOING followed later by a replayed lookup. The index key is the URL cut
     * before the first '#', or before the first '?' when there is no '#', so "shop#/list" looks up
     * "shop". The strategy picks the local virtual-host URL or the stored online URL; LOAD_TYPE
     * then decides whether a miss fails now or waits.
     */
    static void requireH5Url(LambdaCallback<H5Response> callback, String url, BundleManager.LoadStrategy strategy) {
        JarvisWebviewBundleIdx idx = IndexHelper.readJarvisIdx();
        String result = "";
        String simpleName = parseSimpleModuleName(url);
        // The key must have a record with a version map; otherwise result stays empty and the
        // load-type logic below handles the miss.
        if (idx.h5 != null && (idx.h5.get(simpleName) != null)
                && (idx.h5.get(simpleName).version != null)) {
            switch (strategy) {
                case OFFLINE_PRESENT:
                    // A record for the current version must exist; the local URL is built only
                    // when that record has an install path.
                    if (idx.h5 != null && (idx.h5.get(simpleName) != null) && (idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion) != null)) {
                        String pathname = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).pathname;
                        String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                        if (pathname != null) {
                            // The online base URL is passed only so the local URL can copy its
                            // http or https scheme.
                            result = assembleLocalH5Url(url, baseUrl);
                        }
                    }
                    break;
                case ONLINE_PRESENT:
                    // Answers with the stored online URL of the current version, whether or not it
                    // is installed locally.
                    if (idx.h5 != null && (idx.h5.get(simpleName) != null) && (idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion) != null)) {
                        String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                        if (baseUrl != null) {
                            result = baseUrl;
                        }
                    }
                    break;
                // Chooses by the enable flag: true gives the local URL, false the online one. The
                // flag comes from the update response via writeEnableInfo, is set true after an
                // asset install, and new network records start enabled.
                case AUTO_PRESENT:
                    if (idx.h5 != null && (idx.h5.get(simpleName) != null) && (idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion) != null)) {
                        if (idx.h5.get(simpleName).enable) {
                            String pathname = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).pathname;
                            String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                            if (pathname != null) {
                                result = assembleLocalH5Url(url, baseUrl);
                            }
                        } else {
                            String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                            if (baseUrl != null) {
                                result = baseUrl;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // In immediate mode, a miss before the update has started marks the update as ended. For
        // this same call the block below then sends DOING from the not-started branch and FAILED
        // from the ended branch.
        if(TextUtils.isEmpty(result)&&LOAD_TYPE==BundleManager.LOAD_TYPE_IMMEDIATELY&&(!isStartNetwork)&&(!isEndNetwork)){
            isEndNetwork=true;
        }

        //LOAD_TYPE为1时直接返回结果，本地无结果则等待assets解压
        if(LOAD_TYPE==BundleManager.LOAD_TYPE_LAG){
            if (TextUtils.isEmpty(result)) {
                //assets下存在尚未解压的对应zip包，则等待解压完成后回调
                    List<String> files = FileHelper.listAsset(ASSET_DIR, new FileHelper.Filter<String>() {
                        @Override
                        public boolean doFilter(String fileName) {
                            if (fileName == null
                                    || !fileName.startsWith(PREFIX_JARVIS_ZIP)
                                    || !fileName.endsWith(SUFFIX_ZIP)) {
                                return false;
                            }
                            String nameVersion = fileName.substring(PREFIX_JARVIS_ZIP.length(), fileName.length() - SUFFIX_ZIP.length());
                            String[] values = nameVersion.split("\\.");
                            if (values.length < 2) {
                                return false;
                            }
                            String simpleName = values[0];
                            String version = nameVersion.substring(simpleName.length() + SUFFIX_DOT.length());
                            //请求文件夹是否存在
                            boolean exist = FileHelper.exists(2, DIR_BUNDLE_H5 + File.separator + simpleName + File.separator + version);
                            return !exist;
                        }
                    });
                    boolean hitAsset=false;
                    for (String fileName : files) {
                        // An asset matches when its file name starts with the prefix, the lookup
                        // key and a dot, so key "js" matches "mista.js.c.3.0.0.zip".
                        String filePrefix = PREFIX_JARVIS_ZIP+simpleName+ SUFFIX_DOT;
                        //依次取命中的文件并回调
                        if(!TextUtils.isEmpty(fileName)&&fileName.startsWith(filePrefix)){
                            hitAsset=true;
                            //压缩包未解压完毕，通知DOING
                            RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.DOING, ""));
                            RequireCallbackManager.notifyDoing(simpleName,callback,strategy,url);
                        }
                    }
                    // No unpacked index entry and no pending asset for this key: nothing will
                    // change, so the request fails now.
                    if(!hitAsset){
                        RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.FAILED, ""));
                    }

            }else {

                RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.SUCCESS, result));
            }

        }
        // Immediate mode decides by update phase under LOCK. The three checks are separate ifs, so
        // a call made while the update is ended but not started runs both the first and the last
        // branch.
        if(LOAD_TYPE==BundleManager.LOAD_TYPE_IMMEDIATELY){
            synchronized (LOCK){
                if(!isStartNetwork){
                    // Queued here so the update response or updateFinished can replay it; until
                    // then the caller only sees DOING.
                    pendingSimpleNames.add(simpleName);
                    RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.DOING, ""));
                    RequireCallbackManager.notifyDoing(simpleName,callback,strategy,url);
                }
                if(isStartNetwork&&(!isEndNetwork)){
                    //进行中
                    if(loadingBundleSimpleNames.contains(simpleName)){
                        RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.DOING, ""));
                        RequireCallbackManager.notifyDoing(simpleName,callback,strategy,url);
                    }else {
                        // Key not being downloaded: the current index answer will not change, so
                        // it is given now.
                        if(TextUtils.isEmpty(result)){
                            //没有命中本地，失败
                            RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.FAILED, result));
                        }else {
                            //命中本地，成功
                            RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.SUCCESS, result));
                        }
                    }
                }

                // The update is over, so the index answer is final.
                if(isEndNetwork){
                    if(TextUtils.isEmpty(result)){
                        //已结束，还是没有命中本地，失败
                        RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.FAILED, result));
                    }else {
                        //已结束，命中本地，成功
                        RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.SUCCESS, result));
                    }
                }
            }
        }
    }


    /**
     * 供外部调用,url为全路径（包括页面module）,异步回调
     *
     * @param url
     */
    static void requireEnableUrl(final String url,final LambdaCallback<H5Response> requireH5UrlCallback) {
       // Public entry that always uses AUTO_PRESENT, so the enable flag decides between local and
       // online URLs.
       requireH5Url(requireH5UrlCallback,url,BundleManager.LoadStrategy.AUTO_PRESENT);
    }

    /**
     * 重置asset下所有zip,重来下。
     *
     * @param callback
     */
    static void resetAllAssetBundle(final LambdaCallback<Boolean> callback) {
        // Reset is only allowed outside RROD; in production the callback gets false and nothing is
        // touched.
        if (!DEBUG) {
            if (callback != null) {
                callback.onCallback(false);
            }
            return;
        }
        //目录是否都存在
        String DIR_ROOT_STR = DIR_ROOT;
        String DIR_BUNDLE_H5_STR = DIR_BUNDLE_H5;
        String DIR_DOWNLOAD_STR = DIR_DOWNLOAD;
        String FILE_IDX_STR = FILE_IDX;
        String[] DIR_FILES = new String[]{DIR_ROOT_STR, DIR_BUNDLE_H5_STR, DIR_DOWNLOAD_STR};
        String[] FILE_FILES = new String[]{FILE_IDX_STR};
        boolean dirFilesExists = FileHelper.exists(2, DIR_FILES);
        boolean fileFilesExists = FileHelper.exists(1, FILE_FILES);
        // Needs the tree and index created by init; otherwise reports false without queuing work.
        if (!dirFilesExists || !fileFilesExists) {
            if (callback != null) {
                callback.onCallback(false);
            }
            return;
        }
        // Re-unpacks every well-formed asset zip whatever the index says, replacing each version
        // record and making it current. success turns false if any zip fails, and the callback
        // runs on the executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                List<String> files = FileHelper.listAsset(ASSET_DIR, new FileHelper.Filter<String>() {
                    @Override
                    public boolean doFilter(String fileName) {
                        if (fileName == null
                                || !fileName.startsWith(PREFIX_JARVIS_ZIP)
                                || !fileName.endsWith(SUFFIX_ZIP)) {
                            return false;
                        }
                        String nameVersion = fileName.substring(PREFIX_JARVIS_ZIP.length(), fileName.length() - SUFFIX_ZIP.length());
                        String[] values = nameVersion.split("\\.");
                        // Keeps names that split into at least a name part and a version part.
                        return !(values.length < 2);
                    }
                });
                for (String fileName : files) {
                    if (!operateAssetBundle(fileName)) {
                        Log.w(TAG, "asset file unzip failed: " + fileName);
                        success = false;
                    }
                }
                if (callback != null) {
                    callback.onCallback(success);
                }
            }
        });
    }

    /**
     * 获取发版历史记录
     *
     * @param name
     * @param env     环境值
     * @param callback
     */
    static void requireBundleHistory(String name,
                                     String env,
                                     final LambdaCallback<List<H5BundleHistory>> callback) {
        // The callback always receives a list: the server's history items, or an empty list when
        // the body, data or value is missing or the request fails.
        sNetworkService.getH5BundleHistory(env, name)
                .enqueue(new Callback<StdResponse<H5BundleHistory.Items>>() {
                    @Override
                    public void onResponse(Call<StdResponse<H5BundleHistory.Items>> call, Response<StdResponse<H5BundleHistory.Items>> response) {
                        if (response.body() == null || response.body().getData() == null ||
                                response.body().getData().value == null) {
                            if (callback != null) {
                                callback.onCallback(new ArrayList<H5BundleHistory>());
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onCallback(response.body().getData().value);
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<H5BundleHistory.Items>> call, Throwable t) {
                        t.printStackTrace();
                        if (callback != null) {
                            callback.onCallback(new ArrayList<H5BundleHistory>());
                        }
                    }
                });

    }


    /**
     * 设置bundle 某一版本为可用版本,并替换下载bundle zip文件
     *
     * @param h5BundleHistory h5BundleHistory
     * @param callback        callback
     */
    static void changeBundleVersion(final H5BundleHistory h5BundleHistory, final LambdaCallback<HistoryBundleResponse> callback) {
        // Version switching is a non-RROD tool; production calls get FAILED at once.
        if (!DEBUG) {
            if (callback != null) {
                callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.FAILED));
            }
            return;
        }
        // Refused until the online update phase has ended, so the switch is not mixed with
        // downloads started at init.
        if (!isEndNetwork) {
            if (callback != null) {
                callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.FAILED));
            }
            return;
        }
        JarvisWebviewBundleIdx idx = IndexHelper.readJarvisIdx();
        boolean isLocal = false;
        // When the requested version is already installed, only curVersion is changed and the
        // index rewritten; the callback then gets SUCCESS or FAILED on the caller's thread,
        // depending on that write.
        if (idx.h5 != null && idx.h5.containsKey(h5BundleHistory.name)) {
            JarvisWebviewBundleIdx.NameInfo nameInfo = idx.h5.get(h5BundleHistory.name);
            if (nameInfo != null && nameInfo.version != null && nameInfo.version.containsKey(h5BundleHistory.version)) {
                JarvisWebviewBundleIdx.VersionInfo info = nameInfo.version.get(h5BundleHistory.version);
                if (info != null) {
                    isLocal = true;
                    //更改cur_version
                    nameInfo.curVersion = h5BundleHistory.version;
                    //写入idx
                    boolean writeResult = IndexHelper.writeJarvisIdx(idx);
                    if (writeResult) {
                        if (callback != null) {
                            callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.SUCCESS));
                        }
                    } else {
                        if (callback != null) {
                            callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.FAILED));
                        }
                    }
                }
            }
        }
        // Otherwise the version is downloaded on the executor: DOWNLOAD is reported first, then
        // SUCCESS or FAILED from operateNetworkBundle, which records the version and makes it
        // current on success.
        if (isLocal) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.DOWNLOAD));
                }
                H5Bundle h5Bundle = h5BundleHistory.transform2H5Bundle();
                //下载，操作本地包，设为可用
                Log.i(TAG, "changeBundleVersion,  download bundle:" + h5Bundle.toString());
                operateNetworkBundle(h5Bundle, new LambdaCallback<Boolean>() {
                    @Override
                    public void onCallback(Boolean bool) {
                        if (bool != null && bool) {
                            Log.i(TAG, "network download success: " + h5BundleHistory.repositoryZip);
                            if (callback != null) {
                                callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.SUCCESS));
                            }
                        } else {
                            Log.w(TAG, "network download failed: " + h5BundleHistory.repositoryZip);
                            if (callback != null) {
                                callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.FAILED));
                            }
                        }
                    }
                });
            }
        });
    }



    /**
     * 供外部获取h5资源
     * @param url
     * @return
     */
    static WebResourceResponse requireLocalH5Response(String url) {
        // Maps a virtual-host URL to a file inside the current version's directory and wraps it as
        // a WebResourceResponse. Returns null when the URL is not local, the key or version is
        // unknown, the path resolves outside the bundle directory, or the file cannot be opened.
        String path = locationFile(url);
        if (!TextUtils.isEmpty(path)) {
            InputStream stream = FileHelper.read2Stream(path);
            if (stream != null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mimeType = null;
                if (extension != null) {
                    // ".js" files get a fixed JavaScript MIME type; every other extension is
                    // looked up in MimeTypeMap, which can give null.
                    if (extension.equals("js")) {
                        mimeType = "application/x-javascript";
                    } else {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                }
                // The charset is always utf-8, whatever the file type.
                return new WebResourceResponse(
                        mimeType,
                        "utf-8",
                        stream
                );
            }
        }
        return null;
    }

    /**
     * 供外部获取url对应的本地模块信息
     * @return
     */
    static BundleManager.H5BundleInfo requireLocalH5BundleInfo(String url){
        if(!TextUtils.isEmpty(url)&&url.contains(VIRTUAL_HOST)){
            int idx = url.indexOf(SCHEME_SEPARATOR);
            String host_module=url.substring(idx+SCHEME_SEPARATOR.length());
            String simpleName=host_module.split("\\.")[0];
            JarvisWebviewBundleIdx bundleIdx=IndexHelper.readJarvisIdx();
            JarvisWebviewBundleIdx.NameInfo nameInfo=bundleIdx.h5.get(simpleName);
            if (nameInfo != null && nameInfo.version != null) {
                JarvisWebviewBundleIdx.VersionInfo info= nameInfo.version.get(nameInfo.curVersion);
                if(info!=null){
                    BundleManager.H5BundleInfo h5BundleInfo=new BundleManager.H5BundleInfo();
                    h5BundleInfo.name=simpleName;
                    h5BundleInfo.version=nameInfo.curVersion;
                    h5BundleInfo.env=info.env;
                    h5BundleInfo.pathname=info.pathname;
                    h5BundleInfo.onlineUrl=info.url;
                    h5BundleInfo.branch=info.branch;
                    return h5BundleInfo;
                }
            }
        }
        return null;
    }

    /**
     * 获取本地所有已安装Bundle信息
     */
    static List<BundleManager.LocalH5BundleInfo> requireLocalH5Bundles(){
        // Builds one entry per name whose version map is present, each listing every stored
        // version with its path, env, branch and online URL, plus the current version. Records
        // created only by writeEnableInfo appear with an empty version list.
        List<BundleManager.LocalH5BundleInfo> h5LocalBundleInfoList=new ArrayList<>();
        JarvisWebviewBundleIdx bundleIdx = IndexHelper.readJarvisIdx();
        Map<String ,JarvisWebviewBundleIdx.NameInfo> nameInfoMap=bundleIdx.h5;
        for(Map.Entry<String ,JarvisWebviewBundleIdx.NameInfo> nameInfoEntery:nameInfoMap.entrySet()){
            JarvisWebviewBundleIdx.NameInfo nameInfo=nameInfoEntery.getValue();
            if(nameInfo!=null){
                Map<String,JarvisWebviewBundleIdx.VersionInfo> versionInfoMap=nameInfo.version;
                if(versionInfoMap!=null){
                    BundleManager.LocalH5BundleInfo localH5BundleInfo=new BundleManager.LocalH5BundleInfo();
                    localH5BundleInfo.name=nameInfoEntery.getKey();
                    localH5BundleInfo.currentVersion=nameInfo.curVersion;
                    List<BundleManager.H5BundleInfo> h5BundleInfoList=new ArrayList<>();
                    for(Map.Entry<String,JarvisWebviewBundleIdx.VersionInfo> versionInfoEntry:versionInfoMap.entrySet()){
                        BundleManager.H5BundleInfo h5BundleInfo=new BundleManager.H5BundleInfo();
                        JarvisWebviewBundleIdx.VersionInfo versionInfo=versionInfoEntry.getValue();
                        h5BundleInfo.version=versionInfoEntry.getKey();
                        h5BundleInfo.env=versionInfo.env;
                        h5BundleInfo.pathname=versionInfo.pathname;
                        h5BundleInfo.onlineUrl=versionInfo.url;
                        h5BundleInfo.branch=versionInfo.branch;
                        h5BundleInfoList.add(h5BundleInfo);
                    }
                    localH5BundleInfo.versionList=h5BundleInfoList;
                    h5LocalBundleInfoList.add(localH5BundleInfo);
                }
            }

        }

        return h5LocalBundleInfoList;
    }

    /**
     * 手动刷新bundle
     */
    static void refreshBundle(LambdaCallback<Boolean> lambdaCallback){
        // Runs networkBundle on the executor. The callback gets false when the update is skipped,
        // fails or returns no items, and true once the loading set is empty after a download
        // finishes, whether or not that download succeeded.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"BundleManagerImpl refreshBundle，call networkBundle...");
                networkBundle(lambdaCallback);
            }
        });

    }



    //EndInterface ************************************************************************************************

    //JUST BundleManagerImpl inner call  **************************************************************************

    private static String locationFile(String url) {
        String fileFinal = "";
        if (!TextUtils.isEmpty(url)&&url.contains(VIRTUAL_HOST)) {
            int idx = url.indexOf(SCHEME_SEPARATOR);

            String host_module=url.substring(idx+SCHEME_SEPARATOR.length());
            String simpleName=host_module.split("\\.")[0];
            String urlPath=url.substring(idx+SCHEME_SEPARATOR.length()+simpleName.length()+VIRTUAL_HOST.length());
            urlPath=parseSimpleModuleName(urlPath);
            JarvisWebviewBundleIdx bundleIdx=IndexHelper.readJarvisIdx();
            JarvisWebviewBundleIdx.NameInfo nameInfo=bundleIdx.h5.get(simpleName);
            if (nameInfo != null && nameInfo.version != null) {
                JarvisWebviewBundleIdx.VersionInfo info= nameInfo.version.get(nameInfo.curVersion);
                if(info!=null&&info.pathname!=null){
                    String candidate = info.pathname+urlPath;
                    // The joined path must still lie inside the version directory after canonical
                    // resolution, so a path such as "/../../x" yields no file.
                    if (isInsideDir(info.pathname, candidate)) {
                        fileFinal = candidate;
                    }
                }
            }
        }
        return fileFinal;
    }

    /**
     * Compares canonical paths; the check requires base plus a separator as prefix, so "/a/bc" is
     * not counted as inside "/a/b". An IOException from resolution counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String pathname) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(pathname).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cuts the string before the first '#', or before the first '?' when there is no '#'; '#'
     * wins, so "a?x=1#/p" becomes "a?x=1". Strings without either come back unchanged.
     */
    private static String parseSimpleModuleName(String url) {
        if (url.contains("#")) {
            String[] values = url.split("#");
            url = values[0];
        } else if (url.contains("?")) {
            String[] values = url.split("\\?");
            url = values[0];
        }
        return url;
    }

    /**
     * If any of the three directories or the index file is missing, mkdirs and newFiles are called
     * for all of them.
     */
    private static void buildDirStruct() {
        String DIR_ROOT_STR = DIR_ROOT;
        String DIR_BUNDLE_H5_STR = DIR_BUNDLE_H5;
        String DIR_DOWNLOAD_STR = DIR_DOWNLOAD;
        String FILE_IDX_STR = FILE_IDX;
        String[] DIR_FILES = new String[]{DIR_ROOT_STR,DIR_BUNDLE_H5_STR,DIR_DOWNLOAD_STR};
        String[] FILE_FILES = new String[]{FILE_IDX_STR};
        boolean dirFilesExists = FileHelper.exists(2, DIR_FILES);
        boolean fileFilesExists = FileHelper.exists(1, FILE_FILES);
        if (!dirFilesExists || !fileFilesExists) {
            FileHelper.mkdirs(DIR_FILES);
            FileHelper.newFiles(FILE_FILES);
        }
    }

    /**
     * 创建网络路由
     */
    private static void buildNetworkService() {
        // The service is created only when the tree and index exist, so init's buildDirStruct must
        // run first.
        String DIR_ROOT_STR = DIR_ROOT;
        String DIR_BUNDLE_H5_STR = DIR_BUNDLE_H5;
        String DIR_DOWNLOAD_STR = DIR_DOWNLOAD;
        String FILE_IDX_STR = FILE_IDX;
        String[] DIR_FILES = new String[]{DIR_ROOT_STR,DIR_BUNDLE_H5_STR,DIR_DOWNLOAD_STR};
        String[] FILE_FILES = new String[]{FILE_IDX_STR};
        boolean dirFilesExists = FileHelper.exists(2, DIR_FILES);
        boolean fileFilesExists = FileHelper.exists(1, FILE_FILES);
        if (dirFilesExists && fileFilesExists) {
            // Retrofit asks converter factories in the order they were added, so the file
            // converter, which uses the download directory, is tried before Gson on each response
            // type.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://bundle-hub.example/")
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();
                                    // Every request carries this client's own User-Agent,
                                    // replacing any existing one.
                                    request = request.newBuilder()
                                            .removeHeader("User-Agent")
                                            .addHeader("User-Agent", getUserAgent())
                                            .build();

                                    return chain.proceed(request);
                                }
                            }).build())
                    .addConverterFactory(new FileResponseBodyConverters(new File(DIR_DOWNLOAD)))
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
            sNetworkService = retrofit.create(Service.class);
        }

    }

    private static String getUserAgent() {
        // Produces a single line such as "OSVersion/<release> Device/<model> AppName/<name>
        // AppVersion/<version> Platform/Android"; before init the app fields format as "null".
        return String.format("OSVersion/%s Device/%s AppName/%s AppVersion/%s Platform/Android",
                Build.VERSION.RELEASE,
                Build.MODEL,
                APP_NAME,
                APP_VERSION);
    }

    /**
     * 目录文件大整理
     */
    private static void organizeFiles() {
        // Startup recovery, run on the calling thread in init before any asset or network step:
        // restore backups, in production let IndexHelper reorganise the index, drop modules whose
        // env no longer matches the shipped asset, rewrite the index, and delete half-finished
        // temp, zip and unzip leftovers.
        String DIR_ROOT_STR = DIR_ROOT;
        String DIR_BUNDLE_H5_STR = DIR_BUNDLE_H5;
        String DIR_DOWNLOAD_STR = DIR_DOWNLOAD;
        String FILE_IDX_STR = FILE_IDX;
        String[] DIR_FILES = new String[]{DIR_ROOT_STR,DIR_BUNDLE_H5_STR,DIR_DOWNLOAD_STR};
        String[] FILE_FILES = new String[]{FILE_IDX_STR};
        boolean dirFilesExists = FileHelper.exists(2, DIR_FILES);
        boolean fileFilesExists = FileHelper.exists(1, FILE_FILES);
        //【文件篇-1】前置条件
        if (!dirFilesExists || !fileFilesExists) {
            // Without the tree and index there is nothing to tidy.
            return;
        }
        //【文件篇-2】所有.bak替换原文件
        if (!FileHelper.revertBak(DIR_FILES)) {
            Log.w(TAG, "revert .bak failed");
        }
        //【文件篇-4】非DEBUG时整理jarvis-h5.idx
        if (!DEBUG) {
            // Only production runs refactorJarvisIdx; DEBUG keeps the index as it is, including
            // versions switched by hand.
            if(!IndexHelper.refactorJarvisIdx()){
                Log.w(TAG, "refactor jarvis-h5.idx failed");
            }
        }
        // The index is read only after the .bak files have been restored and refactoring is done,
        // so the env checks below see the recovered state.
        JarvisWebviewBundleIdx jarvisWebviewBundleIdx = IndexHelper.readJarvisIdx();
        //【文件篇-5】assets下zip包与idx中当前版本环境不一致时，移除idx记录与文件
        List<String> files = FileHelper.listAsset(ASSET_DIR, new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String fileName) {
                if (fileName == null
                        || !fileName.startsWith(PREFIX_JARVIS_ZIP)
                        || !fileName.endsWith(SUFFIX_ZIP)) {
                    return false;
                }
                String nameVersion = fileName.substring(PREFIX_JARVIS_ZIP.length(), fileName.length() - SUFFIX_ZIP.length());
                String[] values = nameVersion.split("\\.");
                if (values.length < 2) {
                    return false;
                }
                return true;
            }
        });
        for (String fileName : files) {
            String nameVersion = fileName.substring(PREFIX_JARVIS_ZIP.length(), fileName.length() - SUFFIX_ZIP.length());
            String[] values = nameVersion.split("\\.");
            String simpleName = values[0];
            String version = nameVersion.substring(simpleName.length() + SUFFIX_DOT.length());
            // Applies only when the name has a non-empty current version and the asset's version
            // is non-empty; the env of each is taken by IndexHelper.parseEnvFromVersion, and a
            // mismatch removes the whole module.
            if (jarvisWebviewBundleIdx.h5 != null && jarvisWebviewBundleIdx.h5.get(simpleName) != null && !TextUtils.isEmpty(jarvisWebviewBundleIdx.h5.get(simpleName).curVersion)
                    && !TextUtils.isEmpty(version) && !TextUtils.equals(IndexHelper.parseEnvFromVersion(jarvisWebviewBundleIdx.h5.get(simpleName).curVersion), IndexHelper.parseEnvFromVersion(version))) {
                //在asset，但是idxNameInfo的环境与assetVersion环境不一致，则删除jarvis-h5.idx中该对象与文件。
                if (jarvisWebviewBundleIdx.h5.get(simpleName).version != null) {
                    for (Map.Entry<String, JarvisWebviewBundleIdx.VersionInfo> entry : jarvisWebviewBundleIdx.h5.get(simpleName).version.entrySet()) {
                        // Every installed version directory for the name is deleted, not only the
                        // current one.
                        FileHelper.delete(entry.getValue().pathname);
                    }
                }
                // Removing the record also lets assetBundle reinstall this module in DEBUG, where
                // only names absent from the index are installed.
                jarvisWebviewBundleIdx.h5.remove(simpleName);
            }
        }
        //【文件篇-6】写回jarvis-h5.idx
        IndexHelper.writeJarvisIdx(jarvisWebviewBundleIdx);

        //【文件篇-7】dest所有 .tmp .zip .unzip文件删掉
        List<String> locationFiles = FileHelper.list(new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String pathname) {
                if (pathname.endsWith(SUFFIX_TMP)
                        || pathname.endsWith(SUFFIX_ZIP)
                        || pathname.endsWith(SUFFIX_UNZIP)) {
                    return true;
                }
                return false;
            }
        }, DIR_FILES);
        for (String pathname : locationFiles) {
            boolean result = FileHelper.delete(pathname);
            if (!result) {
                Log.w(TAG, "delete failed: " + pathname);
            }
        }
    }

    /**
     * 遍历assets 下bundlezip，判断是否需要解压安装
     */
    private static void assetBundle() {
        // Chooses which asset zips to install, then installs them one by one through
        // operateAssetBundle; a failure is only logged and the loop goes on.
        String DIR_ROOT_STR = DIR_ROOT;
        String DIR_BUNDLE_H5_STR = DIR_BUNDLE_H5;
        String DIR_DOWNLOAD_STR = DIR_DOWNLOAD;
        String FILE_IDX_STR = FILE_IDX;
        String[] DIR_FILES = new String[]{DIR_ROOT_STR,DIR_BUNDLE_H5_STR,DIR_DOWNLOAD_STR};
        String[] FILE_FILES = new String[]{FILE_IDX_STR};
        boolean dirFilesExists = FileHelper.exists(2, DIR_FILES);
        boolean fileFilesExists = FileHelper.exists(1, FILE_FILES);
        if (dirFilesExists && fileFilesExists) {
            JarvisWebviewBundleIdx jarvisWebviewBundleIdx = IndexHelper.readJarvisIdx();
            List<String> files = FileHelper.listAsset(ASSET_DIR, new FileHelper.Filter<String>() {
                @Override
                public boolean doFilter(String fileName) {
                    //-是zip否
                    boolean isFileZip = false;
                    if (fileName != null && fileName.startsWith(PREFIX_JARVIS_ZIP) && fileName.endsWith(SUFFIX_ZIP)) {
                        isFileZip = true;
                    }
                    // DEBUG installs an asset only when its name has no index record at all, so
                    // downloaded or hand-switched versions are kept across restarts.
                    if(DEBUG){
                        //DEBUG 仅安装idx中尚无记录的模块
                        if(isFileZip){
                            String nameVersion = fileName.substring(PREFIX_JARVIS_ZIP.length(), fileName.length() - SUFFIX_ZIP.length());
                            String[] values = nameVersion.split("\\.");
                            if (values.length < 2) {
                                return false;
                            }
                            String simpleName = values[0];
                            return jarvisWebviewBundleIdx.h5 == null || jarvisWebviewBundleIdx.h5.get(simpleName) == null;
                        }
                        return false;

                    }else {
                        //RROD 按版本比较决定是否安装
                        if(isFileZip){
                            String nameVersion = fileName.substring(PREFIX_JARVIS_ZIP.length(), fileName.length() - SUFFIX_ZIP.length());
                            String[] values = nameVersion.split("\\.");
                            if (values.length < 2) {
                                return false;
                            }
                            String simpleName = values[0];
                            String version = nameVersion.substring(simpleName.length() + SUFFIX_DOT.length());
                            // Production installs unless the name already has a current version
                            // and compareVersion(current, asset) is zero or negative; an absent
                            // record or current version always installs.
                            return !(jarvisWebviewBundleIdx.h5 != null && jarvisWebviewBundleIdx.h5.get(simpleName) != null && jarvisWebviewBundleIdx.h5.get(simpleName).curVersion != null && IndexHelper.compareVersion(jarvisWebviewBundleIdx.h5.get(simpleName).curVersion, version) <= 0);
                        }
                        return false;
                    }

                }
            });
            for (String fileName : files) {
                if (!operateAssetBundle(fileName)) {
                    Log.w(TAG, "asset file unzip failed: " + fileName);
                }
            }
        }

    }

    /**
     * asset文件存在，操作本地文件
     *
     * @param fileAssetZipName fileAssetZipName
     * @return boolean
     */
    private static boolean operateAssetBundle(String fileAssetZipName) {
        //assetZipName   mista.js.c.3.0.0.zip
        String fileAssetZip = ASSET_DIR + File.separator + fileAssetZipName;                                                                                       //assetZip路径
        //downloadZipName mista.js.c.3.0.0.zip
        String downloadZipName = fileAssetZipName;
        // Paths for the install chain: the zip and its temp copy in the download directory, the
        // unzip folder and its temp, and the final bundle/h5/<name>/<version> directory.
        String fileZip = DIR_DOWNLOAD + File.separator + downloadZipName;                                                                                   //fileZip路径(download下zip包路径)
        String fileTempZip = DIR_DOWNLOAD + File.separator + downloadZipName + SUFFIX_TMP;                          //filetempZip路径
        String nameVersion = fileAssetZipName.substring(PREFIX_JARVIS_ZIP.length(), fileAssetZipName.length() - SUFFIX_ZIP.length());
        String fileUnzipName = nameVersion + SUFFIX_UNZIP;
        String fileUnzip = DIR_DOWNLOAD + File.separator + fileUnzipName;                                                                                   //fileUnzip 路径（zip 文件解压 文件夹）
        String fileUnzipTemp = DIR_DOWNLOAD + File.separator + fileUnzipName + SUFFIX_TMP;                                     //fileUnzipTemp 路径
        String[] values = nameVersion.split("\\.");
        if (values.length < 2) {
            return false;
        }
        String simpleName = values[0];
        String version = nameVersion.substring(simpleName.length() + SUFFIX_DOT.length());
        // For "mista.js.c.3.0.0.zip" the final directory is bundle/h5/js/c.3.0.0 and mista.json is
        // read from its root.
        String dirFinal = DIR_BUNDLE_H5 + File.separator + simpleName;                                                                                       //文件夹相关 h5资产存放目录
        String fileFinal = DIR_BUNDLE_H5 + File.separator + simpleName + File.separator + version;                        //解压后的最终目录
        String fileJarvis = fileFinal + File.separator + FILE_NAME_JARVIS_JSON;                              //jarvisjson   name   base  env version

        boolean result = false;
        String notifySimpleName = "";
        // Each step runs only if the one before succeeded. Work is done under temp names and
        // renamed once complete, so a crash leaves only suffixed files that organizeFiles removes.
        if (FileHelper.copyAsset(fileAssetZip, fileTempZip) &&
                FileHelper.rename(fileTempZip, fileZip) &&
                FileHelper.unzipFile(fileZip, fileUnzipTemp) &&
                FileHelper.rename(fileUnzipTemp, fileUnzip) &&
                FileHelper.delete(fileZip) &&
                FileHelper.mkdirs(dirFinal) &&
                FileHelper.rename(fileUnzip, fileFinal)) {
            String jsonStr = FileHelper.read(fileJarvis);
            // Gson returns null for null or empty input, in which case a config is built from the
            // file name and the init environment, with empty branch and URL.
            H5ZipConfig config = new Gson().fromJson(jsonStr, H5ZipConfig.class);
            if (config == null) {
                Log.w(TAG, "config info is null.build default config info now.");
                config = new H5ZipConfig();
                //模块
                config.name = simpleName;
                config.version = version;
                config.env = ENV.getValue();
                config.branch = "";
                config.url = "";
            }
            // The index record and the later replay use config.name, which comes from mista.json
            // when present and may differ from the file name's name part.
            notifySimpleName = config.name;

            //覆盖idx
            JarvisWebviewBundleIdx idx = IndexHelper.readJarvisIdx();
            JarvisWebviewBundleIdx.NameInfo nameInfo = idx.h5.get(config.name);
            if (nameInfo == null) {
                nameInfo = new JarvisWebviewBundleIdx.NameInfo();
                nameInfo.curVersion = "";
                nameInfo.version = new HashMap<>();
            }
            JarvisWebviewBundleIdx.VersionInfo versionInfo = new JarvisWebviewBundleIdx.VersionInfo();
            versionInfo.env = config.env;
            versionInfo.pathname = fileFinal;
            versionInfo.url = config.url;
            versionInfo.branch = config.branch;
            // The version map is keyed by config.version; an existing record for that version is
            // replaced.
            nameInfo.version.put(config.version, versionInfo);
            idx.h5.put(config.name, nameInfo);

            boolean writeToIdxResult = IndexHelper.writeJarvisIdx(idx);
            if (writeToIdxResult) {
                // Success requires both the index write and the curVersion update; the installed
                // version becomes current even if an older one was installed before it, and the
                // module is then enabled.
                result = IndexHelper.updateJarvisIdxCurVersion(config.name, config.version);
                if(result){
                   IndexHelper.updateJarvisIdxEnable(config.name,true);
                }
            }
        }

        //通知等待中的回调
        final String finalSimpleName = notifySimpleName;
        // Lag mode replays the callbacks waiting under this name after every install attempt,
        // successful or not. The replay is queued behind the current executor task; if the chain
        // failed before the config was read, the name here is still empty.
        if(LOAD_TYPE==BundleManager.LOAD_TYPE_LAG){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RequireCallbackManager.notifyRetry(finalSimpleName);
                }
            });
        }


        return result;
    }

    /**
     * 1、 请求bundle更新信息，得到最新版本返回内容。
     * 2、 下载，校验，解压，写入jarvis-h5.idx
     *
     */
    private static synchronized void networkBundle(final LambdaCallback<Boolean> callback) {
        // Sends the current version and env of every installed name to the server and downloads
        // what it returns. In DEBUG this happens only when DEBUG_HOTFIX_ENABLE is set.
        Log.i(TAG,"networkBundle called ");
        String DIR_ROOT_STR = DIR_ROOT;
        String DIR_BUNDLE_H5_STR = DIR_BUNDLE_H5;
        String DIR_DOWNLOAD_STR = DIR_DOWNLOAD;
        String FILE_IDX_STR = FILE_IDX;
        String[] DIR_FILES = new String[]{DIR_ROOT_STR,DIR_BUNDLE_H5_STR,DIR_DOWNLOAD_STR};
        String[] FILE_FILES = new String[]{FILE_IDX_STR};
        boolean dirFilesExists = FileHelper.exists(2, DIR_FILES);
        boolean fileFilesExists = FileHelper.exists(1, FILE_FILES);
        if (dirFilesExists && fileFilesExists) {
            //DEBUG开启 同时  不允许更新bundle
            if(DEBUG&&!DEBUG_HOTFIX_ENABLE){
                isEndNetwork=true;
                if(callback!=null){
                    callback.onCallback(false);
                }
                Log.i(TAG,"debug:true,DEBUG_HOTFIX_ENABLE:false,return ");
                return;
            }
            JarvisWebviewBundleIdx idx = IndexHelper.readJarvisIdx();
            Map<String, H5BundleArg> names = new HashMap<>();
            // A name is sent only when its current version has a record, so placeholder records
            // from writeEnableInfo, whose curVersion is empty, are skipped.
            for (Iterator<String> iterator = idx.h5.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                JarvisWebviewBundleIdx.NameInfo nameInfo = idx.h5.get(key);
                if (nameInfo == null || nameInfo.version == null) {
                    continue;
                }
                JarvisWebviewBundleIdx.VersionInfo versionInfo = nameInfo.version.get(nameInfo.curVersion);
                if (versionInfo == null) continue;
                H5BundleArg h5BundleArg = new H5BundleArg();
                h5BundleArg.version = nameInfo.curVersion;
                h5BundleArg.env = versionInfo.env;
                names.put(key, h5BundleArg);
            }
            // Nothing installed means nothing to ask about: the callback gets false and neither
            // flag is changed.
            if (names.size() == 0) {
                Log.w(TAG, "update bundle info is null.");
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }

            // Request body: a JSON object keyed by module name, each value holding that module's
            // current version and env, sent together with the init environment.
            String json = new Gson().toJson(names);
            Log.i(TAG, "request update bundle: " + json);
            sNetworkService.getH5Bundle(json, ENV.getValue())
                    .enqueue(new Callback<StdResponse<H5BundleResult>>() {
                        @Override
                        public void onResponse(final Call<StdResponse<H5BundleResult>> call, final Response<StdResponse<H5BundleResult>> response) {
                            // Response handling moves onto the executor, so index reads and writes
                            // happen in turn with the other background steps.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (response.body() != null && response.body().getData() != null) {
                                        Log.i(TAG, "request h5 update bundle info success.");
                                    } else {
                                        Log.e(TAG, "request h5 update bundle info failed.");
                                        if (callback != null) {
                                            callback.onCallback(false);
                                        }
                                        // A missing body or data counts as failure: the phase is
                                        // ended and pending requests are replayed.
                                        updateFinished();
                                        return;
                                    }
                                    H5BundleResult data = response.body().getData();
                                    //写入enable值到idx文件中
                                    writeEnableInfo(data.extra);
                                    if (data.items == null || data.items.size() <= 0) {
                                        if (callback != null) {
                                            callback.onCallback(false);
                                        }
                                        updateFinished();
                                        return;
                                    }
                                    final List<H5Bundle> items = data.items;
                                    // Marks the update as started. In immediate mode every
                                    // returned name becomes loading, and pending names not being
                                    // downloaded are replayed now, since their index answer will
                                    // not change.
                                    synchronized (LOCK) {
                                        isStartNetwork = true;
                                        if (LOAD_TYPE == BundleManager.LOAD_TYPE_IMMEDIATELY) {
                                            List<String> continueRetrySimpleNames = new ArrayList<>();
                                            for (H5Bundle bundle : items) {
                                                //开始下载模块
                                                loadingBundleSimpleNames.add(bundle.name);
                                            }
                                            for (String simpleName : pendingSimpleNames) {
                                                if (!loadingBundleSimpleNames.contains(simpleName)) {
                                                    //继续刷新前端
                                                    continueRetrySimpleNames.add(simpleName);
                                                }
                                            }
                                            for (final String finalSimpleName : continueRetrySimpleNames) {
                                                executor.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RequireCallbackManager.notifyRetry(finalSimpleName);
                                                    }
                                                });
                                            }
                                        }

                                    }

                                    //依次下载bundle
                                    for (final H5Bundle lastBundle : items) {
                                        Log.i(TAG,"download bundle: " + lastBundle);
                                        operateNetworkBundle(lastBundle, new LambdaCallback<Boolean>() {
                                            @Override
                                            public void onCallback(Boolean result) {
                                                if (result == null || !result) {
                                                    Log.w(TAG, "network download failed: " + lastBundle.repositoryZip);
                                                }
                                                if (LOAD_TYPE == BundleManager.LOAD_TYPE_IMMEDIATELY) {
                                                    final String finalSimpleName = lastBundle.name;
                                                    executor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            RequireCallbackManager.notifyRetry(finalSimpleName);
                                                        }
                                                    });
                                                }
                                                loadingBundleSimpleNames.remove(lastBundle.name);
                                                if (loadingBundleSimpleNames.isEmpty()) {
                                                    if (callback != null) {
                                                        callback.onCallback(true);
                                                    }
                                                    isEndNetwork = true;
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<StdResponse<H5BundleResult>> call, Throwable t) {
                            t.printStackTrace();
                            Log.e(TAG, "request h5 update bundle info failed.");
                            if (callback != null) {
                                callback.onCallback(false);
                            }
                            // Network failure ends the phase the same way as an empty response, so
                            // waiting requests still get an answer.
                            updateFinished();
                        }
                    });
        } else {
            if (callback != null) {
                callback.onCallback(false);
            }
            // The tree or index is missing: reports false without touching the flags.
            Log.i(TAG,"dest dir exist,return. ");
        }

    }

    /**
     * Marks the update phase as both started and ended, then replays every pending name on the
     * executor. The pending set is not cleared; a later replay of a name with no queued callbacks
     * does nothing.
     */
    private static void updateFinished() {
        synchronized (LOCK) {
            isStartNetwork = true;
            isEndNetwork = true;
            for (String simpleName : pendingSimpleNames) {
                final String finalSimpleName = simpleName;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        RequireCallbackManager.notifyRetry(finalSimpleName);
                    }
                });
            }
        }
    }

    /**
     * 写入enable值到idx文件中
     *
     * @param enableInfos enableInfos
     */
    private static void writeEnableInfo(List<H5BundleResult.BundleEnableInfo> enableInfos) {
        // Applies the server's enable flags by name and writes the index once at the end; names
        // with empty text are skipped.
        if (enableInfos == null || enableInfos.size() <= 0) return;
        JarvisWebviewBundleIdx bundleIdx = IndexHelper.readJarvisIdx();
        for (H5BundleResult.BundleEnableInfo info : enableInfos) {
            String name = info.name;
            if (TextUtils.isEmpty(name)) continue;
            JarvisWebviewBundleIdx.NameInfo infoIdx = bundleIdx.h5.get(name);
            // Unknown names get a placeholder record with an empty current version and no
            // versions, so the flag is kept until a version of that module is installed.
            if (infoIdx == null) {
                infoIdx = new JarvisWebviewBundleIdx.NameInfo();
                infoIdx.curVersion = "";
                infoIdx.enable = info.enable;
                infoIdx.version = new HashMap<>();
            } else {
                infoIdx.enable = info.enable;
            }
            bundleIdx.h5.put(name, infoIdx);
        }
        IndexHelper.writeJarvisIdx(bundleIdx);
    }

    /**
     * 按本地索引计算最终url并回调,url为全路径（包括页面module）
     * @param url
     */
    private static void requireFinalH5Url(LambdaCallback<H5Response> callback, String url,BundleManager.LoadStrategy strategy) {
        // Same resolution as requireH5Url, but it never waits: it answers once with SUCCESS and
        // the resolved URL or FAILED. It is reached from notifyRetry while LOCK is held.
        JarvisWebviewBundleIdx idx = IndexHelper.readJarvisIdx();
        String result = "";
        String simpleName = parseSimpleModuleName(url);
        if (idx.h5 != null && (idx.h5.get(simpleName) != null)
                && (idx.h5.get(simpleName).version != null)) {
            switch (strategy) {
                case OFFLINE_PRESENT:
                    if (idx.h5 != null && (idx.h5.get(simpleName) != null) && (idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion) != null)) {
                        String pathname = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).pathname;
                        String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                        if (pathname != null) {
                            result = assembleLocalH5Url(url, baseUrl);
                        }
                    }
                    break;
                case ONLINE_PRESENT:
                    if (idx.h5 != null && (idx.h5.get(simpleName) != null) && (idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion) != null)) {
                        String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                        if (baseUrl != null) {
                            result = baseUrl;
                        }
                    }
                    break;
                case AUTO_PRESENT:
                    if (idx.h5 != null && (idx.h5.get(simpleName) != null) && (idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion) != null)) {
                        if (idx.h5.get(simpleName).enable) {
                            String pathname = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).pathname;
                            String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                            if (pathname != null) {
                                result = assembleLocalH5Url(url, baseUrl);
                            }
                        } else {
                            String baseUrl = idx.h5.get(simpleName).version.get(idx.h5.get(simpleName).curVersion).url;
                            if (baseUrl != null) {
                                result = baseUrl;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
        if (TextUtils.isEmpty(result)) {
            RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.FAILED, result));

        } else {

            RequireCallbackManager.doCallback(callback,new H5Response(H5Response.Code.SUCCESS, result));
        }

    }

    /**
     * 单个网络请求到H5Bundle
     *
     * @param h5Bundle
     */
    private static void operateNetworkBundle(final H5Bundle h5Bundle, final LambdaCallback<Boolean> callback) {
        // For name "shop" and version "1.2.0" the zip name is "mista.shop.1.2.0.zip", and the
        // unzip name without prefix and suffix is "shop.1.2.0".
        String fileZipName = PREFIX_JARVIS_ZIP + h5Bundle.name + SUFFIX_DOT + h5Bundle.version + SUFFIX_ZIP;                                             //mista.name.version.zip
        String fileZip = DIR_DOWNLOAD + File.separator + fileZipName;                                                                                   //fileZip路径(download下zip包路径)
        String fileTempZip = DIR_DOWNLOAD + File.separator + fileZipName + SUFFIX_TMP;       //filetempZip路径
        Log.i(TAG,"fileZip path: " + fileZip);
        Log.i(TAG,"fileTempZip path: " + fileTempZip);

        String fileUnzipName = fileZipName.substring(PREFIX_JARVIS_ZIP.length(), fileZipName.length() - SUFFIX_ZIP.length());
        String fileUnzip = DIR_BUNDLE_H5 + File.separator + fileUnzipName + SUFFIX_UNZIP;                             //fileUnzip 路径（下载zip 文件解压 文件夹）
        String fileUnzipTemp = fileUnzip + SUFFIX_TMP;                     //fileUnzipTemp 路径
        Log.i(TAG,"fileUnzip path: " + fileUnzip);
        Log.i(TAG,"fileUnzipTemp path: " + fileUnzipTemp);

        String[] values = fileUnzipName.split("\\.");
        if (values.length < 2) {
            if (callback != null) {
                callback.onCallback(false);
            }
            return;
        }
        // The name and version are split from that unzip name again, so a name without a dot keeps
        // its value and the final directory is bundle/h5/shop/1.2.0.
        String simpleName = values[0];
        String version = fileUnzipName.substring(simpleName.length() + SUFFIX_DOT.length());
        String dirFinal = DIR_BUNDLE_H5 + File.separator + simpleName;                                         //文件夹相关 h5资产存放目录
        String fileFinal = DIR_BUNDLE_H5 + File.separator + simpleName + File.separator + version;      //解压后的最终目录
        Log.i(TAG,"dirFinal path: " + dirFinal);
        Log.i(TAG,"fileFinal path: " + fileFinal);

        String fileJarvis = fileFinal + File.separator + FILE_NAME_JARVIS_JSON;
        Log.i(TAG,"fileJarvis path: " + fileJarvis);

        // The file converter saves the body to a File in the download directory; the response body
        // is that File.
        sNetworkService.download(h5Bundle.repositoryZip)
                .enqueue(new Callback<File>() {
                    @Override
                    public void onResponse(Call<File> call, final Response<File> response) {
                        // Post-processing runs on the executor, in turn with other index writes.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "download bundle reponse ");
                                File file = response.body();
                                if (file == null) {
                                    Log.e(TAG, "download bundle reponse failed. ");
                                    if (callback != null) {
                                        callback.onCallback(false);
                                    }
                                    return;
                                } else {
                                    Log.i(TAG,"download bundle reponse success. ");
                                }
                                String pathname = file.getAbsolutePath();
                                Log.i(TAG,"after download, file path, pathname : " + pathname);
                                // The saved file must exist and its MD5 must equal the checksum
                                // the server sent; otherwise nothing is unzipped and the callback
                                // gets false.
                                if (FileHelper.exists(1, pathname) && FileHelper.md5(pathname).equals(h5Bundle.md5)) {
                                    Log.i(TAG,"after download,  fileTempZip md5 same as h5Bundle.md5 : " + h5Bundle.md5);

                                    // Unzips straight into the final version directory, with no
                                    // temp folder in between.
                                    if (FileHelper.unzipFile(pathname, fileFinal)) {
                                        Log.i(TAG,"after download, unzip file  pathname to fileFinal: " + fileFinal);

                                        //读取jsonfileJarvis文件
                                        String jarvisJsonStr = FileHelper.read(fileJarvis);
                                        Log.i(TAG,"after download,jarvisJsonStr: " + jarvisJsonStr);

                                        // The downloaded bundle must contain mista.json; its name
                                        // and version key the index record.
                                        H5ZipConfig config = new Gson().fromJson(jarvisJsonStr, H5ZipConfig.class);
                                        //写入jarvis-h5.idx
                                        boolean writeToIdxResult = false;
                                        JarvisWebviewBundleIdx idx = IndexHelper.readJarvisIdx();
                                        JarvisWebviewBundleIdx.NameInfo nameInfo = idx.h5.get(config.name);
                                        if (nameInfo == null) {
                                            nameInfo = new JarvisWebviewBundleIdx.NameInfo();
                                            nameInfo.curVersion = "";
                                            // New module records start enabled; an existing record
                                            // keeps its enable flag.
                                            nameInfo.enable = true;
                                            nameInfo.version = new HashMap<String, JarvisWebviewBundleIdx.VersionInfo>();
                                        }
                                        JarvisWebviewBundleIdx.VersionInfo versionInfo = new JarvisWebviewBundleIdx.VersionInfo();
                                        versionInfo.env = config.env;
                                        versionInfo.branch = config.branch;
                                        versionInfo.pathname = fileFinal;
                                        // The online URL comes from the server's bundle entry, not
                                        // from mista.json as with asset installs.
                                        versionInfo.url = h5Bundle.url;
                                        nameInfo.version.put(config.version, versionInfo);
                                        idx.h5.put(config.name, nameInfo);
                                        writeToIdxResult = IndexHelper.writeJarvisIdx(idx);
                                        if (writeToIdxResult) {
                                            // Reports true only when both the index write and the
                                            // curVersion update succeed; every other path falls
                                            // through to a single false below.
                                            if (IndexHelper.updateJarvisIdxCurVersion(config.name, config.version)) {

                                                if (callback != null) {
                                                    callback.onCallback(true);
                                                }

                                                return;
                                            }
                                        }
                                    }
                                }
                                Log.e(TAG, "download bundle reponse failed. ");
                                if (callback != null) {
                                    callback.onCallback(false);
                                }
                            }
                        });


                    }

                    @Override
                    public void onFailure(Call<File> call, Throwable t) {
                        t.printStackTrace();
                        Log.e(TAG, "download bundle failed ");
                        if (callback != null) {
                            callback.onCallback(false);
                        }
                    }
                });
    }

    /**
     * Clean trash
     */
    private static void cleanTrash() {
        //文件篇-dest所有 .del文件删掉
        List<String> FILE_DIR = FileHelper.list(null, DIR_BUNDLE_H5);
        FILE_DIR.add(DIR_ROOT);
        FILE_DIR.add(DIR_DOWNLOAD);
        for (String pathname : FileHelper.list(new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String pathname) {
                return pathname.endsWith(SUFFIX_DEL);
            }
        }, FILE_DIR.toArray(new String[]{}))) {
            boolean result = FileHelper.deleteRealSpecial(pathname);
            if (!result) {
                Log.w(TAG, "clean trash failed: " + pathname);
            }
        }
    }

    /**
     * 拼接存储路径
     *
     * @param url url
     * @param onLineBaseUrl onLineBaseUrl
     * @return str
     */
    private static String assembleLocalH5Url(String url, String onLineBaseUrl) {
        String assembleURL = "";
        String host=url;
        String params="";
        if (url.contains("#")) {
            String[] urlInfoArray = url.split("#");
            host = urlInfoArray[0];
            // Only the text between the first and second '#' is kept as the fragment.
            if (urlInfoArray.length > 1) {
                params = urlInfoArray[1];
                if (!TextUtils.isEmpty(params)) {
                    if(params.startsWith(File.separator)){
                        //#/road#/page
                        params = "#" + params;
                    }else {
                        // A fragment without a leading slash gets one, so "#list" becomes "#/list"
                        // on index.html.
                        params = "#" + File.separator + params;
                    }
                }
            }
        } else if (url.contains("?")) {
            String[] urlInfoArray = url.split("\\?");
            host = urlInfoArray[0];
            if (urlInfoArray.length > 1) {
                params = urlInfoArray[1];
                if (!TextUtils.isEmpty(params)) {
                    params = "?" + params;
                }
            }
        }

        String httpProtocol="https";
        if(!TextUtils.isEmpty(onLineBaseUrl)&&onLineBaseUrl.startsWith("http://")){
            httpProtocol="http";
        }

        // File.separator is "/" on Android, so it serves as the URL path slash here.
        assembleURL = httpProtocol+SCHEME_SEPARATOR + host + VIRTUAL_HOST + File.separator + "index.html" + params;
        return assembleURL;
    }

    /**
     * Holds the requests waiting for a bundle, keyed by lookup name; in this file every read and
     * write of the map happens under LOCK.
     */
    private static class RequireCallbackManager{
        /**
         * Each list entry keeps the caller's callback, the full request URL and the strategy
         * needed to redo the lookup.
         */
        public static Map<String, List<CallbackStatus>> callbacksMap=new HashMap<>();

        /**
         * 遍历调用
         * @param simpleName
         */
        private static void notifyRetry(String simpleName){
            // The list is removed before replay, so each waiting callback is replayed once, and
            // requests arriving later queue under a fresh list.
            synchronized (LOCK){
                List<CallbackStatus> list=callbacksMap.remove(simpleName);
                if(list!=null){
                    for(CallbackStatus status:list){
                        // Replays through requireFinalH5Url with the stored URL and strategy,
                        // giving the final SUCCESS or FAILED while LOCK is still held.
                        requireFinalH5Url(status.callback,status.name,status.strategy);
                    }
                }
            }
        }

        /**
         * Appends the request to the name's list, creating it when absent. Requests with a null
         * callback or strategy, an empty name or an empty URL are not queued, but the list is
         * still put back.
         */
        private static void notifyDoing(String simpleName, LambdaCallback<H5Response> callback,BundleManager.LoadStrategy strategy,String url){
            synchronized (LOCK){
                List<CallbackStatus> list=callbacksMap.get(simpleName);
                if(list==null){
                    list=new ArrayList<CallbackStatus>();
                }

                if(callback!=null&&!TextUtils.isEmpty(simpleName)&&!TextUtils.isEmpty(url)&&strategy!=null){
                    CallbackStatus status=new CallbackStatus();
                    status.callback=callback;
                    // The full request URL is stored, not the key, because the replay must redo
                    // the whole resolution.
                    status.name=url;
                    status.strategy=strategy;
                    list.add(status);

                }
                callbacksMap.put(simpleName,list);
            }
        }

        /**
         * Any exception thrown by the caller's callback, including one from a null callback, is
         * caught and printed, so loops that answer several requests keep going.
         */
        private static void doCallback(LambdaCallback<H5Response> callback, H5Response result){
            try{
                callback.onCallback(result);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        private static class CallbackStatus {
            LambdaCallback<H5Response> callback;
            String name;
            BundleManager.LoadStrategy strategy;
        }
    }


}
