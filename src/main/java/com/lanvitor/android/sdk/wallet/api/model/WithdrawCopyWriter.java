/*
 * Bundles the display texts and switches for a withdrawal screen, filled in one step by Gson from
 * a JSON object and afterwards only read. Each field name is the JSON key Gson looks for. Absent
 * keys leave strings null and switcht0/switcht1 false, so isT0Enabled and isT1Enabled report false
 * unless the JSON sets them. The items array becomes a list of nested ArriveTimeCW entries, each
 * with a title and a tip.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCopyWriter implements JsonConvertable<WithdrawCopyWriter> {

    private String fundoutTimeTips;

    public String getFundoutTimeTips() {
        return fundoutTimeTips;
    }

    private String limitTips;

    public String getLimitTips() {
        return limitTips;
    }

    private String toBLimitTips;
    public String getToBLimitTips(){return toBLimitTips;}

    private String miniTipDown;
    private String miniTipTop;

    public String getMiniTipDown() {
        return miniTipDown;
    }

    public String getMiniTipTop() {
        return miniTipTop;
    }

    private String notification;

    public String getNotification() {
        return notification;
    }

    /**
     正常就是0
     */
    private String r_code;

    public String getR_code() {
        return r_code;
    }

    private String resultTips;

    public String getResultTips() {
        return resultTips;
    }

    private String successTipT0;

    public String getSuccessTipT0() {
        return successTipT0;
    }

    private String successTipT1;

    public String getSuccessTipT1() {
        return successTipT1;
    }

    private String tip;

    public String getTip() {
        return tip;
    }

    private String tipTitle;

    public String getTipTitle() {
        return tipTitle;
    }

    private String fee;

    public String getFee(){
        return fee;
    }

    public boolean isT0Enabled() {
        return switcht0;
    }

    public boolean isT1Enabled() {
        return switcht1;
    }

    private boolean switcht0;
    private boolean switcht1;

    private String t1TxTitle;

    public String getT1TxTitle() {
        return t1TxTitle;
    }

    /**
     * Its fromJson also returns a new instance instead of filling the receiver, and because it
     * implements the raw JsonConvertable type, that result is typed only as JsonConvertable.
     */
    public static class ArriveTimeCW implements JsonConvertable {
        private String txTip;

        public String getTxTip() {
            return txTip;
        }

        public String getTxTitle() {
            return txTitle;
        }

        private String txTitle;

        @Override
        public JsonConvertable fromJson(Context context, JSONObject jsonObject) throws JSONException {
            return new Gson().fromJson(jsonObject.toString(), ArriveTimeCW.class);
        }
    }

    /**
     * Null when the JSON has no items key; Gson takes the element type from this field's generic
     * declaration.
     */
    private ArrayList<ArriveTimeCW> items;

    public ArrayList<ArriveTimeCW> getItems() {
        return items;
    }

    /**
     * Returns a new instance and never changes the receiver; a null object throws
     * NullPointerException at toString, and Gson's parse errors propagate because nothing here
     * catches them.
     */
    @Override
    public WithdrawCopyWriter fromJson(Context context, JSONObject jsonObject) throws JSONException {
        return new Gson().fromJson(jsonObject.toString(), WithdrawCopyWriter.class);
    }
}
