/*
 * Receives either the normalized Configuration or the error from
 * DataCenterSetting.getConfiguration.
 */
package com.lanvitor.datacenter_setting;

import com.lanvitor.datacenter_setting.data.vo.Configuration;

public interface Callback {
    void onSuccess(Configuration configuration);
    void onFailure(Throwable throwable);
}
