/*
 * Hands out senders that report recorded progress from files, and reuses finished ones. obtain
 * takes the oldest recycled sender and points it at the new file, or creates a new HeatMapSendImp
 * when the pool is empty. HeatMapSendImp returns itself through recycle after each response. The
 * single shared instance comes from getINSTANCE, and the pool has no size limit.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

import com.lanvitor.android.sdk.net.func.ISend;
import com.lanvitor.android.sdk.net.func.ISendFactory;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 发送记录的进度到服务端的网络工厂
 *
 */

public class HeatMapSendFactoryImp implements ISendFactory<File> {
    //-----------------------------------Singleton---------------------------------------------------------------//
    private static volatile HeatMapSendFactoryImp INSTANCE;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still produce one
     * instance.
     */
    public static HeatMapSendFactoryImp getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (HeatMapSendFactoryImp.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HeatMapSendFactoryImp();
                }
            }
        }
        return INSTANCE;
    }

    private HeatMapSendFactoryImp() {
        super();
    }
    //-----------------------------------------------------------------------------------------------------------//

    private final CopyOnWriteArrayList<ISend<File>> mTempDataSendImp = new CopyOnWriteArrayList<>();

    @Override
    public ISend<File> obtain(File file) {
        if (mTempDataSendImp.size() > 0) {
            // The reused sender gets the new file as its source before it is returned.
            return mTempDataSendImp.remove(0).setRequestSource(file);
        } else {
            return HeatMapSendImp.getInstance(file);
        }
    }

    @Override
    public void recycle(ISend<File> sendImp) {
        mTempDataSendImp.add(sendImp);
    }
}
