/*
 * Holds the normalized settings built by ConfigurationDTO.transform, sharing its html and heat-map
 * objects.
 */
package com.lanvitor.datacenter_setting.data.vo;

import com.lanvitor.datacenter_setting.data.ConfigurationDTO;

public class Configuration {
    public boolean heatmap;
    public boolean isOpenSpm;
    public ConfigurationDTO.HTMLConfiguration html;

    public ConfigurationDTO.HeatMapConfiguration heatMapCfg;
}
