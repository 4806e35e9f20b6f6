/*
 * Declares the storage operations for captured touch events, device info and the last-send marker;
 * SqlOptionsImp backs them with SQLite and SharedPreferences.
 */
package com.lanvitor.android.sdk.heatmap.lib.store.sql;

import com.lanvitor.android.sdk.heatmap.lib.model.DeviceInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.model.EventStoreModel;
import com.lanvitor.android.sdk.heatmap.lib.model.MarkInfoModel;

import java.util.ArrayList;

/**
 * markSendMarkInfo and getLastSendMarkInfo work as a pair: the second returns the time the first
 * last stored.
 */
public interface ISqlOption {
    /**
     * 保存事件模型
     */
    void saveEventModels(ArrayList<EventStoreModel> models);

    /**
     * 查询事件模型集合
     */
    void queryEventModels();

    /**
     * 更新事件模型
     */
    void updateEventModels();

    /**
     * 删除事件模型
     */
    void removeEventModels();

    /**
     * 删除已上报事件
     */
    void removeUploadedRows();

    /**
     * 删除数据表
     */
    void removeTable();

    /**
     * 获取设备信息
     */
    DeviceInfoModel getDeviceInfo();

    /**
     * 保存标记发送信息
     */
    void markSendMarkInfo(MarkInfoModel model);

    /**
     * 获取上次发送标记
     */
    MarkInfoModel getLastSendMarkInfo();
}
