/*
 * Quick-pay result built by copying the six quick-pay fields out of a ThirdPartyPaymentResultDTO.
 * It offers getters and setters over them, and getResultCode turns the text retCode into a number.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 快捷支付返回数据
 */
public final class QuickPayResultData implements Serializable {

    private String realAmount;
    private String retCode;
    private String retMsg;
    private String errMsg;
    private String seqNo;
    private String tradeTime;

    /**
     * baseResultDTO must be non-null; the fields are copied once, so later changes to the DTO are
     * not reflected here.
     */
    public QuickPayResultData(ThirdPartyPaymentResultDTO baseResultDTO) {
        this.realAmount  = baseResultDTO.realAmount;
        this.retCode     = baseResultDTO.retCode;
        this.retMsg      = baseResultDTO.retMsg;
        this.errMsg      = baseResultDTO.errMsg;
        this.seqNo       = baseResultDTO.seqNo;
        this.tradeTime   = baseResultDTO.tradeTime;
    }


    public String getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(String realAmount) {
        this.realAmount = realAmount;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }


    // 1 成功，2 失败，3 其他
    public int getResultCode() {
        // The comparison ignores case, so "trade_success" gives 1 and "Trade_Fail" gives 2. A null
        // retCode fails both tests, because equalsIgnoreCase returns false for null, and gives 3,
        // as does any other text such as "TRADE_PROCESSING".
        if("TRADE_SUCCESS".equalsIgnoreCase(retCode))
            return 1;
        if("TRADE_FAIL".equalsIgnoreCase(retCode))
            return 2;
        return 3;
    }
}
