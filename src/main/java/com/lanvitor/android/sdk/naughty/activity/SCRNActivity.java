package com.lanvitor.android.sdk.naughty.activity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactActivityDelegate;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.core.SCRNActivityDelegate;

import java.util.Map;

/**
 * The React Native screen: shows the module RNManager was told to open, from its bundle on disk.
 * Started by the launcher, with no module asked for, it opens the app's home module: the
 * manifest's meta-data RN_HOME_MODULE, with the props RN_HOME_PROPS (a JSON object).
 */
public class SCRNActivity extends SCRNBaseActivity {
    public static final String META_HOME_MODULE = "RN_HOME_MODULE";
    public static final String META_HOME_PROPS = "RN_HOME_PROPS";

    @Override
    protected ReactActivityDelegate createReactActivityDelegate(String mainComponentName) {
        // An empty name means no module was asked for, as on a launcher start. The manifest's home
        // module is used then.
        if (TextUtils.isEmpty(mainComponentName)) {
            mainComponentName = openHomeModule();
        }
        return new SCRNActivityDelegate(this, mainComponentName);
    }

    private String openHomeModule() {
        Application application = RNManager.getApplication();
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String module = info.metaData == null ? null : info.metaData.getString(META_HOME_MODULE);
            String props = info.metaData == null ? null : info.metaData.getString(META_HOME_PROPS);
            // This writes module and props into RNManager, so SCRNBaseActivity reads these, not
            // earlier ones, right after this delegate is made.
            RNManager.getInstance().setCallBackId(0).setComponentName(module)
                    .setProps(TextUtils.isEmpty(props) ? null : (Map<String, Object>) JSON.parseObject(props, Map.class));
            return module;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
