// Stand-in for the ICBC pay SDK's ReqErr (not served): a request's error.
package com.icbc.paysdk.model;

public class ReqErr {
    private String errorType;

    public ReqErr(String errorType) {
        this.errorType = errorType;
    }

    @Override
    public String toString() {
        return "ReqErr{errorType=" + errorType + "}";
    }
}
