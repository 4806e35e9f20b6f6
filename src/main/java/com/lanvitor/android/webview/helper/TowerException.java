/*
 * Unchecked exception for this library, built from a message, a cause, or both, so callers need
 * not declare it.
 */
package com.lanvitor.android.webview.helper;

public class TowerException extends RuntimeException {

    public TowerException(String detailMessage){
        super(detailMessage);
    }

    public TowerException(Throwable cause){
        super(cause);
    }

    public TowerException(String detailMessage, Throwable cause){
        super(detailMessage, cause);
    }
}
