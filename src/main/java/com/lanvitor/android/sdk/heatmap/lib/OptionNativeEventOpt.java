/*
 * Collects one gesture's events and sends them to HeatMapUtil.startSaveService at the end. Each
 * event is paired with a ViewUtils.ViewInfo and the name from HeatMapUtil.getLastActivityName.
 * startStoreEvent always begins a new list, while addStoreEvent and endStoreEvent create one if
 * none exists. As a result, a gesture whose start was missed is still saved.
 */
package com.lanvitor.android.sdk.heatmap.lib;

import android.content.Context;
import android.view.MotionEvent;

import com.lanvitor.android.sdk.heatmap.lib.model.EventStoreModel;
import com.lanvitor.android.sdk.heatmap.lib.util.ViewUtils;

import java.util.ArrayList;

public class OptionNativeEventOpt {

    private ArrayList<EventStoreModel> mEventList;
    private Context mContext;

    public OptionNativeEventOpt(Context context) {
        this.mContext = context;
    }


    public void startStoreEvent(ViewUtils.ViewInfo viewInfo, MotionEvent ev) {
        mEventList = new ArrayList<>();
        mEventList.add(HeatMapUtil.constructStoreObjByEvent(viewInfo, ev, HeatMapUtil.getLastActivityName()));
    }

    public void addStoreEvent(ViewUtils.ViewInfo viewInfo, MotionEvent ev) {
        if (mEventList == null) {
            mEventList = new ArrayList<>();
        }
        mEventList.add(HeatMapUtil.constructStoreObjByEvent(viewInfo, ev, HeatMapUtil.getLastActivityName()));
    }

    public void endStoreEvent(ViewUtils.ViewInfo viewInfo, MotionEvent ev) {
        if (mEventList == null) {
            mEventList = new ArrayList<>();
        }
        mEventList.add(HeatMapUtil.constructStoreObjByEvent(viewInfo, ev, HeatMapUtil.getLastActivityName()));
        HeatMapUtil.startSaveService(this.mContext, mEventList);
        // Clearing the list makes the next gesture start empty. For example, start, two adds and
        // end send four entries, and an add after that opens a fresh list.
        mEventList = null;
    }
}
