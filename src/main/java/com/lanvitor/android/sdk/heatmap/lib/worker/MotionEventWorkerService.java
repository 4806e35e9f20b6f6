package com.lanvitor.android.sdk.heatmap.lib.worker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapConst;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapService;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.model.EventStoreModel;
import com.lanvitor.android.sdk.heatmap.lib.model.MarkInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.net.HeatMapSendFactoryImp;
import com.lanvitor.android.sdk.heatmap.lib.store.file.FileStoreHelper;
import com.lanvitor.android.sdk.heatmap.lib.store.file.TempStore;
import com.lanvitor.android.sdk.heatmap.lib.store.sql.SqlOptionsImp;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.net.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The heat map's recorder, in its own process: by HeatMapConst.SERVICE_TAG it saves a gesture's
 * touches (1: into the database and, as send models, into the buffer, which goes to a file per
 * page once full), uploads the files (0) or writes the buffer out (2). The work is done in order
 * on one thread.
 */
public class MotionEventWorkerService extends Service {

    private static final String TAG = "HeatMap-Worker";
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        FileStoreHelper.initINSTANCE(this);
        SqlOptionsImp.initINSTANCE(this);
        if (HeatMapService.getDeviceInfoModel() == null) {
            HeatMapService.initDeviceInfo(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final int tag = intent.getIntExtra(HeatMapConst.SERVICE_TAG, -1);
        final ArrayList<EventStoreModel> events = intent.getParcelableArrayListExtra(HeatMapConst.EVENT_SAVE_EXTRA);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                switch (tag) {
                    case 1:
                        save(events);
                        break;
                    case 0:
                        flush();
                        upload();
                        break;
                    case 2:
                        flush();
                        break;
                    default:
                        Logger.w(TAG, "unknown job " + tag);
                        break;
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void save(ArrayList<EventStoreModel> events) {
        if (events == null || events.isEmpty() || !HeatMapConst.sIsNeedRecord) {
            return;
        }
        SqlOptionsImp.getINSTANCE().saveEventModels(events);
        for (EventStoreModel event : events) {
            SendInfoModel model = HeatMapUtil.constructSendModelByEvent(event);
            if (model != null) {
                TempStore.getINSTANCE().add(model);
            }
        }
        if (TempStore.getINSTANCE().needCacheToFile()) {
            flush();
        }
    }

    private void flush() {
        if (TempStore.getINSTANCE().hasEvent()) {
            List<SendInfoModel> models = TempStore.getINSTANCE().getModelList();
            TempStore.getINSTANCE().clear();
            FileStoreHelper.getINSTANCE().writeToFile(models);
        }
    }

    /**
     * Sends each page file; a file the server took is deleted by its sender.
     */
    private void upload() {
        File[] files = FileStoreHelper.getINSTANCE().getEventRecordFileDir().listFiles();
        if (files == null || !NetWorkUtil.canBeRequest()) {
            return;
        }
        for (File file : files) {
            NetWorkUtil.sendEventData(HeatMapSendFactoryImp.getINSTANCE().obtain(file));
        }
        SqlOptionsImp.getINSTANCE().markSendMarkInfo(new MarkInfoModel(System.currentTimeMillis()));
        SqlOptionsImp.getINSTANCE().removeUploadedRows();
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }
}
