package com.lanvitor.android.jarvis.webview.core.widget.webview.listener;

import android.webkit.ConsoleMessage;

/**
 * Takes the page's console messages (true when handled).
 */
public interface ConsoleMessageListener {

    /**
     * The message carries its level, text, source and line number.
     */
    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
