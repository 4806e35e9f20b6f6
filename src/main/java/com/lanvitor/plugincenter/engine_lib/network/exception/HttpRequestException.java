/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.lanvitor.plugincenter.engine_lib.network.exception;

public class HttpRequestException extends RuntimeException {

    public HttpRequestException(String s) {
        super(s);
    }
}
