/*
 * Lazily builds and caches one Retrofit per backend, each with its own base URL from
 * BaseLibAppParamsProxy.sAppInfo. All of them share the OkHttpClient from SingleInstanceUtils and
 * one Gson converter. Each getter builds its instance on the first call and returns the cached one
 * after that. The base URL is therefore read only once, and a later change in sAppInfo does not
 * reach an instance that is already built.
 */
package com.lanvitor.fengche.lib.base.retrofit;

import com.google.gson.GsonBuilder;
import com.lanvitor.fengche.fcnetwork.gson.NullStringToEmptyAdapterFactory;
import com.lanvitor.fengche.fcnetwork.gson.StandRespGsonConverterFactory;
import com.lanvitor.fengche.lib.base.BaseLibAppParamsProxy;
import com.lanvitor.fengche.lib.base.util.SingleInstanceUtils;

import retrofit2.Retrofit;

public class RetrofitFactory {

    /**
     * Stays null until getInstance first succeeds; the other five fields follow the same pattern
     * with their own getters.
     */
    private static Retrofit INSTANCE;

    private static Retrofit ERP_INSTANCE;

    private static Retrofit EPC_INSTANCE;

    private static Retrofit AUCTION_INSTANCE;

    private static Retrofit UNION_INSTANCE;

    private static Retrofit DETECTING_INSTANCE;

    /**
     * Built once when the class loads and shared by all six instances, so a Gson setting changed
     * here applies to every backend.
     */
    private static final StandRespGsonConverterFactory GSON_CONVERT_INSTANCE = StandRespGsonConverterFactory.create(
            new GsonBuilder()
                    .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                    .create());

    public static Retrofit getInstance() {
        if (INSTANCE == null) {
            // Retrofit throws if the base URL is null, malformed or has a path that does not end
            // in '/'. The field then stays null, and the next call tries again.
            INSTANCE = new Retrofit.Builder()
                    .client(SingleInstanceUtils.getOkhttpClientInstance())
                    .baseUrl(BaseLibAppParamsProxy.sAppInfo.getBaseUrl())
                    .addConverterFactory(GSON_CONVERT_INSTANCE)
                    .build();
        }
        return INSTANCE;
    }

    public static Retrofit getErpInstance() {
        if (ERP_INSTANCE == null) {
            ERP_INSTANCE = new Retrofit.Builder()
                    .client(SingleInstanceUtils.getOkhttpClientInstance())
                    .baseUrl(BaseLibAppParamsProxy.sAppInfo.getErpUrl())
                    .addConverterFactory(GSON_CONVERT_INSTANCE)
                    .build();
        }
        return ERP_INSTANCE;
    }

    public static Retrofit getEpcInstance() {
        if (EPC_INSTANCE == null) {
            EPC_INSTANCE = new Retrofit.Builder()
                    .client(SingleInstanceUtils.getOkhttpClientInstance())
                    .baseUrl(BaseLibAppParamsProxy.sAppInfo.getEpcUrl())
                    .addConverterFactory(GSON_CONVERT_INSTANCE)
                    .build();
        }
        return EPC_INSTANCE;
    }

    public static Retrofit getAuctionInstance() {
        if (AUCTION_INSTANCE == null) {
            AUCTION_INSTANCE = new Retrofit.Builder()
                    .client(SingleInstanceUtils.getOkhttpClientInstance())
                    .baseUrl(BaseLibAppParamsProxy.sAppInfo.getAuctionUrl())
                    .addConverterFactory(GSON_CONVERT_INSTANCE)
                    .build();
        }
        return AUCTION_INSTANCE;
    }

    public static Retrofit getUnionInstance() {
        if (UNION_INSTANCE == null) {
            UNION_INSTANCE = new Retrofit.Builder()
                    .client(SingleInstanceUtils.getOkhttpClientInstance())
                    .baseUrl(BaseLibAppParamsProxy.sAppInfo.getUnionUrl())
                    .addConverterFactory(GSON_CONVERT_INSTANCE)
                    .build();
        }
        return UNION_INSTANCE;
    }

    public static Retrofit getDetectingInstance() {
        if (DETECTING_INSTANCE == null) {
            DETECTING_INSTANCE = new Retrofit.Builder()
                    .client(SingleInstanceUtils.getOkhttpClientInstance())
                    .baseUrl(BaseLibAppParamsProxy.sAppInfo.getDetectingUrl())
                    .addConverterFactory(GSON_CONVERT_INSTANCE)
                    .build();
        }
        return DETECTING_INSTANCE;
    }
}
