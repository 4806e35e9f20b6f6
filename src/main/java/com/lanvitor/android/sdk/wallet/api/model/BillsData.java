/*
 * Parses one page of bills with Gson and tells whether another page is likely.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述: 我的账单 列表信息
 *
 */
public class BillsData implements JsonConvertable<BillsData> {

    public static final int PAGE_SIZE = 40;

    private ArrayList<Bill> items;

    @Override
    public BillsData fromJson(Context ctx, JSONObject jsonObject) {
        // Returns a new instance and leaves the receiver unchanged, so callers must use the return
        // value.
        return new Gson().fromJson(jsonObject.toString(),BillsData.class);
    }

    public ArrayList<Bill> getItems() {
        return items == null ? new ArrayList<Bill>() : items;
    }

    public void setItems(ArrayList<Bill> items) {
        this.items = items;
    }

    /**
     * Example: 40 or 80 items give true, while 39 or 0 give false.
     */
    public boolean isHasMore() {
        //拉下来的list size 非空且为每页数据量的整数倍时，认为还有数据未拉完，需要翻页继续拉
        return items != null && !(items.size()==0)  &&  items.size()%PAGE_SIZE==0;
    }
}
