/*
 * Base plugin whose click handler does nothing, leaving lifecycle and info to subclasses.
 */
package com.lanvitor.watchdog.service.helper;

import android.view.View;

public abstract class H5Plugin implements Plugin {

    @Override
    public void onPluginClick(View view) {

    }
}
