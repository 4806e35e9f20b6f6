// Stand-in for the ICBC pay SDK's PayResp (not served): a payment's answer.
package com.icbc.paysdk.model;

public class PayResp {
    private String tranCode;
    private String tranMsg;

    public PayResp(String tranCode, String tranMsg) {
        this.tranCode = tranCode;
        this.tranMsg = tranMsg;
    }

    @Override
    public String toString() {
        return "PayResp{tranCode=" + tranCode + ", tranMsg=" + tranMsg + "}";
    }
}
