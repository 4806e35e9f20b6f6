/*
 * Keeps a process-wide static hook for URL replacement; each setter call replaces any earlier
 * hook, and passing null clears it.
 */
package com.lanvitor.android.webview;

public class TowerDebugConfig {
    static OnProcessUrlListener sOnProcessUrlListener;



    public static void setOnProcessUrlListener(OnProcessUrlListener onProcessUrlListener){
        sOnProcessUrlListener = onProcessUrlListener;
    }


    public interface OnProcessUrlListener{
        /**
         * URL replacement
         */
        String onProcess(String originUrl);
    }
}
