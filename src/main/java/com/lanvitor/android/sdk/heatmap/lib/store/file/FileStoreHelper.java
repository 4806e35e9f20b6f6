/*
 * Caches upload models (SendInfoModel) on disk as Java-serialized lists, with one file per page
 * id, in a "mer" directory. initINSTANCE must run with a Context before getINSTANCE returns
 * anything but null. The constructor resolves the directory. writeToFile splits a batch by page id
 * and passes each group through createFile and writeObject. getSerializableObj reads one such file
 * back through getObject.
 */
package com.lanvitor.android.sdk.heatmap.lib.store.file;

import android.content.Context;
import android.support.annotation.Nullable;

import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.store.sql.SqlOptionsImp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件缓存助手
 */
public class FileStoreHelper implements IFileOption<List<SendInfoModel>> {
    private static volatile FileStoreHelper INSTANCE;
    private final String sCacheFileDirName = "mer";
    private File mEventRecordFileDir;

    private FileStoreHelper(Context context){
        initFiles(context);
    }

    public static FileStoreHelper getINSTANCE() {
        return INSTANCE;
    }

    public static void initINSTANCE(Context context) {
        if (INSTANCE == null){
            // Locks on SqlOptionsImp.class, the same monitor SqlOptionsImp.initINSTANCE uses, so
            // the two initializations never run at once.
            synchronized (SqlOptionsImp.class){
                if (INSTANCE == null){
                    INSTANCE = new FileStoreHelper(context.getApplicationContext());
                }
            }
        }
    }

    public File getEventRecordFileDir() {
        return mEventRecordFileDir;
    }

    private void initFiles(Context context) {

        // getExternalFilesDir returns null when external storage is not available, and the app's
        // internal files directory is then used instead.
        File baseFile = context.getExternalFilesDir("Logs");
        if (baseFile == null){
            baseFile = context.getFilesDir();
        }
        mEventRecordFileDir = new File(baseFile,sCacheFileDirName);
        if (!mEventRecordFileDir.exists()){
            mEventRecordFileDir.mkdir();
        }
    }

    @Nullable
    @Override
    public File createFile(String fileName) {
        // An existing file of that name is returned as is and later overwritten by writeObject;
        // null comes back only when creation throws.
        File file = new File(mEventRecordFileDir,fileName);
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    @Override
    public void writeToFile(List<SendInfoModel> included) {

        // 将上报数据，按照页面标识分文件存储
        while (included.size()>0){

            // Each pass takes the first remaining model's page id, moves every model with that id
            // out of the caller's list and writes the group to its own file. The caller's list
            // therefore ends empty and must support Iterator.remove. Example: pages A, B, A, C
            // give three files holding [A, A], [B] and [C].
            String lastPageId = null;
            List<SendInfoModel> models = new ArrayList<>();
            Iterator<SendInfoModel> iterator = included.iterator();

            while (iterator.hasNext()) {

                SendInfoModel model = iterator.next();

                if (lastPageId == null){
                    lastPageId = model.pageId;
                    models.add(model);
                    iterator.remove();
                    continue;
                }

                if (!lastPageId.equals(model.pageId)) {
                    continue;
                }

                models.add(model);
                iterator.remove();
            }

            // For page "home" at 1000 ms this gives "mer_home_1000.tmp"; a null page id leaves out
            // the id part.
            File file = createFile("mer_" + (lastPageId == null ? "" : (lastPageId + "_")) + System.currentTimeMillis() +".tmp");
            writeObject(file, models);
        }
    }

    @Override
    public List<SendInfoModel> getSerializableObj(File file) {
        return getObject(file);
    }

    /**
     * A null file, which createFile returns on failure, is skipped. Write errors are only printed,
     * so the caller cannot tell whether the group was saved.
     */
    private static <T> void writeObject(File file, T list) {
        if (file == null){
            return ;
        }

        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(list);
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be read or names an unknown class. The cast to T is
     * unchecked, so a file holding another type fails only where the result is used.
     */
    private static <T> T getObject(File file) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            return (T) ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
