/*
 * Returns a bridge instance for a given bridge name.
 */
package com.lanvitor.android.jarvis.webview.bridge.factory;

import com.lanvitor.android.jarvis.webview.bridge.Bridge;

interface BridgeFactory {

  Bridge createBridge(String bridgeName);
}
