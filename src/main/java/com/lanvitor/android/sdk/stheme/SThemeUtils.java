/*
 * Checks whether a config key is known to the theme, logging a warning, but still accepting it,
 * when the key is newer than the config's declared version.
 */
package com.lanvitor.android.sdk.stheme;

import android.util.Log;

class SThemeUtils {
    private static final String TAG = "SThemeUtils";
    public static boolean checkColor(String colorId, int version){
        // The version key itself is always accepted without any enum lookup.
        if("version".equals(colorId)){
            return true;
        }
        SThemeColorV2[] colors = SThemeColorV2.values();
        for (SThemeColorV2 color : colors) {
            if(color.getColorId().equals(colorId)){
                // A key whose minimum version is above the config version only triggers a warning;
                // it still counts as valid.
                if(color.getMinVersion() > version){
                    Log.w(TAG, "版本是" + version + "的配置文件不应有key："+ colorId +",此key在最低版本：" + color.getMinVersion() + "要求提供，请升级配置文件版本号或删除此多余色值");
                }
                return true;
            }
        }
        // Keys that match no SThemeColorV2 entry are rejected.
        return false;
    }
}
