/*
 * Works out which React Native bundle file a module uses and how it is stored. File names are
 * sorted into full, smallest (unpack) and byte-code (.hbc) forms by their suffix and an RN version
 * string. For RN 0.43.4 a smallest bundle is merged with a common bundle from the assets into a
 * full index.android.jsbundle, and createVersionInfo records that full name as the file type.
 * transformVersionToModule later turns a stored VersionInfo back into an RNModuleInfo path, so the
 * names chosen here must match the files written on disk. The asset helpers find which bundle an
 * asset directory ships.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanvitor.android.jarvis.rn.bundle.manager.model.JarvisRNBundleIdx;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BundleHelper {

    /**
     * Only this exact version takes the merge path, and every other version treats a smallest
     * bundle as unpacked. It has the same value as BundleManager.RN_43.
     */
    private static final String RN_VERSION_CAN_MERGE = "0.43.4";

    private static final String RN_STORED_JS_FILENAME = "index.android.jsbundle";
    private static final String RN_STORED_JS_SMALL_FILENAME = "index.android.smallest.jsbundle";
    private static final String RN_STORED_JS_COMMON_FILENAME = "index.android.common.jsbundle";

    private static final String RN_STORED_JS_BYTE_CODE_FILENAME = "index.android.jsbundle.hbc";
    private static final String RN_STORED_JS_SMALL_BYTE_CODE_FILENAME = "index.android.smallest.jsbundle.hbc";

    /**
     * This check uses endsWith, so a smallest byte-code name ending in .hbc is never merged, while
     * isBundleUnPack uses contains and does match it. A null path gives false.
     */
    private static boolean isBundleCanMerge(String rnVersion, String filePath) {
        return filePath != null && filePath.endsWith(RN_STORED_JS_SMALL_FILENAME) && TextUtils.equals(rnVersion, RN_VERSION_CAN_MERGE);
    }

    /**
     * Example: under version 0.61.2, .../index.android.smallest.jsbundle.hbc counts as unpacked
     * through the contains match. The same path under 0.43.4 does not, and isBundleCanMerge
     * rejects it as well.
     */
    static boolean isBundleUnPack(String rnVersion, String filePath) {
        return (filePath != null && filePath.contains(RN_STORED_JS_SMALL_FILENAME) && !TextUtils.equals(rnVersion, RN_VERSION_CAN_MERGE));
    }

    static boolean isBundleByteCode(String filePath) {
        return (filePath != null && (filePath.contains(RN_STORED_JS_BYTE_CODE_FILENAME) || filePath.contains(RN_STORED_JS_SMALL_BYTE_CODE_FILENAME)));
    }

    /**
     * Returns true when nothing needs merging, so a true result means the bundle is ready either
     * way. For a 0.43.4 smallest bundle it hands FileHelper.joinFiles a target
     * index.android.jsbundle in the bundle's own directory, the common asset stream and the
     * bundle's stream. Any IOException is printed and gives false. The method is synchronized on
     * the class, so two merges do not run at once.
     */
    static synchronized boolean mergeBundleIfNeed(Context context, String rnVersion, String bundlePath) {
        if (!isBundleCanMerge(rnVersion, bundlePath)) {
            return true;
        }
        boolean result = false;
        try {
            final File targetDir = new File(bundlePath).getParentFile();
            final InputStream common = context.getAssets().open("bundle" + File.separator + "common" + File.separator + RN_STORED_JS_COMMON_FILENAME);
            FileHelper.joinFiles(new File(targetDir, RN_STORED_JS_FILENAME), common, new FileInputStream(bundlePath));
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true as soon as the listing holds any of the four known bundle names. A null listing
     * or an IOException gives false.
     */
    static boolean isAssetBundleLegal(Context context, String assetPath) {
        boolean legal = false;
        try {
            final String[] files = context.getAssets().list(assetPath);
            if (files == null) {
                return false;
            }
            for (String fileName : files) {
                if (TextUtils.equals(fileName, RN_STORED_JS_FILENAME)
                        || TextUtils.equals(fileName, RN_STORED_JS_SMALL_FILENAME)
                        || TextUtils.equals(fileName, RN_STORED_JS_SMALL_BYTE_CODE_FILENAME)
                        || TextUtils.equals(fileName, RN_STORED_JS_BYTE_CODE_FILENAME)) {
                    legal = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return legal;
    }

    /**
     * Returns the first known name in listing order, so if a directory holds more than one bundle,
     * whichever the asset manager lists first wins. It falls back to the full JS name for a null
     * listing, no match or an IOException.
     */
    static String getAssetBundleFileName(Context context, String assetPath) {
        try {
            final String[] files = context.getAssets().list(assetPath);
            if (files == null) {
                return RN_STORED_JS_FILENAME;
            }
            for (String fileName : files) {
                if (fileName == null) {
                    continue;
                }
                switch (fileName) {
                    case RN_STORED_JS_FILENAME:
                        return RN_STORED_JS_FILENAME;
                    case RN_STORED_JS_SMALL_FILENAME:
                        return RN_STORED_JS_SMALL_FILENAME;
                    case RN_STORED_JS_BYTE_CODE_FILENAME:
                        return RN_STORED_JS_BYTE_CODE_FILENAME;
                    case RN_STORED_JS_SMALL_BYTE_CODE_FILENAME:
                        return RN_STORED_JS_SMALL_BYTE_CODE_FILENAME;
                    default:
                        continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return RN_STORED_JS_FILENAME;
    }

    /**
     * Copies the version's metadata and rebuilds the bundle path as pathname/fileType. An entry
     * without a fileType falls back to the smallest or the full JS name, depending on isUnpack.
     */
    static RNModuleInfo transformVersionToModule(String packageName, String versionName, JarvisRNBundleIdx.VersionInfo info) {
        final RNModuleInfo item = new RNModuleInfo();
        item.name = packageName;
        item.version = versionName;
        item.hosts = info.hosts;
        item.branch = info.branch;
        item.dirPath = info.pathname;
        if (!TextUtils.isEmpty(info.fileType)) {
            item.fileType = info.fileType;
            item.filePath = info.pathname + File.separator + info.fileType;
        } else {
            if (info.isUnpack) {
                item.fileType = RN_STORED_JS_SMALL_FILENAME;
                item.filePath = info.pathname + File.separator + RN_STORED_JS_SMALL_FILENAME;
            } else {
                item.fileType = RN_STORED_JS_FILENAME;
                item.filePath = info.pathname + File.separator + RN_STORED_JS_FILENAME;
            }
        }

        // An empty filePath marks a module whose file was not found at the rebuilt path.
        if (!FileHelper.exists(FileHelper.FILE, item.filePath)) {
            item.filePath = "";
        }
        return item;
    }


    /**
     * Returns the nativeRouter string from the JSON, or an empty string for empty input, invalid
     * JSON or a missing key.
     */
    static String parseNativeRouter(String moduleInfoJson) {
        if (!TextUtils.isEmpty(moduleInfoJson)) {
            try {
                final JSONObject respObj = new JSONObject(moduleInfoJson);
                return respObj.has("nativeRouter") ? respObj.getString("nativeRouter") : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Example: version 0.43.4 with index.android.smallest.jsbundle gives isUnpack false and
     * fileType index.android.jsbundle, which is the file mergeBundleIfNeed writes. Under 0.61.2
     * the same name gives isUnpack true and keeps the smallest name as the fileType.
     */
    static JarvisRNBundleIdx.VersionInfo createVersionInfo(String pathname, String rnVersion, String bundleFileName, List<String> hosts, String branch) {
        JarvisRNBundleIdx.VersionInfo info = new JarvisRNBundleIdx.VersionInfo();
        info.pathname = pathname;
        info.isUnpack = isBundleUnPack(rnVersion, bundleFileName);
        info.isByteCode = isBundleByteCode(bundleFileName);
        if (isBundleCanMerge(rnVersion, bundleFileName)) {
            info.fileType = RN_STORED_JS_FILENAME;
        } else {
            info.fileType = bundleFileName;
        }
        info.hosts = hosts;
        info.branch = branch;
        return info;
    }

    /**
     * Maps the two flags back to a stored name: unpack picks the smallest name, and byte code
     * picks the .hbc form of it.
     */
    static String createBundleFileName(boolean isUnpack, boolean isByteCode) {
        if (isUnpack) {
            return isByteCode ? RN_STORED_JS_SMALL_BYTE_CODE_FILENAME : RN_STORED_JS_SMALL_FILENAME;
        } else {
            return isByteCode ? RN_STORED_JS_BYTE_CODE_FILENAME : RN_STORED_JS_FILENAME;
        }
    }
}
