package com.lanvitor.android.sdk.prome.utils;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.prome.model.FileDownloadModel;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saves and reads the upgrade info and the download state as JSON files.
 */
public class PromeUtils {
    private static final Gson GSON = new Gson();

    /**
     * Overwrites any file at path. Returns false when the write fails; the failure is logged only.
     */
    public static boolean saveLocal(UpgradeInfo info, String path) {
        return write(path, GSON.toJson(info));
    }

    public static boolean saveLocal(FileDownloadModel model) {
        return write(model.getInfoFilePath(), GSON.toJson(model));
    }

    public static UpgradeInfo getUpgradeInfoFromLocal(String path) {
        return read(path, UpgradeInfo.class);
    }

    public static FileDownloadModel getDownloadModelFromLocal(String path) {
        return read(path, FileDownloadModel.class);
    }

    /** The download state of the info's package, as a fresh download would start it. */
    public static FileDownloadModel create(UpgradeInfo info) {
        // The file name is derived from the URL, so the same URL always maps to the same files
        // under the default root.
        FileDownloadModel model = new FileDownloadModel();
        model.setUrl(info.getDownloadUrl());
        model.setFileName(FileUtils.generateFileName(info.getDownloadUrl()));
        model.setPath(FileUtils.getDefaultSaveRootPath());
        return model;
    }

    /**
     * Removes the temp, target and info files of the download; the order does not matter.
     */
    public static void deleteDownloadFiles(FileDownloadModel model) {
        FileUtils.deleteFile(model.getTempFilePath());
        FileUtils.deleteFile(model.getTargetFilePath());
        FileUtils.deleteFile(model.getInfoFilePath());
    }

    private static boolean write(String path, String json) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            PromeLog.e("save " + path + ": " + e);
            return false;
        }
    }

    /**
     * Returns null when the file is missing, cannot be read or is not valid JSON. An empty file
     * also gives null from Gson.
     */
    private static <T> T read(String path, Class<T> type) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length once. The loop stops early at end of file, and
            // only the off bytes read are parsed.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            return GSON.fromJson(new String(bytes, 0, off, StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            PromeLog.e("read " + path + ": " + e);
            return null;
        }
    }
}
