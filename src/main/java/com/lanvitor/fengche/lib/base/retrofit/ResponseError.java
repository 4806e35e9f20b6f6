/*
 * Describes a failed request: a category from the three constants, plus the HTTP status and
 * message, plus the server's own error code and message. Instances come either from the three
 * factories, which set only the category, or from the Builder. StandCallback, StandRespI and
 * StandRespS use the Builder to fill in HTTP or server details.
 */
package com.lanvitor.fengche.lib.base.retrofit;

public class ResponseError {
    /**
     * 未知错误
     */
    public static final int UNKNOWN_ERROR = -1;
    /**
     * 网络连接错误
     */
    public static final int NETWORK_ERROR = 1;
    /**
     * 服务器错误
     */
    public static final int SERVE_ERROR = 2;

    /**
     * 错误码
     */
    public int errorCode = -1;
    /**
     * http响应码
     */
    public int httpErrorCode = -1;
    /**
     * http错误信息
     */
    public String httpErrorMsg;
    /**
     * 后台错误码
     */
    public int serveErrorCode;
    /**
     * 后台错误信息
     */
    public String serveErrorMsg;

    public ResponseError(int errorCode, int httpErrorCode, String httpErrorMsg,
                          int serveErrorCode, String serveErrorMsg) {
        this.errorCode = errorCode;
        this.httpErrorCode = httpErrorCode;
        this.httpErrorMsg = httpErrorMsg;
        this.serveErrorCode = serveErrorCode;
        this.serveErrorMsg = serveErrorMsg;
    }

    /**
     * The factories leave both codes at -1 and both messages null.
     */
    public static ResponseError unknownError() {
        return new ResponseError(UNKNOWN_ERROR, -1, null, -1, null);
    }

    public static ResponseError networkError() {
        return new ResponseError(NETWORK_ERROR, -1, null, -1, null);
    }

    public static ResponseError serverError() {
        return new ResponseError(SERVE_ERROR, -1, null, -1, null);
    }

    /**
     * Fields that are never set keep Java's default of 0 or null. A Builder-made error therefore
     * reports 0, not -1, for any code left unset; an HTTP error built this way, for example, has
     * serveErrorCode 0.
     */
    public static class Builder {
        private int errorCode;
        private int httpErrorCode;
        private String httpErrorMsg;
        private int serveErrorCode;
        private String serveErrorMsg;

        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setHttpErrorCode(int httpErrorCode) {
            this.httpErrorCode = httpErrorCode;
            return this;
        }

        public Builder setHttpErrorMsg(String httpErrorMsg) {
            this.httpErrorMsg = httpErrorMsg;
            return this;
        }

        public Builder setServeErrorCode(int serveErrorCode) {
            this.serveErrorCode = serveErrorCode;
            return this;
        }

        public Builder setServeErrorMsg(String serveErrorMsg) {
            this.serveErrorMsg = serveErrorMsg;
            return this;
        }

        public ResponseError build() {
            return new ResponseError(errorCode, httpErrorCode, httpErrorMsg, serveErrorCode, serveErrorMsg);
        }
    }
}
