package com.lanvitor.android.jarvis.rn.bundle.manager.network;

import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundlesDetail;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNNetworkResult;

import java.io.File;

import retrofit2.Call;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The bundle hub: each call sends the local bundles as JSON ({name: {version, branch}}).
 */
public interface NetworkApi {
    /** Bundles to replace at once (hot fix). */
    @FormUrlEncoded
    @POST("rn/bundle/hotfix")
    Call<StdResponse<RNBundlesDetail>> getHotfixBundle(@Field("env") String env, @Field("bundles") String bundles);

    /** Bundles newer than the local ones (second update). */
    @FormUrlEncoded
    @POST("rn/bundle/update")
    Call<StdResponse<RNNetworkResult>> getRNBundle(@Field("rnVersion") String rnVersion, @Field("channel") String channel,
                                                   @Field("env") String env, @Field("bundles") String bundles);

    /**
     * Streaming leaves the body unbuffered, so a large bundle can be written to a file without
     * being held in memory; the full address is given per call in place of a path.
     */
    @Streaming
    @GET
    Call<File> download(@Url String url);
}
