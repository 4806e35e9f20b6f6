package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A choice shown to the user: its label and the value it stands for (from JSON: name and id).
 */
public class Option implements Serializable, JsonConvertable<Option> {

    private String label;
    private String value;
    private String iconUrl;
    private String summary;

    /**
     * Needed by the REST client, which creates models through the no-argument constructor.
     */
    public Option() {
    }

    public Option(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Missing keys read as empty strings, never null. The two-argument constructor leaves icon and
     * summary null.
     */
    @Override
    public Option fromJson(Context ctx, JSONObject jsonObject) {
        label = jsonObject.optString("name");
        value = jsonObject.optString("id");
        iconUrl = jsonObject.optString("iconUrl");
        summary = jsonObject.optString("summary");
        return this;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSummary() {
        return summary;
    }
}
