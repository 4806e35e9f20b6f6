package com.lanvitor.android.sdk.heatmap.lib.store.file;

import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;

import java.io.File;
import java.util.List;

/**
 * T is the type read back from a stored file. Writes always take a list of SendInfoModel.
 */
public interface IFileOption<T> {
    /**
     * 创建文件
     */
    File createFile(String fileName);

    /**
     * 写入数据
     *
     * @param included 待写入的上报数据
     */
    void writeToFile(List<SendInfoModel> included);


    /**
     * 获取可序列化对象
     *
     * @param file 文件
     * @return 可序列化对象
     */
    T getSerializableObj(File file);

}
