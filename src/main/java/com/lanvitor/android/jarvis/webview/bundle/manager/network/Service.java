package com.lanvitor.android.jarvis.webview.bundle.manager.network;

import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5BundleHistory;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5BundleResult;

import java.io.File;

import retrofit2.Call;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The bundle hub: update check (names = JSON of name to installed version and env), a bundle's
 * published versions, and the download of a zip.
 */
public interface Service {

    @GET("h5/bundle/update")
    Call<StdResponse<H5BundleResult>> getH5Bundle(@Query("names") String names, @Query("env") String env);

    /**
     * The published versions of one bundle in one environment.
     */
    @GET("h5/bundle/history")
    Call<StdResponse<H5BundleHistory.Items>> getH5BundleHistory(@Query("env") String env, @Query("name") String name);

    @Streaming
    @GET
    Call<File> download(@Url String url);
}
