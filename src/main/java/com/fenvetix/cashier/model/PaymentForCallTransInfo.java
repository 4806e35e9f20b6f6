/*
 * Carries the data of one cashier call. unpackValidateResult fills the request fields from the
 * caller's JSON, unpackTransResult then fills the transaction-result fields from a response JSON,
 * and getters and setters expose them. The callback URL, callback param and both callback flags
 * are written by unpackValidateResult, unpackTransResult and addCallbackParams, so whichever of
 * these runs last decides their values. getSignatureTime depends on sytm, which only
 * unpackTransResult sets.
 */
package com.fenvetix.cashier.model;

import com.fenvetix.cashier.model.base.ResultUnpackable;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台调用时传入的交易信息
 */
public abstract class PaymentForCallTransInfo implements ResultUnpackable, Serializable {

  /**
   * Starts as an empty list. unpackValidateResult appends to it without clearing, so calling it
   * twice on one object repeats the sids. setCancelSids swaps in the given list itself, and later
   * appends go into that list; a null list makes the next append throw NullPointerException.
   */
  protected List<String> cancelSids = new ArrayList<String>();//撤销交易需要的sid

  /**
   * 返回结果Code
   */
  public int resultCode;

  /**
   * 返回结果描述
   */
  public String errMsg = "";

  /**
   * errMsg starts as "" and resultCode as 0. Neither unpack method writes them, so they change
   * only through these setters or direct field access.
   */
  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }

  public int getResultCode() {
    return resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public void setSysref(String sysref) {
    this.sysref = sysref;
  }

  public List<String> getCancelSids() {
    return cancelSids;
  }

  public void setCancelSids(List<String> cancelSids) {
    this.cancelSids = cancelSids;
  }

  public String getExMobileNum() {
    return exMobileNum;
  }

  public void setExMobileNum(String exMobileNum) {
    this.exMobileNum = exMobileNum;
  }

  public String getPaymentCardNo() {
    return paymentCardNo;
  }

  public void setPaymentCardNo(String paymentCardNo) {
    this.paymentCardNo = paymentCardNo;
  }

  public String getUserToken() {
    return userToken;
  }

  public String getUserID() {
    return userID;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getCnSName() {
    return cnSName;
  }

  public String getMerNo() {
    return merNo;
  }

  public String getBusinessName() {
    return businessName;
  }

  public String getFenvetixOrderId() {
    return fenvetixOrderId;
  }

  public String getCharset() {
    return charset;
  }

  public String getFunNo() {
    return funNo;
  }

  public String getChannelCode() {
    return channelCode;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public String getCrypType() {
    return crypType;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserType() {
    return userType;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getBillType() {
    return billType;
  }

  public String getBillNo() {
    return billNo;
  }

  public String getAmount() {
    return amount;
  }

  public String getProductName() {
    return productName;
  }

  public String getProductDesc() {
    return productDesc;
  }

  public String getRemark() {
    return remark;
  }

  public String getTimeStamp() {
    return timeStamp;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public String getVer() {
    return ver;
  }

  public String getMerId() {
    return merId;
  }

  public String getMinCode() {
    return minCode;
  }

  public String getExpriredtime() {
    return expriredtime;
  }

  public String getRandnum() {
    return randnum;
  }

  public String getSign() {
    return sign;
  }


  public String getBatchno() {
    return batchno;
  }

  public String getContent() {
    return content;
  }

  public String getSysref() {
    return sysref;
  }

  public String getSytm() {
    return sytm;
  }

  public String getAuthcode() {
    return authcode;
  }

  public String getExpire() {
    return expire;
  }

  public String getNpcode() {
    return npcode;
  }

  public String getNpname() {
    return npname;
  }

  public String getBkname() {
    return bkname;
  }

  public String getTc_asyflag() {
    return tc_asyflag;
  }

  public String getAcinstcode() {
    return acinstcode;
  }

  public String getSid() {
    return sid;
  }

  public String getRsp() {
    return rsp;
  }

  public String getPan() {
    return pan;
  }

  public String getOptCode() {
    return optCode;
  }

  public void setOptCode(String optCode) {
    this.optCode = optCode;
  }

  public String getChntype() {
    return chntype;
  }

  public boolean isSuccessCallback() {
    return isSuccessCallback;
  }

  public void setSuccessCallback(boolean isSuccessCallback) {
    this.isSuccessCallback = isSuccessCallback;
  }

  public String getCallBackParam() {
    return callBackParam;
  }

  public void setCallBackParam(String callBackParam) {
    this.callBackParam = callBackParam;
  }

  public boolean isFailCallback() {
    return isFailCallback;
  }

  public void setFailCallback(boolean isFailCallback) {
    this.isFailCallback = isFailCallback;
  }

  public String getSecurityParam() {
    return securityParam;
  }

  public void setSecurityParam(String securityParam) {
    this.securityParam = securityParam;
  }

  public String getBmercid() {
    return bmercid;
  }

  public void setBmercid(String bmercid) {
    this.bmercid = bmercid;
  }


  public String getPsamNo() {
    return psamNo;
  }

  public void setPsamNo(String psamNo) {
    this.psamNo = psamNo;
  }

  public String getInstbill() {
    return instbill;
  }

  public void setInstbill(String instbill) {
    this.instbill = instbill;
  }

  public String getQuerySid() {
    return querySid;
  }

  public void setQuerySid(String querySid) {
    this.querySid = querySid;
  }

  // 手续费sid
  public String getFeeSid() {
    return feeSid;
  }

  public void setFeeSid(String feeSid) {
    this.feeSid = feeSid;
  }

  public String getFee() {
    return fee;
  }

  public void setFee(String fee) {
    this.fee = fee;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  /**
   * Fields userToken through sign are request fields read by unpackValidateResult from keys of the
   * same name, except timeStamp, which comes from "timestamp".
   */
  protected String userToken;
  protected String userID;
  protected String orderId;
  protected String cnSName;              //收银台业务名称
  protected String merNo;                //商户号
  protected String businessName;         //店铺名称
  protected String fenvetixOrderId;        //支付平台订单号
  protected String charset;
  protected String funNo;
  protected String channelCode;
  protected String versionCode;          //版本号
  protected String crypType;
  protected String userId;
  protected String userType;
  protected String phoneNumber;
  protected String billType;
  protected String billNo;
  protected String amount;
  protected String productName;
  protected String productDesc;          //产品描述
  protected String remark;
  protected String timeStamp;
  protected String callbackUrl;
  protected String ver;                  //报文版本号
  protected String merId;
  protected String minCode;
  protected String expriredtime;         //跳转收银台有效时间
  protected String randnum;              //随机数
  protected String sign;
  /**
   * rsp through chntype hold transaction-result values written by unpackTransResult; the card
   * number from its "pan" key is stored in paymentCardNo.
   */
  protected String rsp;                  //响应码
  protected String sid;                  //交易流水
  protected String batchno;              //批次号
  protected String content;
  protected String sysref;               //参考号
  protected String pan;                  //卡号
  protected String sytm;                 //交易时间
  protected String authcode;             //授权码
  protected String expire;               //失效时间
  protected String npcode;               //发卡机构代码
  protected String npname;               //发卡机构
  protected String bkname;
  /**
   * icc55 is public and has no getter, unlike the protected fields, so it is read through the
   * field itself after unpackTransResult fills it.
   */
  public String icc55;
  protected String tc_asyflag;
  protected String acinstcode;
  protected String chntype;
  /**
   * paymentCardNo is set by its setter or by unpackTransResult; exMobileNum is set only when the
   * caller JSON carries a userInfo object.
   */
  protected String paymentCardNo;
  protected String exMobileNum;
  protected String optCode;              //支付方式
  protected String callBackParam;        //回调额外参数
  protected boolean isFailCallback;      //失败后是否回调
  protected boolean isSuccessCallback;   //成功后是否回调
  protected String securityParam;
  protected String bmercid;
  protected String psamNo;
  protected String instbill;
  /**
   * querySid, feeSid, fee and price are read by neither unpack method; only their setters fill
   * them, so otherwise they stay null.
   */
  protected String querySid;
  protected String feeSid;
  protected String fee;                  //手续费
  protected String price;

  /**
   * Fills request fields from the caller's JSON. optString yields "" for absent keys, so unset
   * fields are empty rather than null. orderId, fenvetixOrderId and channelCode pass an explicit ""
   * default, which gives the same result.
   */
  @Override
  public void unpackValidateResult(JSONObject params) {
    userToken = params.optString("userToken");
    userID = params.optString("userID");
    orderId = params.optString("orderId", "");
    cnSName = params.optString("cnSName");
    merNo = params.optString("merNo");
    businessName = params.optString("businessName");
    fenvetixOrderId = params.optString("fenvetixOrderId", "");
    charset = params.optString("charset");
    funNo = params.optString("funNo");
    channelCode = params.optString("channelCode", "");
    versionCode = params.optString("versionCode");
    crypType = params.optString("crypType");
    userId = params.optString("userId");
    userType = params.optString("userType");
    phoneNumber = params.optString("phoneNumber");
    billType = params.optString("billType");
    billNo = params.optString("billNo");
    amount = params.optString("amount");
    productName = params.optString("productName");
    productDesc = params.optString("productDesc");
    remark = params.optString("remark");
    // The key is lowercase "timestamp", unlike the field name.
    timeStamp = params.optString("timestamp");
    callbackUrl = params.optString("callbackUrl");
    ver = params.optString("ver");
    merId = params.optString("merId");
    minCode = params.optString("minCode");
    expriredtime = params.optString("expriredtime");
    randnum = params.optString("randnum");
    sign = params.optString("sign");
    // When the key is absent, optCode falls back to "P00001" instead of "".
    optCode = params.optString("optCode", "P00001");
    callBackParam = params.optString("param", "");
    // Only the exact text "Y" counts as true; "y", "true" or a missing key all give false.
    isFailCallback = "Y".equals(params.optString("isFailCallback"));
    isSuccessCallback = "Y".equals(params.optString("isSuccessCallback"));
    securityParam = params.optString("securityParam");
    bmercid = params.optString("bmercid");
    psamNo = params.optString("psamNo");
    instbill = params.optString("instbill");

    // exMobileNum changes only when userInfo is a JSON object; otherwise it keeps its previous
    // value, which is null on a fresh instance.
    JSONObject jsonObject = params.optJSONObject("userInfo");
    if (jsonObject != null) {
      String num = jsonObject.optString("exMobileNum");
      // An empty string or the literal text "null" falls back to phoneNumber, which must be read
      // first. For example, userInfo {"exMobileNum":""} copies phoneNumber, while
      // {"exMobileNum":"X"} keeps "X".
      exMobileNum = (num != null && !"".equals(num)
              && !"null".equals(num)) ? num : phoneNumber;
    }
    // The key is spelled "canncelSid". A missing or non-array value leaves cancelSids unchanged.
    JSONArray jsonArr = params.optJSONArray("canncelSid");
    if (jsonArr != null) {
      // A JSONException from getString ends the loop early. Entries before the bad element stay in
      // cancelSids and later ones are dropped. The exception goes to CommonUtils2.handleException
      // and never reaches the caller.
      try {
        for (int i = 0; i < jsonArr.length(); i++) {
          cancelSids.add(jsonArr.getString(i));
        }
      } catch (JSONException e) {
        CommonUtils2.handleException(e);
      }
    }
  }

  /**
   * Copies the transaction-result keys into their fields. Absent keys become "", except
   * tc_asyflag, which defaults to "0". It also overwrites callbackUrl (from "callback", not
   * "callbackUrl"), callBackParam and both callback flags, so values from unpackValidateResult are
   * lost when the result lacks these keys.
   */
  public void unpackTransResult(JSONObject result) {
    chntype = result.optString("chntype");
    rsp = result.optString("rsp");
    sid = result.optString("sid");
    batchno = result.optString("batchno");
    content = result.optString("content");
    sysref = result.optString("sysref");
    sytm = result.optString("sytm");
    authcode = result.optString("authcode");
    expire = result.optString("expire");
    npcode = result.optString("npcode");
    npname = result.optString("npname");
    bkname = result.optString("bkname");
    icc55 = result.optString("icc55");
    tc_asyflag = result.optString("tc_asyflag", "0");
    acinstcode = result.optString("acinstcode", "");
    callbackUrl = result.optString("callback", "");
    callBackParam = result.optString("param", "");
    // paymentCardNo changes only when "pan" is present and is not the text "null". Otherwise the
    // empty branch runs and the value from setPaymentCardNo or an earlier result stays.
    if ("".equals(result.optString("pan")) || "null".equals(result.optString("pan"))) {
    } else {
      paymentCardNo = result.optString("pan", "");
    }
    // The flags are reset to false whenever the result does not carry exactly "Y".
    isFailCallback = "Y".equals(result.optString("isFailCallback"));
    isSuccessCallback = "Y".equals(result.optString("isSuccessCallback"));
  }

  /**
   * Passes the first five characters of sytm to CommonUtils2.formatTime. sytm must already be set
   * by unpackTransResult and hold at least five characters. A null sytm throws
   * NullPointerException, and a shorter value, such as "" for a missing key, throws
   * StringIndexOutOfBoundsException.
   */
  public String getSignatureTime() {
    return CommonUtils2.formatTime(sytm.substring(0, 5));
  }

  /**
   * Applies only the callback settings from a later response. A null result changes nothing.
   * Otherwise absent keys reset callbackUrl and callBackParam to "" and both flags to false, as
   * unpackTransResult does.
   */
  public void addCallbackParams(JSONObject result) {
    if (result == null) {
      return;
    }
    callbackUrl = result.optString("callback", "");
    callBackParam = result.optString("param", "");
    isFailCallback = "Y".equals(result.optString("isFailCallback"));
    isSuccessCallback = "Y".equals(result.optString("isSuccessCallback"));
  }

  /**
   * Lists the request and result fields plus icc55, resultCode and errMsg. It leaves out
   * cancelSids, paymentCardNo, exMobileNum, optCode, securityParam, bmercid, psamNo, instbill,
   * querySid, feeSid, fee and price.
   */
  @Override
  public String toString() {
    return "PaymentForCallTransInfo{" +
            "userToken='" + userToken + '\'' +
            ", userID='" + userID + '\'' +
            ", orderId='" + orderId + '\'' +
            ", cnSName='" + cnSName + '\'' +
            ", merNo='" + merNo + '\'' +
            ", businessName='" + businessName + '\'' +
            ", fenvetixOrderId='" + fenvetixOrderId + '\'' +
            ", charset='" + charset + '\'' +
            ", funNo='" + funNo + '\'' +
            ", channelCode='" + channelCode + '\'' +
            ", versionCode='" + versionCode + '\'' +
            ", crypType='" + crypType + '\'' +
            ", userId='" + userId + '\'' +
            ", userType='" + userType + '\'' +
            ", phoneNumber='" + phoneNumber + '\'' +
            ", billType='" + billType + '\'' +
            ", billNo='" + billNo + '\'' +
            ", amount='" + amount + '\'' +
            ", productName='" + productName + '\'' +
            ", productDesc='" + productDesc + '\'' +
            ", remark='" + remark + '\'' +
            ", timeStamp='" + timeStamp + '\'' +
            ", callbackUrl='" + callbackUrl + '\'' +
            ", ver='" + ver + '\'' +
            ", merId='" + merId + '\'' +
            ", minCode='" + minCode + '\'' +
            ", expriredtime='" + expriredtime + '\'' +
            ", randnum='" + randnum + '\'' +
            ", sign='" + sign + '\'' +
            ", rsp='" + rsp + '\'' +
            ", sid='" + sid + '\'' +
            ", batchno='" + batchno + '\'' +
            ", content='" + content + '\'' +
            ", sysref='" + sysref + '\'' +
            ", pan='" + pan + '\'' +
            ", sytm='" + sytm + '\'' +
            ", authcode='" + authcode + '\'' +
            ", expire='" + expire + '\'' +
            ", npcode='" + npcode + '\'' +
            ", npname='" + npname + '\'' +
            ", bkname='" + bkname + '\'' +
            ", tc_asyflag='" + tc_asyflag + '\'' +
            ", acinstcode='" + acinstcode + '\'' +
            ", chntype='" + chntype + '\'' +
            ", callBackParam='" + callBackParam + '\'' +
            ", isFailCallback=" + isFailCallback +
            ", isSuccessCallback=" + isSuccessCallback +
            ", icc55='" + icc55 + '\'' +
            ", resultCode=" + resultCode +
            ", errMsg='" + errMsg + '\'' +
            '}';
  }
}
