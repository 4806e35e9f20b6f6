/*
 * Receives the result of a plugin fetch: either the mapped plugin list, or an error code and a
 * message.
 */
package com.lanvitor.watchdog.service.hunter;

import com.lanvitor.watchdog.service.helper.EmptyPlugin;

import java.util.List;

public interface IGetPluginsCallback {

    void onGetSuccess(List<EmptyPlugin> emptyPlugins);

    void onGetFailed(String errorCode, String message);
}
