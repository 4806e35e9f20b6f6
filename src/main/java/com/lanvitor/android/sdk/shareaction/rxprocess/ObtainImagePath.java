package com.lanvitor.android.sdk.shareaction.rxprocess;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.lanvitor.android.sdk.shareaction.util.ShareFileUtil;
import com.lanvitor.android.sdk.shareaction.util.ShareImgStoreUtil;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取得分享图片的本地路径：网络图片下载到图片存储目录（同一地址只下载一次），本地图片直接使用。
 * An empty address gives an image without a path (a share with no picture).
 */
public class ObtainImagePath implements Function<String, ImageModel> {

    @Override
    public ImageModel apply(String imgUrl) throws Exception {
        // Covers both null and "".
        if (TextUtils.isEmpty(imgUrl)) {
            return new ImageModel(null);
        }
        // Any address starting with "http" is downloaded, so this matches https as well.
        if (imgUrl.startsWith("http")) {
            return new ImageModel(download(imgUrl));
        }
        String path = imgUrl.startsWith("file://") ? Uri.parse(imgUrl).getPath() : imgUrl;
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("分享图片不存在：" + path);
        }
        return new ImageModel(path);
    }

    private String download(String imgUrl) throws IOException {
        // The cache name comes from the address, so the same address reuses the same file.
        File target = new File(ShareImgStoreUtil.getImgStoreDir(ShareEngine.getContext()),
            ShareFileUtil.getImgMd5Name(imgUrl));
        // A zero-length file counts as absent and is downloaded again.
        if (target.isFile() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(imgUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("分享图片下载失败：HTTP " + connection.getResponseCode());
            }
            // Downloads into a .tmp file and then renames it. An interrupted download therefore
            // never leaves a partial file under the cached name that the check above would accept.
            File temp = new File(target.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // renameTo reports failure by returning false rather than by throwing.
            if (!temp.renameTo(target)) {
                throw new IOException("分享图片保存失败：" + target);
            }
            return target.getAbsolutePath();
        } finally {
            // Disconnects on every path, including a bad status code and failed writes.
            connection.disconnect();
        }
    }
}
