/*
 * Records a touch gesture as a list of EventStoreModel entries, each built by
 * HeatMapUtil.constructStoreObjByEvent, and hands the list to HeatMapUtil.startSaveService when
 * the gesture ends. The intended order is startStoreEvent, then any addStoreEvent calls, then
 * endStoreEvent. The activity is held only through a weak reference. Once removeRef clears that
 * reference, endStoreEvent saves nothing.
 */
package com.lanvitor.android.sdk.heatmap.lib;

import android.app.Activity;
import android.view.MotionEvent;

import com.lanvitor.android.sdk.heatmap.lib.activity.MerCompatActivity;
import com.lanvitor.android.sdk.heatmap.lib.model.EventStoreModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类已丢弃
 * @deprecated
 */
@SuppressWarnings({"DeprecatedIsStillUsed", "FieldCanBeLocal"})
@Deprecated
public class OptionNativeEventImp implements IOptionEvent {

    private ArrayList<EventStoreModel> mEventList;
    private final WeakReference<Activity> mWeakReference;
    private String mActivityPageTag;

    // The page tag is read only from a MerCompatActivity; for any other activity it stays null,
    // and every entry is then built with a null tag.
    public OptionNativeEventImp(Activity context) {
        if (context instanceof MerCompatActivity) {
            mActivityPageTag = ((MerCompatActivity) context).getMotionEventPageTag();
        }
        mWeakReference = new WeakReference<>(context);
    }

    @Override
    public void startStoreEvent(MotionEvent ev) {
        mEventList = new ArrayList<>();
        mEventList.add(HeatMapUtil.constructStoreObjByEvent(ev, mActivityPageTag));
    }

    @Override
    public void addStoreEvent(MotionEvent ev) {
        // Events that arrive before startStoreEvent are dropped, because the list stays null until
        // then.
        if (mEventList != null) {
            mEventList.add(HeatMapUtil.constructStoreObjByEvent(ev, mActivityPageTag));
        }
    }

    @Override
    public void endStoreEvent(MotionEvent ev) {
        // The list passed on holds only the entries from startStoreEvent and addStoreEvent; ev
        // itself is not appended, and mEventList is left in place afterwards.
        if (mWeakReference.get() != null) {
            HeatMapUtil.startSaveService(mWeakReference.get(), mEventList);
        }
    }

    @Override
    public void removeRef() {
        if (mWeakReference.get() != null) {
            this.mWeakReference.clear();
        }
    }

    @Override
    public List<MotionEvent> restoreEvent() {
        return null;
    }
}
