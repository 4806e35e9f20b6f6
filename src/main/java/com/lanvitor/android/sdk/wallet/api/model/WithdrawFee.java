/*
 * Holds a withdrawal fee quote: the fee, the input and calculated amounts, and for each of the t0
 * and t1 options a fee, a tip, a flag and a state. Gson fills each field from the JSON key of the
 * same name, and the setters let callers change values afterwards. The fee and the two amount
 * getters reformat stored text through MoneyUtil when it is not blank, and hand back the raw value
 * otherwise.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFee implements JsonConvertable<WithdrawFee>, Serializable {

    /**
     * Pinned so serialized instances still deserialize after compatible field changes; changing it
     * makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4473753242404986758L;

    public static final int STATE_NOT_SELECTED = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_DISABLE = 2;

    private String fee;
    private double t0Fee;
    private boolean t0;
    private String t1Tip;
    private String t0Tip;
    private double t1Fee;
    private boolean t1;
    private boolean show_branch;
    private int t0State;
    private int t1State;
    private String calculateAmount;
    private String inputAmount;

    /**
     * Returns a new instance built by Gson and leaves the receiver untouched.
     */
    @Override
    public WithdrawFee fromJson(Context context, JSONObject jsonObject) throws JSONException {
        return new Gson().fromJson(jsonObject.toString(), WithdrawFee.class);
    }

    public double getT1Fee() {
        return t1Fee;
    }

    public void setT1Fee(double t1Fee) {
        this.t1Fee = t1Fee;
    }

    public boolean isShow_branch() {
        return show_branch;
    }

    public void setShow_branch(boolean show_branch) {
        this.show_branch = show_branch;
    }

    public boolean isT0() {
        return t0;
    }

    public void setT0(boolean t0) {
        this.t0 = t0;
    }

    public double getT0Fee() {
        return t0Fee;
    }

    public void setT0Fee(double t0Fee) {
        this.t0Fee = t0Fee;
    }

    public String getT0Tip() {
        return t0Tip;
    }

    public void setT0Tip(String t0Tip) {
        this.t0Tip = t0Tip;
    }

    public boolean isT1() {
        return t1;
    }

    public void setT1(boolean t1) {
        this.t1 = t1;
    }

    public String getT1Tip() {
        return t1Tip;
    }

    public void setT1Tip(String t1Tip) {
        this.t1Tip = t1Tip;
    }

    /**
     * Parses the stored text as a double and formats it with MoneyUtil, so "12.5" is parsed to
     * 12.5 before formatting. Null or blank text is returned as is, while non-numeric text such as
     * "abc" throws NumberFormatException. getCalculateAmount and getFee follow the same steps.
     */
    public String getInputAmount() {
        if (!StringUtils.isBlank(inputAmount)) {
            return MoneyUtil.toString(Double.parseDouble(inputAmount));
        }
        return inputAmount;
    }

    /**
     * Stores the text unformatted; formatting happens on every read instead.
     */
    public void setInputAmount(String amount) {
        this.inputAmount = amount;
    }

    public String getCalculateAmount() {
        if (!StringUtils.isBlank(calculateAmount)) {
            return MoneyUtil.toString(Double.parseDouble(calculateAmount));
        }
        return calculateAmount;
    }

    public void setCalculateAmount(String calculateAmount) {
        this.calculateAmount = calculateAmount;
    }

    public int getT0State() {
        return t0State;
    }

    public void setT0State(int t0State) {
        this.t0State = t0State;
    }

    public int getT1State() {
        return t1State;
    }

    public void setT1State(int t1State) {
        this.t1State = t1State;
    }

    public String getFee() {
        if (!StringUtils.isBlank(fee)) {
            return MoneyUtil.toString(Double.parseDouble(fee));
        }
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
