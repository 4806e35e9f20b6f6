/*
 * Manages React Native bundle files kept under the app's private files directory. On init it
 * derives fixed paths, creates the directory tree and index file, builds a Retrofit client, tidies
 * leftover files, and copies packaged asset bundles that are missing or newer than the indexed
 * version. Later calls ask the server for hotfix or regular updates, download each bundle into a
 * per-name, per-version folder and record it in the index, either writing to disk at once or
 * staging a whole batch in memory first. Most file work and every successful network response run
 * on one single-thread executor, and results go out through RNCallbackManager notifications or
 * LambdaCallback callbacks. init must run first, because every other path relies on the static
 * directory strings it sets.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.JarvisRNBundleIdx;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundleArg;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundlesDetail;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNEnv;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNNetworkResult;
import com.lanvitor.android.jarvis.rn.bundle.manager.network.FileResponseBodyConverters;
import com.lanvitor.android.jarvis.rn.bundle.manager.network.NetworkApi;
import retrofit2.ext.bean.StdResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Eager singleton with a private constructor, so one executor and one set of configuration fields
 * are shared by every caller of getInstance.
 */
final class BundleManagerImpl {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static BundleManagerImpl INSTANCE = new BundleManagerImpl();

    /**
     * Has a single worker thread, so queued tasks run strictly in submission order. This keeps the
     * index read-modify-write sequences of different tasks from interleaving with each other.
     */
    private ExecutorService executor;

    static BundleManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Base URL used until setCustomHost supplies a non-empty one.
     */
    protected static final String HOST_DEFAULT = "https://bundle-hub.example";

    private Context          mContext;
    private String           mAppName;
    private String           mAppVersion;
    private String           mChannel;
    private String           mRNVersion;
    private String           mEnv;
    /**
     * Static guard checked at the start of init; it is set only after every setup step has run.
     */
    private static boolean   sHasInit       = false;
    /**
     * Set from init. When true, organizeFiles skips the index refactor and assetBundle installs an
     * asset only if its name has no index entry, without any version comparison.
     */
    private static boolean   DEBUG          = false;
    /**
     * Read only in buildNetworkService, so setCustomHost has to be called before init for the new
     * host to reach any request.
     */
    private static String    sHost          = HOST_DEFAULT;
    /**
     * Stays null when the directory check in buildNetworkService fails.
     */
    private NetworkApi       mNetworkService;
    private static String    TAG            = "jarvis_rn_bundle_manager";

    private BundleManagerImpl() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Null or empty input falls back to HOST_DEFAULT. The value is used only when init later
     * builds the Retrofit client.
     */
    static void setCustomHost(String customHost) {
        sHost = TextUtils.isEmpty(customHost) ? HOST_DEFAULT : customHost;
    }

    /**
     * These four path strings stay null until createDir runs inside init.
     */
    static String    DIR_ROOT;
    static String    DIR_BUNDLE_RN;
    static String    DIR_DOWNLOAD;
    static String    FILE_IDX;
    static String    RESTART_EFFECT_FILE_IDX;
    /**
     * Assets folder whose subfolders each hold one packaged bundle. operateAssetBundle rebuilds
     * the asset path from module.name, so a copy only finds its file when the subfolder name
     * equals that name.
     */
    static String    ASSET_DIR        = "rnbundle";
    static String    SUFFIX_DOT       = ".";
    /**
     * organizeFiles deletes .tmp, .zip and .unzip files at every init, cleanTrash deletes .del
     * files, and revertBak is handed the directories that may hold .bak files.
     */
    static String    SUFFIX_TMP       = SUFFIX_DOT + "tmp";
    static String    SUFFIX_DEL       = SUFFIX_DOT + "del";
    static String    SUFFIX_ZIP       = SUFFIX_DOT + "zip";
    static String    SUFFIX_UNZIP     = SUFFIX_DOT + "unzip";
    static String    SUFFIX_BAK       = SUFFIX_DOT + "bak";
    /**
     * Descriptor JSON read from every asset bundle folder; it is parsed into RNModuleInfo and also
     * scanned for router data.
     */
    static String    FILE_NAME_JARVIS_JSON        = "module_info.json";

    Context getContext() {
        return this.mContext;
    }

    /**
     * Each step depends on the one before it: paths are derived before directories are created,
     * directories must exist before the client is built, and organizeFiles promotes a staged index
     * before assetBundle reads it. synchronized together with sHasInit makes concurrent callers
     * run the setup only once.
     */
    synchronized void init(Application application, String appName, String appVersion, String channel, RNEnv env, String rnVersion, boolean isDebug) {
        if (this.sHasInit) return;

        this.saveLocalValue(application, appName, appVersion, channel, env, rnVersion, isDebug);
        this.createDir();
        this.buildDirStruct();
        this.buildNetworkService();
        this.organizeFiles();
        this.assetBundle();
        this.sHasInit = true;

        // Deleting .del files is queued so it does not delay init. Any task queued afterwards,
        // such as an update check, waits until this cleanup has finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BundleManagerImpl.cleanTrash();
            }
        });
    }

    private void saveLocalValue(Application context, String appName, String appVersion, String channel, RNEnv env, String rnVersion, boolean isDebug) {
        // DEBUG is static, so the flag is shared by the static helpers organizeFiles and
        // cleanTrash as well.
        DEBUG = isDebug;

        this.mContext = context;
        this.mAppName = appName;
        this.mAppVersion = appVersion;
        this.mChannel = channel;
        this.mRNVersion = rnVersion;
        // env must be non-null here. Its string value is sent as a parameter with both hotfix and
        // update requests.
        this.mEnv = env.getValue();
    }

    private void createDir() {
        // With a files directory F, this gives F/jarvis as the root, bundles under
        // F/jarvis/bundle/rn/<name>/<version>, and downloads under F/jarvis/rndownload.
        DIR_ROOT = this.mContext.getFilesDir().getAbsolutePath() + File.separator + "jarvis";
        DIR_BUNDLE_RN = DIR_ROOT + File.separator + "bundle" + File.separator + "rn";
        DIR_DOWNLOAD = DIR_ROOT + File.separator + "rndownload";
        // FILE_IDX is the live index. RESTART_EFFECT_FILE_IDX holds a staged index that
        // organizeFiles renames over FILE_IDX at the next init.
        FILE_IDX = DIR_ROOT + File.separator + "jarvis-rn.idx";
        RESTART_EFFECT_FILE_IDX = DIR_ROOT + File.separator + "restart-effect-jarvis-rn.idx";
    }

    private void buildDirStruct() {
        String[] dirs = new String[] {DIR_ROOT, DIR_BUNDLE_RN, DIR_DOWNLOAD};
        String[] files = new String[] {FILE_IDX};

        // Returns early when every directory and the index file already exist. Otherwise it
        // attempts to create all of them and ignores the results; buildNetworkService checks the
        // tree again afterwards.
        if (FileHelper.exists(FileHelper.DIR, dirs) && FileHelper.exists(FileHelper.FILE, files)) return;

        FileHelper.mkdirs(dirs);
        FileHelper.newFiles(files);
    }

    private void buildNetworkService() {
        // If the tree is still incomplete after buildDirStruct, no client is built.
        if (checkDirStructError()) return;

        this.mNetworkService = new Retrofit.Builder()
                .baseUrl(sHost)
                .client(
                        new OkHttpClient.Builder()
                                .addInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        // Replaces any existing User-Agent header with one built
                                        // from the OS release, device model, app name and app
                                        // version.
                                        okhttp3.Request request = chain.request().newBuilder().removeHeader("User-Agent").addHeader("User-Agent", getUserAgent()).build();
                                        return chain.proceed(request);
                                    }
                                })
                                .build()
                )
                .addConverterFactory(new FileResponseBodyConverters(new File(DIR_DOWNLOAD)))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build()
                .create(NetworkApi.class);
    }

    /**
     * Returns true if any of the three directories or the index file is missing. Callers treat
     * true as a reason to stop.
     */
    private static boolean checkDirStructError() {
        String[] dirs = new String[] {DIR_ROOT, DIR_BUNDLE_RN, DIR_DOWNLOAD};
        String[] files = new String[] {FILE_IDX};
        return !FileHelper.exists(FileHelper.DIR, dirs) || !FileHelper.exists(FileHelper.FILE, files);
    }

    /**
     * For example it yields "OSVersion/<release> Device/<model> AppName/<name> AppVersion/<ver>
     * Platform/Android", with the last two taken from init.
     */
    private String getUserAgent() {
        return String.format("OSVersion/%s Device/%s AppName/%s AppVersion/%s Platform/Android", Build.VERSION.RELEASE, Build.MODEL, mAppName, mAppVersion);
    }

    /**
     * Repairs the on-disk state before assetBundle reads it. Each step only logs on failure, so
     * startup always continues to the next one.
     */
    private static void organizeFiles() {
        String[] dirs = new String[] {DIR_ROOT, DIR_BUNDLE_RN, DIR_DOWNLOAD};

        if (checkDirStructError()) return;
        // 还原.bak文件
        if (!FileHelper.revertBak(dirs)) {
            Log.w(TAG, "revert .bak failed");
        }
        // 生效重启待确认的更新
        if (FileHelper.exists(FileHelper.FILE, RESTART_EFFECT_FILE_IDX) && !FileHelper.rename(RESTART_EFFECT_FILE_IDX, FILE_IDX) ) {
            Log.w(TAG, "restart effect file idx failed");
        }
        // refactor jarvis-rn.idx
        if (!DEBUG && !IndexHelper.refactorJarvisIdx()) {
            Log.w(TAG, "refactor jarvis-rn.idx failed");
        }
        // 删除.tmp .zip .unzip
        List<String> list = FileHelper.list(new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String target) {
                return target.endsWith(SUFFIX_TMP) || target.endsWith(SUFFIX_ZIP) || target.endsWith(SUFFIX_UNZIP);
            }
        }, dirs);
        for (String filePath : list) {
            if (!FileHelper.delete(filePath)) {
                Log.w(TAG, "delete failed: " + filePath);
            }
        }
    }

    /**
     * Installs packaged bundles into DIR_BUNDLE_RN when the index lacks them, or in release when
     * the packaged version is newer. It also forwards router data from every readable descriptor
     * and finally signals that routing data is complete.
     */
    private void assetBundle() {
        String[] dirs = new String[] {DIR_ROOT, DIR_BUNDLE_RN, DIR_DOWNLOAD};
        String[] files = new String[] {FILE_IDX};
        if (!FileHelper.exists(FileHelper.DIR, dirs) || !FileHelper.exists(FileHelper.FILE, files)) return;

        Gson gson = new Gson();
        // The index is read once, before any install. operateAssetBundle re-reads it for each
        // module, so the comparisons below use the state from before this loop.
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
        // Accepts every non-empty asset folder name.
        List<String> list = FileHelper.listAsset(ASSET_DIR, new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String target) {
                return target != null && target.length() > 0;
            }
        });

        List<RNModuleInfo> updateAssetBundles = new ArrayList<>();
        for (String assetPackageName : list) {
            String assetBundleDir = ASSET_DIR + File.separator + assetPackageName;

            String jarvisJsonFile = assetBundleDir + File.separator + FILE_NAME_JARVIS_JSON;
            // Folders that fail the legality check are skipped before their descriptor is read.
            if (!BundleHelper.isAssetBundleLegal(this.mContext, assetBundleDir)) continue;
            String jarvisJsonFileContent = FileHelper.readAssetsText(this.mContext, jarvisJsonFile);
            if (jarvisJsonFileContent == null) continue;
            // 处理json中会出现回车 换行 tab 等没用的东西
            jarvisJsonFileContent = jarvisJsonFileContent.replaceAll("\r|\n|\t", "");
            RNModuleInfo module = gson.fromJson(jarvisJsonFileContent, RNModuleInfo.class);
            // A name is required, because it becomes both the index key and a path segment.
            if (module == null || module.name == null) continue;
            // jsbundle 文件名字
            module.fileType = BundleHelper.getAssetBundleFileName(this.mContext, assetBundleDir);

            String bundleName = module.name;
            // Router data is forwarded for every parsed bundle, whether or not that bundle is
            // installed afterwards.
            String routerData = BundleHelper.parseNativeRouter(jarvisJsonFileContent);
            if (!TextUtils.isEmpty(routerData)) {
                RNCallbackManager.getInstance().notifyRouterHandlerData(bundleName, routerData);
            }

            // Decision rule: in debug, install only if the name has no index entry. In release,
            // install if the entry or its curVersion is missing, or if compareVersion(indexed,
            // asset) is negative. For example, indexed "1.2.0" against asset "1.3.0" installs when
            // that comparison is below zero, and a zero or positive result keeps the indexed copy.
            if (DEBUG) {
                if (idx.rn == null || idx.rn.get(bundleName) == null) {
                    updateAssetBundles.add(module);
                }
            } else {
                if (idx.rn != null && idx.rn.get(bundleName) != null && idx.rn.get(bundleName).curVersion != null) {
                    if (IndexHelper.compareVersion(idx.rn.get(bundleName).curVersion, module.version) < 0) {
                        updateAssetBundles.add(module);
                    }
                } else {
                    updateAssetBundles.add(module);
                }
            }
        }

        // A failed install is only logged, and the remaining modules are still processed.
        for (RNModuleInfo module : updateAssetBundles) {
            if (operateAssetBundle(module)) continue;

            Log.w(TAG, "asset file unzip failed: " + module.name);
        }

        // Sent once, after every module's router data, even when some installs failed.
        RNCallbackManager.getInstance().notifyRouterComplete();
    }

    /**
     * Copies one asset bundle into the versioned folder, merges it if needed, records it in the
     * index, then makes it current. For name "home", version "2.0.1" and fileType "index.bundle",
     * the source is rnbundle/home/index.bundle and the target is
     * DIR_BUNDLE_RN/home/2.0.1/index.bundle. It returns false at the first failing step, and steps
     * already done stay on disk.
     */
    private boolean operateAssetBundle(RNModuleInfo module) {
        // build asset jsbundle path
        String moduleName = module.name;
        String assetBundleDir = ASSET_DIR + File.separator + moduleName;
        String assetBundlePath = assetBundleDir + File.separator + module.fileType;
        // build local jsbundle path
        String moduleVersion = module.version;
        String bundleFileDir = DIR_BUNDLE_RN + File.separator + moduleName + File.separator + moduleVersion;
        String bundleFilePath = bundleFileDir + File.separator + module.fileType;
        // copy
        if (!FileHelper.copyAsset(assetBundlePath, bundleFilePath)) return false;
        // merge
        if (!BundleHelper.mergeBundleIfNeed(this.mContext, this.mRNVersion, bundleFilePath)) return false;
        // update local idx
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
        JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(module.name);
        if (nameInfo == null) {
            nameInfo = new JarvisRNBundleIdx.NameInfo();
            // A new entry starts with an empty current version; updateJarvisIdxCurVersion sets the
            // real one after the write below.
            nameInfo.curVersion = "";
            nameInfo.version = new HashMap<>();
        }
        JarvisRNBundleIdx.VersionInfo versionInfo = BundleHelper.createVersionInfo(bundleFileDir, mRNVersion, module.fileType, module.hosts, module.branch);
        // put replaces any existing record for the same version string.
        nameInfo.version.put(module.version, versionInfo);
        idx.rn.put(module.name, nameInfo);
        if (!IndexHelper.writeJarvisIdx(idx)) return false;
        // modify cur version
        if (!IndexHelper.updateJarvisIdxCurVersion(module.name, module.version)) return false;

        return true;
    }

    /**
     * Builds the list of places to search from every entry directly under DIR_BUNDLE_RN plus the
     * three base directories. It then deletes each name there that ends in .del; a failed delete
     * is logged and the loop continues.
     */
    private static void cleanTrash() {
        List<String> dirs = FileHelper.list(null, DIR_BUNDLE_RN);
        dirs.add(DIR_ROOT);
        dirs.add(DIR_BUNDLE_RN);
        dirs.add(DIR_DOWNLOAD);
        List<String> files = FileHelper.list(new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String target) {
                return target.endsWith(SUFFIX_DEL);
            }
        }, dirs.toArray(new String[0]));
        for (String filePath : files) {
            if (FileHelper.deleteRealSpecial(filePath)) continue;

            Log.w(TAG, "clean trash failed: " + filePath);
        }
    }

    // hotfix
    void hotfixUpdateSynchronized() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hotfixUpdate();
            }
        });
    }
    private void hotfixUpdate() {
        // Does nothing when the directory tree is incomplete; no callback or notification is sent.
        if (checkDirStructError()) return ;

        Map<String, RNBundleArg> localBundle = getLocalBundleArg();
        // The request carries a JSON map from bundle name to its current version and branch.
        String json = new Gson().toJson(localBundle);
        // Retrofit runs the call asynchronously. The response body is handed back to the executor,
        // so processing it is serialized with the other file work.
        mNetworkService.getHotfixBundle(this.mEnv, json).enqueue(new Callback<StdResponse<RNBundlesDetail>>() {
            @Override
            public void onResponse(Call<StdResponse<RNBundlesDetail>> call, retrofit2.Response<StdResponse<RNBundlesDetail>> response) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A missing body, data or item list ends the hotfix silently.
                        if (response.body() == null || response.body().getData() == null || response.body().getData().getItems() == null) return;

                        List<RNBundle> bundles = response.body().getData().getItems();
                        if (bundles.size() <= 0) return ;

                        // Each hotfix bundle is downloaded and committed to the index on its own.
                        // A failure is logged, and the other bundles still proceed.
                        for (final RNBundle networkBundle : bundles) {
                            operateNetworkBundleRealTime(networkBundle, new LambdaCallback<Boolean>() {
                                @Override
                                public void onCallback(Boolean data) {
                                    if (data == null || !data) {
                                        Log.w(TAG, "network download failed: " + networkBundle.repositoryZip);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<StdResponse<RNBundlesDetail>> call, Throwable t) {
                // A network failure is only printed; no listener is told.
                t.printStackTrace();
                return ;
            }
        });
    }
    /**
     * Builds the per-bundle argument sent to the server. For example, an entry "home" with
     * curVersion "2.0.1" and branch "main" yields {"home":{version "2.0.1", branch "main"}}. An
     * entry whose current version has no record, such as an empty curVersion, is left out.
     */
    private Map<String, RNBundleArg> getLocalBundleArg() {
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();

        Map<String, RNBundleArg> result = new HashMap<>();
        for (String key : idx.rn.keySet()) {
            JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(key);
            if (nameInfo == null || nameInfo.version == null) continue;
            JarvisRNBundleIdx.VersionInfo versionInfo = nameInfo.version.get(nameInfo.curVersion);
            if (versionInfo == null) continue;
            RNBundleArg bundleArg = new RNBundleArg();
            bundleArg.version = nameInfo.curVersion;
            bundleArg.branch = versionInfo.branch;
            result.put(key, bundleArg);
        }

        return result;
    }
    /**
     * Canonical paths resolve ".." segments and symbolic links. The target must lie strictly below
     * DIR_BUNDLE_RN, so the base itself and a sibling such as ".../rn2" are rejected. A name of
     * "../x" resolves outside the base and also yields false, as does any IOException.
     */
    private static boolean isInsideBundleDir(String path) {
        try {
            String base = new File(DIR_BUNDLE_RN).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads one bundle and writes it straight into the on-disk index as the current version,
     * so it takes effect without a restart. The callback gets true only after both index writes
     * succeed, and false on the first failure.
     */
    private void operateNetworkBundleRealTime(final RNBundle networkBundle, final LambdaCallback<Boolean> finishCallback) {
        // 1.repository
        String fileUrl = networkBundle.repository;
        // A non-empty miniRepository wins over repository. That choice, together with the
        // byte-code check on the URL, decides the stored file name.
        boolean isMini = false;
        if (!TextUtils.isEmpty(networkBundle.miniRepository)) {
            fileUrl = networkBundle.miniRepository;
            isMini = true;
        }
        // With no URL the callback fires synchronously on the caller's thread and no request is
        // made.
        if (TextUtils.isEmpty(fileUrl)) {
            finishCallback.onCallback(false);
            return ;
        }

        boolean isByteCode = BundleHelper.isBundleByteCode(fileUrl);
        String bundleDir = DIR_BUNDLE_RN + File.separator + networkBundle.name + File.separator + networkBundle.version;
        // The name and version come from the server response and form path segments, so the folder
        // is checked to stay under DIR_BUNDLE_RN before anything is downloaded.
        if (!isInsideBundleDir(bundleDir)) {
            finishCallback.onCallback(false);
            return ;
        }
        final String bundleFileName = BundleHelper.createBundleFileName(isMini, isByteCode);
        final String bundleFilePath = bundleDir + File.separator + bundleFileName;

        mNetworkService.download(fileUrl).enqueue(new Callback<File>() {
            @Override
            public void onResponse(Call<File> call, final retrofit2.Response<File> response) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Aborts when RNCallbackManager reports a failed update. That state is
                        // shared with the batch path, so an earlier batch failure also stops these
                        // downloads.
                        if (RNCallbackManager.getInstance().isUpdateFailed()) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }

                        final File file = response.body();
                        if (file == null) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }
                        String filePath = file.getAbsolutePath();
                        // The steps are chained with ||, so evaluation stops at the first one that
                        // fails. Earlier steps are not undone: a failed rename, for example,
                        // leaves the downloaded file where the converter put it.
                        if (!FileHelper.exists(FileHelper.FILE, filePath) ||
                                !FileHelper.mkdirs(bundleDir) ||
                                !FileHelper.rename(filePath, bundleFilePath) ||
                                !BundleHelper.mergeBundleIfNeed(mContext, mRNVersion, bundleFilePath)) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }

                        // update local idx immediately
                        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
                        if (idx.rn == null) {
                            idx.rn = new HashMap<>();
                        }
                        JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(networkBundle.name);
                        if (nameInfo == null) {
                            nameInfo = new JarvisRNBundleIdx.NameInfo();
                            nameInfo.curVersion = "";
                            nameInfo.version = new HashMap<>();
                        }
                        JarvisRNBundleIdx.VersionInfo versionInfo = BundleHelper.createVersionInfo(bundleDir, mRNVersion, bundleFileName, networkBundle.hosts, networkBundle.branch);
                        nameInfo.version.put(networkBundle.version, versionInfo);
                        idx.rn.put(networkBundle.name, nameInfo);
                        // The version record is saved before the current version is switched. If
                        // the second step fails, the new version stays recorded but not current.
                        if (!IndexHelper.writeJarvisIdx(idx)) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }
                        // update local idx cur version immediately
                        if (!IndexHelper.updateJarvisIdxCurVersion(networkBundle.name, networkBundle.version)) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }

                        if (finishCallback != null) {
                            finishCallback.onCallback(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<File> call, Throwable t) {
                t.printStackTrace();

                if (finishCallback != null) {
                    finishCallback.onCallback(false);
                }
            }
        });
    }

    // Second Update
    void checkSecondUpdateSynchronized() {
        // Queued behind any earlier executor work, such as the cleanup started by init.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                checkSecondUpdate();
            }
        });
    }
    private void checkSecondUpdate() {
        // Reported as "localFail" with zero bundles, and no request is sent.
        if (checkDirStructError()) {
            onCheckLocalFailed();

            return ;
        }

        Map<String, RNBundleArg> localBundle = getLocalBundleArg();
        String json = new Gson().toJson(localBundle);
        // The check sends the RN version, channel, environment and the local bundle JSON. The
        // answer decides which bundles the caller may pass to doUpdateBundlesSynchronized.
        mNetworkService.getRNBundle(this.mRNVersion, mChannel, this.mEnv, json).enqueue(new Callback<StdResponse<RNNetworkResult>>() {
            @Override
            public void onResponse(Call<StdResponse<RNNetworkResult>> call, final retrofit2.Response<StdResponse<RNNetworkResult>> response) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A missing body or data counts as "requestFail", the same result as a
                        // network error.
                        if (response.body() == null || response.body().getData() == null) {
                            onCheckNetworkFailed();

                            return ;
                        }
                        RNNetworkResult netResult = response.body().getData();
                        // A null item list is replaced with an empty one, so the result is a
                        // success with count 0 instead of a failure.
                        if (netResult.getItems() == null) {
                            netResult.setItems(new ArrayList<RNBundle>());
                        }

                        // The server's force-update flag becomes the compel value stored in
                        // RNCallbackManager.
                        onCheckSucceed(netResult.isForceUpdate(), netResult.getItems());
                    }
                });
            }

            @Override
            public void onFailure(Call<StdResponse<RNNetworkResult>> call, Throwable t) {
                t.printStackTrace();
                onCheckNetworkFailed();
            }
        });
    }
    /**
     * All three outcomes set compel before notifying, so a listener reading it sees the value for
     * this result.
     */
    private void onCheckNetworkFailed() {
        RNCallbackManager.getInstance().setCompel(false);
        RNCallbackManager.getInstance().notifyCheckResult(false, "requestFail", 0, new ArrayList<RNBundle>());
    }
    private void onCheckLocalFailed() {
        RNCallbackManager.getInstance().setCompel(false);
        RNCallbackManager.getInstance().notifyCheckResult(false, "localFail", 0, new ArrayList<RNBundle>());
    }
    private void onCheckSucceed(boolean compel, List<RNBundle> rnBundles) {
        RNCallbackManager.getInstance().setCompel(compel);
        RNCallbackManager.getInstance().notifyCheckResult(true, "success", rnBundles.size(), rnBundles);
    }

    /**
     * Queued so the batch starts only after earlier executor tasks, including a preceding update
     * check, have finished.
     */
    void doUpdateBundlesSynchronized(final boolean updateWhenRestart, final List<RNBundle> rnBundles) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doUpdateBundles(updateWhenRestart, rnBundles);
            }
        });
    }
    /**
     * Downloads every listed bundle, records them only in an in-memory index, and persists that
     * index once all callbacks have returned. Whether it goes live now or at the next init depends
     * on updateWhenRestart. An empty or null list reports success at once.
     */
    private void doUpdateBundles(final boolean updateWhenRestart, final List<RNBundle> rnBundles) {
        if (rnBundles == null || rnBundles.size() <= 0) {
            RNCallbackManager.getInstance().setDoUpdateStatus("success");
            RNCallbackManager.getInstance().notifyDoUpdateFinished();
            return ;
        }

        // One index snapshot is shared by all downloads in the batch. operateNetworkBundle mutates
        // it, and nothing is written to disk until onDownloadFinishedAll.
        final JarvisRNBundleIdx jarvisRNBundleIdx = IndexHelper.readJarvisIdx();
        // Callbacks can arrive on the executor or on Retrofit's failure thread, so a concurrent
        // set is used.
        final Set<String> loadingBundles = new CopyOnWriteArraySet<>();
        final int updateTotal = rnBundles.size();
        onDownloadProgress(0, updateTotal);
        // The set is keyed by name, so duplicate names collapse. With two entries for "home",
        // total is 2 but the set holds 1. The first completion then reports progress 2/2 and calls
        // onDownloadFinishedAll, and the second completion does the same again.
        for (RNBundle bundle : rnBundles) {
            loadingBundles.add(bundle.name);
        }
        for (final RNBundle networkBundle : rnBundles) {
            operateNetworkBundle(jarvisRNBundleIdx, networkBundle, new LambdaCallback<Boolean>() {
                @Override
                public void onCallback(Boolean data) {
                    // A failure sets "downloadFailed" and notifies immediately, but the other
                    // downloads keep running. onDownloadFinishedAll later saves the index only if
                    // isUpdateFailed reports false.
                    if (data == null || !data) {
                        onDownloadFailed();
                        Log.w(TAG, "network download failed: " + networkBundle.repositoryZip);
                    }

                    loadingBundles.remove(networkBundle.name);
                    // Progress counts finished names. With total 3 and one name still pending, it
                    // reports (2, 3).
                    onDownloadProgress(updateTotal - loadingBundles.size(), updateTotal);
                    if (loadingBundles.isEmpty()) {
                        onDownloadFinishedAll(jarvisRNBundleIdx, updateWhenRestart);
                    }
                }
            });
        }
    }
    private void onDownloadProgress(final int index, final int total) {
        RNCallbackManager.getInstance().notifyProgress(index, total);
    }
    private void onDownloadFailed() {
        RNCallbackManager.getInstance().setDoUpdateStatus("downloadFailed");
        RNCallbackManager.getInstance().notifyDoUpdateFinished();
    }
    /**
     * The index is saved only when no failure was recorded. notifyDoUpdateFinished is called in
     * both cases, so after a failure the listener is notified here as well as in onDownloadFailed.
     */
    private void onDownloadFinishedAll(JarvisRNBundleIdx jarvisRNBundleIdx, boolean updateWhenRestart) {
        if (!RNCallbackManager.getInstance().isUpdateFailed()) {
            RNCallbackManager.getInstance().setDoUpdateStatus("success");

            if (jarvisRNBundleIdx != null) {
                changeJarvisIdx(jarvisRNBundleIdx, updateWhenRestart);
            }
        }
        RNCallbackManager.getInstance().notifyDoUpdateFinished();
    }

    /**
     * With updateWhenRestart, the snapshot goes to the staged file that organizeFiles promotes at
     * the next init. Otherwise it overwrites the live index immediately.
     */
    private void changeJarvisIdx(JarvisRNBundleIdx jarvisRNBundleIdx, boolean updateWhenRestart) {
        if (updateWhenRestart) {
            IndexHelper.writeRestartEffectJarvisIdx(jarvisRNBundleIdx);
        } else {
            IndexHelper.writeJarvisIdx(jarvisRNBundleIdx);
        }
    }

    /**
     * Same download, folder check and merge steps as operateNetworkBundleRealTime. The difference
     * is that the version and current-version change go into the shared in-memory snapshot, while
     * the downloaded files are already in their versioned folders on disk.
     */
    private void operateNetworkBundle(final JarvisRNBundleIdx jarvisRNBundleIdx, final RNBundle networkBundle, final LambdaCallback<Boolean> finishCallback) {
        // 1.repository
        String fileUrl = networkBundle.repository;
        boolean isMini = false;
        if (!TextUtils.isEmpty(networkBundle.miniRepository)) {
            fileUrl = networkBundle.miniRepository;
            isMini = true;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            finishCallback.onCallback(false);
            return ;
        }

        boolean isByteCode = BundleHelper.isBundleByteCode(fileUrl);
        String bundleDir = DIR_BUNDLE_RN + File.separator + networkBundle.name + File.separator + networkBundle.version;
        if (!isInsideBundleDir(bundleDir)) {
            finishCallback.onCallback(false);
            return ;
        }
        final String bundleFileName = BundleHelper.createBundleFileName(isMini, isByteCode);
        final String bundleFilePath = bundleDir + File.separator + bundleFileName;

        mNetworkService.download(fileUrl).enqueue(new Callback<File>() {
            @Override
            public void onResponse(Call<File> call, final retrofit2.Response<File> response) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (RNCallbackManager.getInstance().isUpdateFailed()) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }

                        final File file = response.body();
                        if (file == null) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }
                        String filePath = file.getAbsolutePath();
                        if (!FileHelper.exists(FileHelper.FILE, filePath) ||
                                !FileHelper.mkdirs(bundleDir) ||
                                !FileHelper.rename(filePath, bundleFilePath) ||
                                !BundleHelper.mergeBundleIfNeed(mContext, mRNVersion, bundleFilePath)) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }

                        // update local idx memory
                        JarvisRNBundleIdx.NameInfo nameInfo = jarvisRNBundleIdx.rn.get(networkBundle.name);
                        if (nameInfo == null) {
                            nameInfo = new JarvisRNBundleIdx.NameInfo();
                            nameInfo.curVersion = "";
                            nameInfo.version = new HashMap<>();
                        }
                        JarvisRNBundleIdx.VersionInfo versionInfo = BundleHelper.createVersionInfo(bundleDir, mRNVersion, bundleFileName, networkBundle.hosts, networkBundle.branch);
                        nameInfo.version.put(networkBundle.version, versionInfo);
                        jarvisRNBundleIdx.rn.put(networkBundle.name, nameInfo);
                        // update virtual local idx cur version
                        if (!IndexHelper.updateVirtualJarvisIdxCurVersion(jarvisRNBundleIdx, networkBundle.name, networkBundle.version)) {
                            if (finishCallback != null) {
                                finishCallback.onCallback(false);
                            }

                            return ;
                        }

                        if (finishCallback != null) {
                            finishCallback.onCallback(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<File> call, Throwable t) {
                t.printStackTrace();

                if (finishCallback != null) {
                    finishCallback.onCallback(false);
                }
            }
        });
    }

    /************************************************ Others *****************************************************/
    RNModuleInfo getBundleInfo(String bundleName) {
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
        if (idx == null || idx.rn == null) return null;

        JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(bundleName);
        if (nameInfo == null || nameInfo.curVersion == null || nameInfo.version == null) return null;

        JarvisRNBundleIdx.VersionInfo versionInfo = nameInfo.version.get(nameInfo.curVersion);
        if (versionInfo == null) return null;

        return BundleHelper.transformVersionToModule(bundleName, nameInfo.curVersion, versionInfo);
    }

    /**
     * Runs on the caller's thread and only switches among versions already recorded. For example,
     * if "home" has versions {1.0, 2.0}, asking for 1.0 makes it current and writes the index,
     * while asking for 3.0 reports false without writing.
     */
    void changeLocalBundleVersion(String targetBundleName, String targetBundleVersion, LambdaCallback<Boolean> finishCallback) {
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
        if (idx.rn == null || !idx.rn.containsKey(targetBundleName)) {
            if (finishCallback != null) {
                finishCallback.onCallback(false);
            }

            return ;
        }

        JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(targetBundleName);
        if (nameInfo == null || nameInfo.version == null || !nameInfo.version.containsKey(targetBundleVersion)) {
            if (finishCallback != null) {
                finishCallback.onCallback(false);
            }

            return ;
        }

        JarvisRNBundleIdx.VersionInfo versionInfo = nameInfo.version.get(targetBundleVersion);
        if (versionInfo == null) {
            if (finishCallback != null) {
                finishCallback.onCallback(false);
            }

            return ;
        }

        nameInfo.curVersion = targetBundleVersion;

        if (finishCallback != null) {
            finishCallback.onCallback(IndexHelper.writeJarvisIdx(idx));
        }
    }

    /**
     * If the requested version is already recorded, it is made current on the caller's thread and
     * the index is written. Otherwise one of three identical branches queues a real-time download,
     * which both records the version and makes it current.
     */
    void changeBundleVersion(final RNBundle rnBundle, final LambdaCallback<Boolean> finishCallback) {
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
        if (idx.rn == null || !idx.rn.containsKey(rnBundle.name)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    operateNetworkBundleRealTime(rnBundle, new LambdaCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean data) {
                            if (data == null || !data) {
                                if (finishCallback != null) {
                                    finishCallback.onCallback(false);
                                }

                                return ;
                            }

                            if (finishCallback != null) {
                                finishCallback.onCallback(true);
                            }
                        }
                    });
                }
            });

            return ;
        }

        JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(rnBundle.name);
        // Reached when the name is indexed but this version is not; the bundle is fetched from the
        // network instead.
        if (nameInfo == null || nameInfo.version == null || !nameInfo.version.containsKey(rnBundle.version)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    operateNetworkBundleRealTime(rnBundle, new LambdaCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean data) {
                            if (data == null || !data) {
                                if (finishCallback != null) {
                                    finishCallback.onCallback(false);
                                }

                                return ;
                            }

                            if (finishCallback != null) {
                                finishCallback.onCallback(true);
                            }
                        }
                    });
                }
            });

            return ;
        }

        JarvisRNBundleIdx.VersionInfo versionInfo = nameInfo.version.get(rnBundle.version);
        // Reached when the version key exists but maps to null; this case is also handed to the
        // network path.
        if (versionInfo == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    operateNetworkBundleRealTime(rnBundle, new LambdaCallback<Boolean>() {
                        @Override
                        public void onCallback(Boolean data) {
                            if (data == null || !data) {
                                if (finishCallback != null) {
                                    finishCallback.onCallback(false);
                                }

                                return ;
                            }

                            if (finishCallback != null) {
                                finishCallback.onCallback(true);
                            }
                        }
                    });
                }
            });

            return ;
        }

        // Only this field changes; the rest of the entry is written back unchanged.
        nameInfo.curVersion = rnBundle.version;

        if (IndexHelper.writeJarvisIdx(idx)) {
            if (finishCallback != null) {
                finishCallback.onCallback(true);
            }
        } else {
            if (finishCallback != null) {
                finishCallback.onCallback(false);
            }
        }
    }

    /**
     * Reinstalls asset bundles whose folder names pass the filter, with no version comparison, so
     * an asset copy replaces whatever version is current. It checks the tree on the caller's
     * thread, then does the copying on the executor. With a callback it stops at the first failed
     * install; without one it logs and continues, and notifyRouterComplete is not sent.
     */
    private void resetAssetBundles(final FileHelper.Filter<String> listFilter, final LambdaCallback<Boolean> finishCallback) {
        String[] dirs = new String[] {DIR_ROOT, DIR_BUNDLE_RN, DIR_DOWNLOAD};
        String[] files = new String[] {FILE_IDX};
        if (!FileHelper.exists(FileHelper.DIR, dirs) || !FileHelper.exists(FileHelper.FILE, files)) {
            if (finishCallback != null) {
                finishCallback.onCallback(false);
            }

            return ;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();

                List<String> list = FileHelper.listAsset(ASSET_DIR, listFilter);
                List<RNModuleInfo> updateAssetBundles = new ArrayList<>();
                for (String assetPackageName : list) {
                    String assetBundleDir = ASSET_DIR + File.separator + assetPackageName;

                    String jarvisJsonFile = assetBundleDir + File.separator + FILE_NAME_JARVIS_JSON;
                    if (!BundleHelper.isAssetBundleLegal(mContext, assetBundleDir)) continue;
                    String jarvisJsonFileContent = FileHelper.readAssetsText(mContext, jarvisJsonFile);
                    if (jarvisJsonFileContent == null) continue;
                    // 处理json中会出现回车 换行 tab 等没用的东西
                    jarvisJsonFileContent = jarvisJsonFileContent.replaceAll("\r|\n|\t", "");
                    RNModuleInfo module = gson.fromJson(jarvisJsonFileContent, RNModuleInfo.class);
                    // Unlike assetBundle, only a null module is skipped here; a missing name is
                    // not checked.
                    if (module == null) continue;

                    String bundleName = module.name;
                    String routerData = BundleHelper.parseNativeRouter(jarvisJsonFileContent);
                    if (!TextUtils.isEmpty(routerData)) {
                        RNCallbackManager.getInstance().notifyRouterHandlerData(bundleName, routerData);
                    }

                    // jsbundle 文件名字
                    module.fileType = BundleHelper.getAssetBundleFileName(mContext, assetBundleDir);
                    updateAssetBundles.add(module);
                }

                for (RNModuleInfo module : updateAssetBundles) {
                    if (operateAssetBundle(module)) continue;

                    if (finishCallback != null) {
                        RNCallbackManager.getInstance().notifyRouterComplete();
                        finishCallback.onCallback(false);
                        return;
                    }

                    Log.w(TAG, "asset file unzip failed: " + module.name);
                }

                if (finishCallback != null) {
                    RNCallbackManager.getInstance().notifyRouterComplete();
                    finishCallback.onCallback(true);
                }
            }
        });
    }

    /**
     * Matches only the asset folder named exactly bundleName, so at most one bundle is reset.
     */
    void resetTargetAssetBundle(final String bundleName, final LambdaCallback<Boolean> finishCallback) {
        resetAssetBundles(new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String target) {
                return target != null && target.length() > 0 && target.equals(bundleName);
            }
        }, finishCallback);
    }

    /**
     * Matches every non-empty asset folder name, the same filter init uses.
     */
    void resetAllAssetBundle(final LambdaCallback<Boolean> finishCallback) {
        resetAssetBundles(new FileHelper.Filter<String>() {
            @Override
            public boolean doFilter(String target) {
                return target != null && target.length() > 0;
            }
        }, finishCallback);
    }

    /**
     * Returns one module per indexed bundle at its current version, skipping incomplete entries.
     * The result is an empty list, never null, when the index or its map is missing.
     */
    List<RNModuleInfo> getEffectBundles() {
        JarvisRNBundleIdx idx = IndexHelper.readJarvisIdx();
        List<RNModuleInfo> modules = new ArrayList<>();
        if (idx == null || idx.rn == null) return modules;

        for (String key : idx.rn.keySet()) {
            JarvisRNBundleIdx.NameInfo nameInfo = idx.rn.get(key);
            if (nameInfo == null || nameInfo.curVersion == null || nameInfo.version == null) continue;
            JarvisRNBundleIdx.VersionInfo versionInfo = nameInfo.version.get(nameInfo.curVersion);
            if (versionInfo == null) continue;
            modules.add(BundleHelper.transformVersionToModule(key, nameInfo.curVersion, versionInfo));
        }

        return modules;
    }

    /**
     * Passes the RN version given to init along with the path.
     */
    boolean isBundleUnPack(String filePath) {
        return BundleHelper.isBundleUnPack(mRNVersion, filePath);
    }
}
