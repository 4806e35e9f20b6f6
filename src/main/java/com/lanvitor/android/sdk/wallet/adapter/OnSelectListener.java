/*
 * Callback that reports the name, id, position and item of a selection.
 */
package com.lanvitor.android.sdk.wallet.adapter;

public interface OnSelectListener<T> {
    public void onSelected(String name, String id, int position, T item);
}
