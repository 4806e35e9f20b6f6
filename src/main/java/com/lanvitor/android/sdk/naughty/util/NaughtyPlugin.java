/*
 * Adds a menu entry as a plugin: constructing it switches FloatBuilder into plugin mode. Clicking
 * the entry opens MenuActivity only while a float window exists and is not showing.
 */
package com.lanvitor.android.sdk.naughty.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvitor.android.sdk.naughty.activity.MenuActivity;
import com.lanvitor.android.sdk.naughty.widget.menu.FloatBuilder;
import com.lanvitor.android.sdk.naughty.widget.menu.FloatWindow;
import com.lanvitor.watchdog.service.data.PluginInfo;
import com.lanvitor.watchdog.service.helper.Plugin;

public class NaughtyPlugin implements Plugin {

    public NaughtyPlugin() {
        FloatBuilder.getInstance().setPlugin(true);
    }

    @Override
    public PluginInfo getPlugininfo() {
        return new PluginInfo.Builder().pluginName("Naughty 功能项").build();
    }

    @Override
    public void onPluginClick(View view) {
        FloatWindow floatWindow = FloatBuilder.getInstance().getFloatWindow(view.getContext());
        if (floatWindow != null && !floatWindow.isShowing()) {
            Context context = view.getContext();
            Intent intent = new Intent(context, MenuActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the start work from the view's context even when that
            // context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onDestroy() {

    }

}
