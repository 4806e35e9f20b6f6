/*
 * Contract every plugin implements: the onCreate and onDestroy lifecycle hooks, a click handler
 * and access to its info.
 */
package com.lanvitor.watchdog.service.helper;

import android.content.Context;
import android.view.View;

import com.lanvitor.watchdog.service.data.PluginInfo;

public interface Plugin {

    void onCreate(Context context);

    void onPluginClick(View view);

    void onDestroy();

    PluginInfo getPlugininfo();
}
