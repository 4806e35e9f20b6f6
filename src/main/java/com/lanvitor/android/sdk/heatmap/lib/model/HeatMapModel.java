/*
 * Response envelope whose payload is a list of HeatMapDataModel points.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

import java.util.List;

public class HeatMapModel extends BaseModel<List<HeatMapDataModel>> {

}
