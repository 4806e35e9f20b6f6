package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the server knows of a card number: its bank, the pay channel that serves it, and whether
 * the wallet takes it.
 */
public class IdentifyBankCard implements JsonConvertable<IdentifyBankCard> {

    private String bank_name;
    private String channel;
    private boolean is_valid;

    /**
     * Missing keys read as "" and false, so an answer without is_valid means the card is not
     * taken.
     */
    @Override
    public IdentifyBankCard fromJson(Context ctx, JSONObject jsonObject) {
        bank_name = jsonObject.optString("bank_name");
        channel = jsonObject.optString("channel");
        is_valid = jsonObject.optBoolean("is_valid");
        return this;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getChannel() {
        return channel;
    }

    public boolean is_valid() {
        return is_valid;
    }
}
