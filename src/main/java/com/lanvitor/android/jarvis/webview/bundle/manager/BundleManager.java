package com.lanvitor.android.jarvis.webview.bundle.manager;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5BundleHistory;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5Response;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.HistoryBundleResponse;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.JarvisWebviewBundleIdx;

import java.util.List;

/**
 * Jarvis Webview Bundle Manager.
 *
 * 调用步骤如下:
 * 入口处调用{@link BundleManager#init(Context, H5BundleEnv, int, String, String)}初始化;
 * 之后调用{@link BundleManager#requireEnableUrl(String, LambdaCallback)}或
 * {@link BundleManager#requireH5Url(LambdaCallback, String, LoadStrategy)}获取url, 通过返回url加载H5.
 * 在使用离线包时应当先初始化, 再请求, 再使用
 *
 * 均为简单的静态方法
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public final class BundleManager {
	/**
	 * 加载类型: 滞后加载H5离线H5Bundles.
	 */
	public static final int LOAD_TYPE_LAG = 0x1;

	/**
	 * 加载类型: 立即加载H5离线H5Bundles.
	 */
	public static final int LOAD_TYPE_IMMEDIATELY = 0x2;

	// Written only by init on the main thread; volatile so the other public methods see the flag
	// when called from any thread.
	private static volatile boolean initialized;

	public enum LoadStrategy {
		/**
		 * 强制依赖离线包.
		 */
		OFFLINE_PRESENT,

		/**
		 * 强制依赖onlineUrl.
		 */
		ONLINE_PRESENT,

		/**
		 * 根据依赖当前离线包存情况自动判断.
		 */
		AUTO_PRESENT
	}

	/**
	 * 初始化方法, cleanOld 与 loadAssetsOnInit 均取 true.
	 *
	 * @param context          application context
	 * @param env              h5Bundles环境
	 * @param loadType         加载方式, 滞后加载, 立即加载
	 * @param appName          应用名名称(包括所有h5Bundles)
	 * @param appVersionName   应用版本名称(包括所有h5Bundles)
	 */
	public static void init(Context context,
	                        H5BundleEnv env,
	                        int loadType,
	                        String appName,
	                        String appVersionName) {
		// Delegates with cleanOld and loadAssetsOnInit both true, so callers of this overload
		// always get stale-bundle cleanup and the first-run asset load.
		init(context, env, loadType, appName, appVersionName, true, true);
	}

	/**
	 * 初始化方法, 只在主线程调用, 只生效一次.
	 *
	 * @param context          application context
	 * @param env              h5Bundles环境
	 * @param loadType         加载方式, 滞后加载, 立即加载
	 * @param appName          应用名名称(包括所有h5Bundles)
	 * @param appVersionName   应用版本名称(包括所有h5Bundles)
	 * @param cleanOld         是否在启动时即删除无用的离线包
	 * @param loadAssetsOnInit 是否在首次启动时将APK的Assets加载
	 */
	public static void init(Context context,
	                        H5BundleEnv env,
	                        int loadType,
	                        String appName,
	                        String appVersionName,
	                        boolean cleanOld,
	                        boolean loadAssetsOnInit) {
		if (context == null) {
			throw new IllegalArgumentException("Jarvis Webview Bundle Manager：context 为空");
		}

		// Only the two exact constants are accepted; combining them as LOAD_TYPE_LAG |
		// LOAD_TYPE_IMMEDIATELY gives 0x3 and is rejected.
		if (loadType != LOAD_TYPE_IMMEDIATELY && loadType != LOAD_TYPE_LAG) {
			throw new IllegalArgumentException("Jarvis Webview Bundle Manager：loadType 必须为 LOAD_TYPE_LAG | LOAD_TYPE_IMMEDIATELY");
		}

		// The thread check throws IllegalArgumentException, not IllegalStateException, so callers
		// catching one type will not catch the other.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalArgumentException("Jarvis Webview Bundle Manager：初始化方法必须在主线程调用");
		}

		// The flag is set before BundleManagerImpl.init runs, so if that call throws, every later
		// init call is silently ignored and the manager stays half set up.
		if (!initialized) {
			initialized = true;
			BundleManagerImpl.init(context, env, loadType, appName, appVersionName, cleanOld, loadAssetsOnInit);
		}
	}

	/**
	 * 获得请求H5的Url.
	 *
	 * @param callback     回调(在主线程回调)
	 * @param name         h5包名称
	 * @param loadStrategy 加载策略
	 */
	public static void requireH5Url(
			final LambdaCallback<H5Response> callback,
			String name,
			LoadStrategy loadStrategy) {
		// Arguments are validated before the initialization check, so a bad argument reports
		// itself even when init was never called.
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Jarvis Webview Bundle Manager：name 为空");
		}

		if (callback == null) {
			throw new IllegalArgumentException("Jarvis Webview Bundle Manager：callback 为空");
		}

		checkInitialized();
		// The wrapper is what makes the callback arrive on the main thread; BundleManagerImpl
		// receives only the wrapper.
		LambdaCallback<H5Response> wrapper = new LambdaMainCallbackWrapper<H5Response>(callback);
		BundleManagerImpl.requireH5Url(wrapper, name, loadStrategy);
	}

	/**
	 * 获得请求H5的Url, 等同于AUTO_PRESENT策略.
	 *
	 * @param name     h5包名称
	 * @param callback 回调
	 * @see BundleManager#requireH5Url(LambdaCallback, String, LoadStrategy)
	 */
	public static void requireEnableUrl(String name, LambdaCallback<H5Response> callback) {
		requireH5Url(callback, name, LoadStrategy.AUTO_PRESENT);
	}

	/**
	 * 根据name获取本地h5包当前使用的信息.
	 *
	 * @param name h5包名称
	 * @return 能够反应H5离线包的基本信息
	 */
	public static H5BundleInfo requireLocalH5BundleInfo(String name) {
		// No initialization check here, unlike requireH5Url; the result before init depends
		// entirely on BundleManagerImpl.
		return BundleManagerImpl.requireLocalH5BundleInfo(name);
	}

	/**
	 * 获取所有本地H5包信息.
	 *
	 * @return 获取所有本地H5包信息
	 */
	public static List<LocalH5BundleInfo> requireLocalH5Bundles() {
		return BundleManagerImpl.requireLocalH5Bundles();
	}

	/**
	 * 获取指定h5离线包资源的response.
	 *
	 * @param url 带有h5bundle的url
	 * @return response
	 */
	public static WebResourceResponse requireLocalH5Response(String url) {
		return BundleManagerImpl.requireLocalH5Response(url);
	}

	/**
	 * 重置所有Asset的H5Bundle.
	 *
	 * @param callback 回调(在主线程回调)
	 */
	public static void resetAllAssetBundle(final LambdaCallback<Boolean> callback) {
		// Callback is not null-checked here, unlike requireH5Url, so a null callback is passed
		// into the wrapper as is.
		LambdaCallback<Boolean> wrapper = new LambdaMainCallbackWrapper<Boolean>(callback);
		BundleManagerImpl.resetAllAssetBundle(wrapper);
	}

	/**
	 * 便于辅佐排查问题的方法, 不应用于编程
	 *
	 * @return jarvisIdx
	 */
	public static JarvisWebviewBundleIdx getJarvisIdx() {
		return IndexHelper.readJarvisIdx();
	}

	/**
	 * 根据h5包名称和环境获取此包所有版本.
	 *
	 * @param name     包名
	 * @param env      环境值
	 * @param callback 回调
	 */
	public static void requireBundleHistory(String name, String env, final LambdaCallback<List<H5BundleHistory>> callback) {
		// name and env are checked, but callback is not; it is wrapped for main-thread delivery
		// regardless.
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("name 不能为空");
		}

		if (TextUtils.isEmpty(env)) {
			throw new IllegalArgumentException("env 不能为空");
		}

		LambdaCallback<List<H5BundleHistory>> wrapper = new LambdaMainCallbackWrapper<List<H5BundleHistory>>(callback);
		BundleManagerImpl.requireBundleHistory(name, env, wrapper);
	}

	/**
	 * 切换包版本.
	 *
	 * @param history  切换版本目标
	 * @param callback 回调
	 */
	@SuppressWarnings("unused")
	public static void changeBundleVersion(H5BundleHistory history, final LambdaCallback<HistoryBundleResponse> callback) {
		if (history == null) {
			throw new IllegalArgumentException("history 不能为空");
		}

		LambdaCallback<HistoryBundleResponse> wrapper = new LambdaMainCallbackWrapper<HistoryBundleResponse>(callback);
		BundleManagerImpl.changeBundleVersion(history, wrapper);
	}

	/**
	 * 手动刷新.
	 *
	 * @param callback 回调
	 */
	public static void refreshBundle(final LambdaCallback<Boolean> callback) {
		// This path throws IllegalArgumentException for the uninitialized case, while
		// checkInitialized throws IllegalStateException.
		if (!initialized) {
			throw new IllegalArgumentException("未初始化");
		}
		// The callback is passed unwrapped, so unlike the other async methods its thread of
		// delivery is left to BundleManagerImpl.
		BundleManagerImpl.refreshBundle(callback);
	}

	// Only requireH5Url relies on this; the other query methods skip it.
	private static void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException("Jarvis Webview Bundle Manager: 未完成初始化,不能使用离线bundle");
		}
	}

	public static class LocalH5BundleInfo {
		public String name;

		public String currentVersion;

		public List<H5BundleInfo> versionList;
	}

	@SuppressWarnings("WeakerAccess")
	public static class H5BundleInfo {
		/**
		 * H5BundleName
		 */
		public String name;

		/**
		 * 版本号
		 */
		public String version;

		/**
		 * H5Bundle路径
		 */
		public String pathname;

		/**
		 * 分支
		 */
		public String branch;

		/**
		 * 环境
		 */
		public String env;

		/**
		 * 是否启用
		 */
		public boolean enable;

		/**
		 * 线上URL地址
		 */
		public String onlineUrl;
	}
}
