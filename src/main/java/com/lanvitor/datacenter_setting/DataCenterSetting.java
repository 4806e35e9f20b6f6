/*
 * Fetches the remote settings file through Retrofit and keeps the last good result in memory.
 * getInstance lazily builds a shared object whose constructor wires an OkHttp client and the Gson
 * converter into ApiService. The getConfiguration overloads all lead to the three-argument form,
 * which picks a file from the build type and the heat-map flag, converts the body with transform,
 * caches it and reports through Callback.
 */
package com.lanvitor.datacenter_setting;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.datacenter_setting.data.ConfigurationDTO;
import com.lanvitor.datacenter_setting.data.vo.Configuration;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataCenterSetting{

    private static DataCenterSetting instance;
    /**
     * Last successfully converted configuration: null until the first good response, and left
     * unchanged by failed requests.
     */
    private Configuration configuration;
    // Whether the cached configuration came from the heat-map file.
    private boolean isHeatMapConfiguration;

    private static String BASE_URL = "https://static-files.example";
    
    public static DataCenterSetting getInstance() {
        if (instance == null) {
            synchronized (DataCenterSetting.class) {
                // This second null check runs under the class lock, so two threads that both
                // passed the first check do not each construct an instance.
                if (instance == null)
                    instance = new DataCenterSetting();
            }
        }
        return instance;
    }
    
    private ApiService apiService;

    DataCenterSetting() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .baseUrl(BASE_URL)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public void getConfiguration(final Callback callback) {
        getConfiguration(callback, false);
    }

    public void getConfiguration(final Callback callback, boolean isForceRefresh) {
        getConfiguration(callback, isForceRefresh, false);
    }

    /**
     * The result comes either at once from the cache or later from the enqueued call's callback,
     * so callers must not assume the callback has run when this returns.
     */
    public void getConfiguration(final Callback callback, boolean isForceRefresh, final boolean isHeatMap) {

        // A cached result of the kind asked for is returned synchronously without a request. Pass
        // isForceRefresh to fetch again.
        if(!isForceRefresh && configuration != null && isHeatMapConfiguration == isHeatMap) {
            callback.onSuccess(configuration);
            return;
        }

        // PRE and PROD builds read android.json, and any other build type reads android_test.json.
        Call<ConfigurationDTO> call;
        if(Sdk.getHostInfo().getBuildType() == BuildType.PRE || Sdk.getHostInfo().getBuildType() == BuildType.PROD) {
            call = apiService.getSettings();
        } else {
            call = apiService.getTestSettings();
        }
        // When isHeatMap is set, the call chosen above is replaced before enqueue and is never
        // sent; the same PRE/PROD split then picks the heat-map file.
        if(isHeatMap) {
            if(Sdk.getHostInfo().getBuildType() == BuildType.PRE || Sdk.getHostInfo().getBuildType() == BuildType.PROD) {
                call = apiService.getHeatMapSettings();
            } else {
                call = apiService.getHeatMapTestSettings();
            }
        }
        call.enqueue(new retrofit2.Callback<ConfigurationDTO>() {
            @Override
            public void onResponse(Call<ConfigurationDTO> call, Response<ConfigurationDTO> response) {
                // Whichever file was fetched, the normal or the heat-map one, overwrites the
                // single cache with its kind. A later call of that kind without refresh gets that
                // last result.
                if (!response.isSuccessful() || response.body() == null) {
                    // An HTTP error status or an empty body becomes a failure carrying the status
                    // code, so a 404 gives "HTTP 404"; the cache keeps its previous value.
                    callback.onFailure(new Exception("HTTP " + response.code()));
                    return;
                }
                // transform fills in missing lists and strips "@" suffixes before the result is
                // cached.
                DataCenterSetting.this.configuration = response.body().transform();
                DataCenterSetting.this.isHeatMapConfiguration = isHeatMap;
                callback.onSuccess(configuration);
            }

            @Override
            public void onFailure(Call<ConfigurationDTO> call, Throwable t) {
                // Network and conversion errors are passed on unchanged, and the cache is kept.
                callback.onFailure(t);
            }
        });
    }
}
