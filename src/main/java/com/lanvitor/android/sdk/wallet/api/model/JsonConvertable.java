/*
 * Contract for building a model from an org.json object; use the returned instance, since some
 * implementations create a new one.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 将json对象转化为java对象
 *
 */
public interface JsonConvertable<T extends JsonConvertable> {

    T fromJson(Context ctx, JSONObject jsonObject) throws JSONException;

}
