/*
 * Holds in-memory state between capture and storage: a process-wide list of pending upload models,
 * a separate list of models to show, and a view or window for the deprecated accessors. The
 * pending list is a static CopyOnWriteArrayList, so one thread can add while another takes a
 * snapshot through getModelList.
 */
package com.lanvitor.android.sdk.heatmap.lib.store.file;

import android.view.View;
import android.view.Window;

import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TempStore {
    private static CopyOnWriteArrayList<SendInfoModel> sTempStore = new CopyOnWriteArrayList<>();
    private List<SendInfoModel> mTempShow = new ArrayList<>();
    private final static TempStore INSTANCE = new TempStore();
    private View mTempView;
    private Window mTempWindow;

    private TempStore() {
    }

    public static TempStore getINSTANCE() {
        return INSTANCE;
    }

    public boolean hasEvent() {
        return sTempStore.size() > 0;
    }

    /**
     * 是否需要缓存至文件
     */
    public boolean needCacheToFile() {
        // Becomes true once 99 or more models are pending; the caller decides when to flush them.
        return sTempStore.size() >= 99;
    }

    public List<SendInfoModel> getModelList() {
        // Returns a copy, so the caller may change or empty it (writeToFile does) without touching
        // the pending list.
        return new ArrayList<SendInfoModel>(sTempStore);
    }

    public void clear() {
        sTempStore.clear();
    }

    public void add(SendInfoModel model){
        sTempStore.add(model);
    }

    public void add(List<SendInfoModel> models){
        sTempStore.addAll(models);
    }

    public void clearModelToShow(){
        mTempShow.clear();
    }

    public void addModelToShow(List<SendInfoModel> models){ mTempShow.addAll(models); }

    /**
     * Appends just like addModelToShow; call clearModelToShow first to replace the list.
     */
    public void setModelToShow(List<SendInfoModel> modelsToShow){
        mTempShow.addAll(modelsToShow);
    }

    public List<SendInfoModel> getModelToShow(){
        return mTempShow;
    }


    @Deprecated
    public void setTempView(View view){
        mTempView = view;
    }

    @Deprecated
    public View getTempView() {
        // A window's decor view takes precedence over any view set with setTempView.
        if (mTempWindow != null){
            return mTempWindow.getDecorView();
        }
        return mTempView;
    }

    @Deprecated
    public void setTempWindow(Window window){
        mTempWindow = window;
    }

    @Deprecated
    public Window getTempWindow(){
        return mTempWindow;
    }

}
