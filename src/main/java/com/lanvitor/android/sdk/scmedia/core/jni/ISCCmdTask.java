package com.lanvitor.android.sdk.scmedia.core.jni;

/**
 * A command for the media engine that can be started and cancelled.
 */
public interface ISCCmdTask {
    void start();

    void cancel();
}
