package com.lanvitor.android.sdk.wallet.api.model;

import java.util.List;

/**
 * The items of a list answer, read one by one into their model class.
 */
public class ListResult<T> {

    private final List<T> list;

    /**
     * The caller's list itself is kept, so later changes to it show here.
     */
    public ListResult(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public String toString() {
        // For example: ListResult[a, b].
        return "ListResult" + list;
    }
}
