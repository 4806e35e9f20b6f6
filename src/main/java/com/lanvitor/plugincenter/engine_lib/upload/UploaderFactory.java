/*
 * Creates a new uploader per call; its constructor is package-private.
 */
package com.lanvitor.plugincenter.engine_lib.upload;

public class UploaderFactory {
    public static UploaderMonster uploader() {
        return new UploaderMonster();
    }
}
