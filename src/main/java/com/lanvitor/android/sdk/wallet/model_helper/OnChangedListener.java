/*
 * Callback receiving the previous and new value of a watched item.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

/**
 * 每次状态发生变更时候触发
 */
public interface OnChangedListener<T> {

    void onChanged(T oldT, T newT);
}
