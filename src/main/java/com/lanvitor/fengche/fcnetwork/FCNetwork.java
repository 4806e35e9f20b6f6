/*
 * Keeps one process-wide OkHttpClient and four caches of Retrofit instances keyed by base URL,
 * exposed through three interfaces that all return the same INSTANCE. Configuration goes into a
 * shared OkHttpClient.Builder: fcNetworkConfig installs the header interceptor and any extra
 * interceptors. Each such change rebuilds the client and empties all four Retrofit caches, so no
 * cached Retrofit keeps the old client. The client is built lazily under the class lock, and each
 * Retrofit getter does an unlocked cache read followed by a locked re-check before it builds.
 * Retrofit objects already handed out before a reconfiguration still hold the old client.
 */
package com.lanvitor.fengche.fcnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.GsonBuilder;
import com.lanvitor.fengche.fcnetwork.gson.NullStringToEmptyAdapterFactory;
import com.lanvitor.fengche.fcnetwork.gson.StandRespGsonConverterFactory;
import com.lanvitor.fengche.fcnetwork.param.HeaderMap;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Description: 网络访问库的核心功能实现类，在这里面配置了基本的网络访问的方法
 * <p>
 * 全局只有一个FCNetwork对象，统一通过 INSTANCE 访问
 */
public class FCNetwork implements IFCOkHttpClient, IFCNetworkConfig, IFCRetrofitClient {

    /**
     * Log tag, also used by HeaderInterceptor for its duplicate-key warning.
     */
    public static final String TAG = "FCNetwork";

    /**
     * 默认的gson转换器
     */
    private static final StandRespGsonConverterFactory DEFAULT_GSON_CONVERT_INSTANCE = StandRespGsonConverterFactory.create(new GsonBuilder()
            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
            .create());

    /**
     * 多主机访问支持，主机URL为key
     */
    private static ArrayMap<String, Retrofit> retrofitPools = new ArrayMap<>();

    /**
     * 带CallAdapterFactory的Retrofit实例
     */
    private static ArrayMap<String, Retrofit> retrofitPoolsWithAdapter = new ArrayMap<>();

    /**
     * 带ConvertFactory的Retrofit实例
     */
    private static ArrayMap<String, Retrofit> retrofitPoolsWithConverter = new ArrayMap<>();

    /**
     * 带CallAdapterFactory和ConvertFactory的Retrofit实例
     */
    private static ArrayMap<String, Retrofit> retrofitPoolsWithConverterWithAdapter = new ArrayMap<>();

    /**
     * within all the retrofit instance pool, the Builders for okhttpclient are all the same.
     * 全局共用的配置
     */
    private static final OkHttpClient.Builder OK_HTTP_CLIENT_BUILDER = new OkHttpClient.Builder();

    /**
     * 标准化单例Volatile
     */
    private static volatile OkHttpClient OKHTTP_CLIENT_INSTANCE = null;

    /**
     * One instance serves all three accessors below; all of its state is static.
     */
    private static final FCNetwork INSTANCE = new FCNetwork();

    /**
     * 拒绝外部的直接创建，统一通过 INSTANCE 访问
     */
    private FCNetwork() {
    }

    /**
     * 提供网络库配置操作接口
     */
    public static IFCNetworkConfig getFCNetworkConfig() {
        return INSTANCE;
    }

    /**
     * 提供FC-Retrofit操作访问接口
     */
    public static IFCRetrofitClient getFCRetrofitClientImp() {
        return INSTANCE;
    }

    /**
     * 提供 FCNetwork 核心类OKhttpClient接口
     */
    public static IFCOkHttpClient getFCOkHttpClientImp() {
        return INSTANCE;
    }

    /**
     * Calling this again replaces the earlier setup, because the header step empties the
     * application interceptor list before it adds a new header interceptor. Extras passed here are
     * added after it and run after it in the chain. The client is rebuilt once, or twice when
     * extra interceptors are given.
     */
    @Override
    public void fcNetworkConfig(@NonNull IHeaderExtra iHeaderExtra, @Nullable List<Interceptor> networkInterceptors) {
        //基本配置网络头部信息
        fcNetworkHeaderConfig(iHeaderExtra);
        //配置其他额外信息
        addExtraInterceptor(networkInterceptors);
    }

    @Override
    public String getToken() {
        // Reads the token from the most recently created HeaderInterceptor, or an empty string if
        // fcNetworkConfig has not run yet.
        return HeaderInterceptor.getToken();
    }

    @Override
    public void registerExtHeader(@Nullable HeaderMap headerMap) {
        // No client rebuild is needed here, because HeaderInterceptor reads the default map on
        // every request.
        FCDefaultHeaderMap.registerMapValue(headerMap);
    }

    @Override
    public void addExtraInterceptor(@Nullable List<Interceptor> networkInterceptors) {
        // Null or empty input returns early, without rebuilding the client or clearing caches.
        if (networkInterceptors == null || networkInterceptors.isEmpty()) {
            return;
        }
        for (Interceptor interceptor : networkInterceptors) {
            // Duplicates are found with contains, that is with equals, and only among application
            // interceptors, so the same interceptor object passed twice is added once.
            if (!OK_HTTP_CLIENT_BUILDER.interceptors().contains(interceptor)) {
                OK_HTTP_CLIENT_BUILDER.addInterceptor(interceptor);
            }
        }
        // Rebuilds the client and drops every cached Retrofit, since each cached one holds the
        // client built from the old builder state.
        resetClientInstanceForBuilder();
    }

    /**
     * 重置相关的网络配置
     */
    private static void resetClientInstanceForBuilder() {
        //所有头部与拦截的修改，必须连同Retrofit一起修改
        INSTANCE.resetFcOkHttpClient();
        //清除所有缓存的Retrofit实例
        INSTANCE.clearAllOldRetrofitInstance();
    }

    /**
     * 基础的网络配置
     *
     * @param extraEmpty 输入额外的配置信息
     */
    private static void fcNetworkHeaderConfig(@NonNull IHeaderExtra extraEmpty) {
        //清除之前所有修改的网络信息
        OK_HTTP_CLIENT_BUILDER.interceptors().clear();

        //添加拦截器
        OK_HTTP_CLIENT_BUILDER.addInterceptor(HeaderInterceptor.getInstance(extraEmpty));

        //网络库调试模式
        if (FCNetUtil.isDebug(extraEmpty.getCompileHeaderExtra())) {
            // This network interceptor is added only when FCNetUtil.isDebug returns true for the
            // compile header map; the clear above empties only the application interceptor list,
            // not this one.
            OK_HTTP_CLIENT_BUILDER.addNetworkInterceptor(new NetworkLogInterceptor());
        }
        resetClientInstanceForBuilder();
    }

    /**
     * 获取当前的单例模式{@link OkHttpClient}
     */
    @Deprecated
    public static OkHttpClient getOkhttpClientInstance() {
        // Deprecated static route to the same lazily built client; the Retrofit getters below
        // still call it.
        return INSTANCE.getOkHttpClientInstance();
    }

    @Override
    public OkHttpClient getOkHttpClientInstance() {
        //双重加锁机制(DCL)，实现懒汉模式
        if (OKHTTP_CLIENT_INSTANCE == null) {
            //线程安全
            synchronized (FCNetwork.class) {
                // The re-check under the lock means two threads that both saw null build only one
                // client, and the volatile field publishes the fully built client to other
                // threads.
                if (OKHTTP_CLIENT_INSTANCE == null) {
                    // The timeouts are set on the shared builder itself, so every rebuild applies
                    // 60 seconds for connect, read and write again.
                    OKHTTP_CLIENT_INSTANCE = OK_HTTP_CLIENT_BUILDER
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS).build();
                }
            }
        }
        return OKHTTP_CLIENT_INSTANCE;
    }

    @Override
    public void resetFcOkHttpClient() {
        // Clearing the field and then calling the getter rebuilds at once from the builder's
        // current state, instead of waiting for the next request.
        OKHTTP_CLIENT_INSTANCE = null;
        getOkHttpClientInstance();
    }

    @Override
    public void clearOldRetrofitInstance(@NonNull String hostUrl) {
        // Skips the lock when no pool holds the URL; otherwise the URL is removed from all four
        // pools, so the next call to any getter variant builds a new instance.
        if (!retrofitPools.containsKey(hostUrl)
                && !retrofitPoolsWithAdapter.containsKey(hostUrl)
                && !retrofitPoolsWithConverter.containsKey(hostUrl)
                && !retrofitPoolsWithConverterWithAdapter.containsKey(hostUrl)) return;

        synchronized (FCNetwork.class) {
            retrofitPools.remove(hostUrl);
            retrofitPoolsWithAdapter.remove(hostUrl);
            retrofitPoolsWithConverter.remove(hostUrl);
            retrofitPoolsWithConverterWithAdapter.remove(hostUrl);
        }
    }

    @Override
    public void clearAllOldRetrofitInstance() {
        synchronized (FCNetwork.class) {
            // Called after every client rebuild, so later getter calls create Retrofit instances
            // bound to the new client.
            retrofitPools.clear();
            retrofitPoolsWithAdapter.clear();
            retrofitPoolsWithConverter.clear();
            retrofitPoolsWithConverterWithAdapter.clear();
        }
    }

    /**
     * 默认的{@link Retrofit}对象，支持自动的gson转换。
     *
     * @param baseUrl 网络服务的根地址
     * @return Retrofit
     * @see #getFCRetrofitClient(String)
     */
    @Deprecated
    public static Retrofit getFCRetrofit(@NonNull String baseUrl) {
        return INSTANCE.getFCRetrofitClient(baseUrl);
    }

    @Override
    public Retrofit getFCRetrofitClient(@NonNull String baseUrl) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so both throw before
        // any cache lookup.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("hostUrl can not be empty string");
        }

        Retrofit retrofit = retrofitPools.get(baseUrl);
        if (retrofit != null) {
            return retrofit;
        }

        //对当前的Retrofit实现同步，每一个Retrofit被访问，不允许创建新的对象
        synchronized (FCNetwork.class) {
            // Re-check under the lock, because another thread may have filled the entry after the
            // unlocked miss.
            retrofit = retrofitPools.get(baseUrl);
            if (retrofit == null) {
                // An existing adapter-variant entry for this URL is reused and stored in this pool
                // as well. It has the same default Gson converter plus a call adapter, so this
                // overload can return an instance that carries an extra CallAdapter.Factory.
                retrofit = retrofitPoolsWithAdapter.get(baseUrl);
                if (retrofit == null) {
                    // Built on the current shared client with the default converter, a
                    // StandRespGsonConverterFactory over a Gson that has
                    // NullStringToEmptyAdapterFactory registered.
                    retrofit = new Retrofit
                            .Builder()
                            .baseUrl(baseUrl)
                            .client(getOkhttpClientInstance())
                            .addConverterFactory(DEFAULT_GSON_CONVERT_INSTANCE)
                            .build();
                }
                retrofitPools.put(baseUrl, retrofit);
            }
        }

        return retrofit;
    }

    /**
     * 配置一个基础 addConverterFactory（Gson）&& CallAdapter的Retrofit实例
     *
     * @param baseUrl           网络请求的baseUrl
     * @param callAdapterFactory {@link CallAdapter.Factory}对象
     * @return FC-Retrofit
     * @see #getFCRetrofitClient(String, CallAdapter.Factory)
     */
    @Deprecated
    public static Retrofit getFCRetrofit(@NonNull String baseUrl, @NonNull CallAdapter.Factory callAdapterFactory) {
        return INSTANCE.getFCRetrofitClient(baseUrl, callAdapterFactory);
    }


    @Override
    public Retrofit getFCRetrofitClient(@NonNull String baseUrl, @NonNull CallAdapter.Factory callAdapterFactory) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("hostUrl can not be empty string");
        }

        // The cache key is the URL alone: once an entry exists, later calls with a different
        // callAdapterFactory get the first instance back and their factory goes unused.
        Retrofit retrofit = retrofitPoolsWithAdapter.get(baseUrl);
        if (retrofit != null) {
            return retrofit;
        }

        //对当前的Retrofit实现同步，每一个Retrofit被访问，不允许创建新的对象
        synchronized (FCNetwork.class) {
            retrofit = retrofitPoolsWithAdapter.get(baseUrl);
            if (retrofit == null) {
                retrofit = new Retrofit
                        .Builder()
                        .baseUrl(baseUrl)
                        .client(getOkhttpClientInstance())
                        .addConverterFactory(DEFAULT_GSON_CONVERT_INSTANCE)
                        .addCallAdapterFactory(callAdapterFactory)
                        .build();
                retrofitPoolsWithAdapter.put(baseUrl, retrofit);
            }
        }
        return retrofit;
    }

    /**
     * 构建一个不包含callAdapterFactory
     *
     * @param baseUrl          网络请求的baseUrl
     * @param converterFactory {@link Converter.Factory}对象，不能为NULL
     * @see #getFCRetrofitClient(String, Converter.Factory)
     */
    @Deprecated
    public static Retrofit getFCRetrofit(@NonNull String baseUrl, @NonNull Converter.Factory converterFactory) {
        return INSTANCE.getFCRetrofitClient(baseUrl, converterFactory);
    }

    @Override
    public Retrofit getFCRetrofitClient(@NonNull String baseUrl, @NonNull Converter.Factory converterFactory) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("hostUrl can not be empty string");
        }

        // Keyed by URL only, as in the adapter variant, so a different converterFactory given
        // later for the same URL is not used while the entry exists.
        Retrofit retrofit = retrofitPoolsWithConverter.get(baseUrl);
        if (retrofit != null) {
            return retrofit;
        }

        //对当前的Retrofit实现同步，每一个Retrofit被访问，不允许创建新的对象
        synchronized (FCNetwork.class) {
            retrofit = retrofitPoolsWithConverter.get(baseUrl);
            if (retrofit == null) {
                // The supplied converter takes the place of the default Gson converter, which is
                // not registered on this variant.
                retrofit = new Retrofit
                        .Builder()
                        .baseUrl(baseUrl)
                        .client(getOkhttpClientInstance())
                        .addConverterFactory(converterFactory)
                        .build();
                retrofitPoolsWithConverter.put(baseUrl, retrofit);
            }
        }
        return retrofit;
    }

    /**
     * 完整Converter 和 callAdapterFactory 的实现
     *
     * @param baseUrl           网络请求的baseUrl
     * @param converterFactory  {@link Converter.Factory}对象，不能为NULL
     * @param callAdapterFactory {@link CallAdapter.Factory}对象
     * @see #getFCRetrofitClient(String, Converter.Factory, CallAdapter.Factory)
     */
    @Deprecated
    public static Retrofit getFCRetrofit(@NonNull String baseUrl, @NonNull Converter.Factory converterFactory, @NonNull CallAdapter.Factory callAdapterFactory) {
        return INSTANCE.getFCRetrofitClient(baseUrl, converterFactory, callAdapterFactory);
    }

    @Override
    public Retrofit getFCRetrofitClient(@NonNull String baseUrl, @NonNull Converter.Factory converterFactory, @NonNull CallAdapter.Factory callAdapterFactory) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("hostUrl can not be empty string");
        }

        // Same URL-only keying: the factory pair from the first call for a URL stays in use until
        // the entry is cleared.
        Retrofit retrofit = retrofitPoolsWithConverterWithAdapter.get(baseUrl);
        if (retrofit != null) {
            return retrofit;
        }

        //对当前的Retrofit实现同步，每一个Retrofit被访问，不允许创建新的对象
        synchronized (FCNetwork.class) {
            retrofit = retrofitPoolsWithConverterWithAdapter.get(baseUrl);
            if (retrofit == null) {
                retrofit = new Retrofit
                        .Builder()
                        .baseUrl(baseUrl)
                        .client(getOkhttpClientInstance())
                        .addConverterFactory(converterFactory)
                        .addCallAdapterFactory(callAdapterFactory)
                        .build();
                retrofitPoolsWithConverterWithAdapter.put(baseUrl, retrofit);
            }
        }
        return retrofit;
    }

}
