/*
 * Declares the Retrofit GET calls for four remote JSON settings files, normal and heat-map, each
 * with a production and a test variant, all parsed into ConfigurationDTO.
 */
package com.lanvitor.datacenter_setting;

import com.lanvitor.datacenter_setting.data.ConfigurationDTO;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("projects/finance/power/tangeche/android.json")
    Call<ConfigurationDTO> getSettings();

    @GET("projects/finance/power/tangeche/android_test.json")
    Call<ConfigurationDTO> getTestSettings();

    @GET("projects/finance/power/tangeche/android_heatmap.json")
    Call<ConfigurationDTO> getHeatMapSettings();

    @GET("projects/finance/power/tangeche/android_heatmap_test.json")
    Call<ConfigurationDTO> getHeatMapTestSettings();
}
