package com.lanvitor.android.sdk.dataupload.upload;

import com.lanvitor.android.sdk.dataupload.collect.CollectPlugin;
import com.lanvitor.android.sdk.dataupload.collect.IDataPacket;
import java.util.StringJoiner;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public final class CacheScheduler {

    private static volatile CacheScheduler sInstance;

    public static CacheScheduler getInstance() {
        if (sInstance == null) {
            synchronized (CacheScheduler.class) {
                if (sInstance == null) {
                    sInstance = new CacheScheduler();
                }
            }
        }
        return sInstance;
    }

    private static <T extends IDataPacket> String getCsvFileName(CollectPlugin<T> plugin) {
        return "v1_" + plugin.pluginCode() + ".csv";
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }

    private CacheScheduler() {
        // this is singleton
    }

    <T extends IDataPacket> void save(CollectPlugin<T> collectPlugin, List<T> data) {
        if (data.size() == 0) {
            return;
        }

        OutputStreamWriter writer = null;
        try {
            File file = new File(UploadManager.DATA_UPLOAD_DIR, getCsvFileName(collectPlugin));
            boolean header = !file.exists() || file.length() == 0;

            writer = new OutputStreamWriter(new FileOutputStream(file, true));

            if (header) {
                String[] fields = data.get(0).allFields();
                StringJoiner joiner = new StringJoiner("\u0001", "", "\u0002");
                for (String field : fields) {
                    joiner.add(field);
                }
                writer.write(joiner.toString());
            }

            for (T packet : data) {
                StringJoiner joiner = new StringJoiner("\u0001", "", "\u0002");
                String[] fields = packet.allFields();

                for (String field : fields) {
                    Object value = packet.value(field);

                    joiner.add(value == null ? "" : value.toString());
                }

                writer.write(joiner.toString());
            }

            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    CachedData next() {
        String[] output = UploadManager.DATA_UPLOAD_DIR.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("v1_") && name.endsWith(".csv");
            }
        });

        if (output == null || output.length == 0) {
            return null;
        }

        File source = new File(UploadManager.DATA_UPLOAD_DIR, output[0]);
        if (source.length() <= 3) {
            return null;
        }

        String code = output[0].substring(3, output[0].indexOf('.'));

        return CachedData.create(code, source);
    }

    public static final class CachedData {

        public static CachedData create(String code, File originFile) {
            try {
                return new CachedData(code, originFile);
            } catch (Exception e) {
                return null;
            }
        }

        private final String mCode;

        private final File mOriginFile;
        private final File mFile;

        private CachedData(String code, File originFile) {
            mCode = code;
            mOriginFile = originFile;
            mFile = new File(originFile.getParentFile(), "log.csv");

            if (!originFile.renameTo(mFile)) {
                throw new RuntimeException("should never");
            }
        }

        public String getCode() {
            return mCode;
        }

        public File getFile() {
            return mFile;
        }

        public void uploadSuccess() {
            mFile.delete();
        }

        public void uploadFailed(String message) {
            if (mOriginFile.exists()) {
                if (appendRecords(mFile, mOriginFile)) {
                    mFile.delete();
                }
                return;
            }
            mFile.renameTo(mOriginFile);
        }

        private static boolean appendRecords(File from, File to) {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(from);
                int b;
                while ((b = in.read()) != -1 && b != 2) {
                    // skip header record
                }
                out = new FileOutputStream(to, true);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }

    }

}
