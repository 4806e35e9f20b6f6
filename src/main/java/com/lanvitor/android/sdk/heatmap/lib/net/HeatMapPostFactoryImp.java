/*
 * Hands out upload senders for log files and reuses finished ones. obtain takes the oldest
 * recycled sender and points it at the new file, or creates a new HeatMapPostImp when the pool is
 * empty. HeatMapPostImp returns itself through recycle after each response. The single shared
 * instance comes from getINSTANCE, and the pool has no size limit.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

import com.lanvitor.android.sdk.net.func.ISend;
import com.lanvitor.android.sdk.net.func.ISendFactory;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发送日志的网络请求工厂类
 */

public class HeatMapPostFactoryImp implements ISendFactory<File> {
    //-----------------------------------Singleton---------------------------------------------------------------//
    private static volatile HeatMapPostFactoryImp INSTANCE;

    /**
     * Double-checked locking: the volatile field makes other threads see a fully built instance,
     * and the second null check inside the lock stops two threads from each creating one.
     */
    public static HeatMapPostFactoryImp getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (HeatMapPostFactoryImp.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HeatMapPostFactoryImp();
                }
            }
        }
        return INSTANCE;
    }

    private HeatMapPostFactoryImp() {
        super();
    }
    //-----------------------------------------------------------------------------------------------------------//

    private final CopyOnWriteArrayList<ISend<File>> mTempDataSendImp = new CopyOnWriteArrayList<>();

    @Override
    public ISend<File> obtain(File file) {
        if (mTempDataSendImp.size() > 0) {
            // The caller receives whatever setRequestSource returns, with the new file replacing
            // the previous source.
            return mTempDataSendImp.remove(0).setRequestSource(file);
        } else {
            return HeatMapPostImp.getInstance(file);
        }
    }

    @Override
    public void recycle(ISend<File> sendImp) {
        mTempDataSendImp.add(sendImp);
    }
}
