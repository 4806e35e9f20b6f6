/*
 * Keeps the bundle index file (BundleManagerImpl.FILE_IDX) as JSON and lets callers read, edit and
 * save it. readJarvisIdx parses the file once into a static cache and hands out deep copies. The
 * update methods edit such a copy and pass it to writeJarvisIdx, which saves it through a
 * temporary file and a rename and refreshes the cache only when the save succeeds.
 * refactorJarvisIdx cuts each bundle name down to one version, chosen with compareVersion, and
 * deletes the dropped versions' files after the index is saved. Read and write each hold the class
 * lock, and the update methods call them one after the other.
 */
package com.lanvitor.android.jarvis.webview.bundle.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.JarvisWebviewBundleIdx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IndexHelper {

    /**
     * Parsed index, filled on the first read and replaced after each successful write; callers
     * only ever receive deep copies of it.
     */
    private static volatile JarvisWebviewBundleIdx sOriginJarvisWebviewBundleIdx = null;

    synchronized static JarvisWebviewBundleIdx readJarvisIdx() {

        // The file is read only while the cache is empty, so later changes to the file that do not
        // go through writeJarvisIdx are not seen.
        if (sOriginJarvisWebviewBundleIdx == null) {
            String idx = FileHelper.read(BundleManagerImpl.FILE_IDX);
            JarvisWebviewBundleIdx jarvisWebviewBundleIdx;
            // An empty or null read result yields an empty index with an empty h5 map.
            if (TextUtils.isEmpty(idx)) {
                jarvisWebviewBundleIdx = new JarvisWebviewBundleIdx();
                jarvisWebviewBundleIdx.h5 = new HashMap<>();
            } else {
                //to gsonBean
                //默认的 row Bean,如果格式不对,则清除而不是抛异常.
                try {
                    jarvisWebviewBundleIdx = new Gson().fromJson(idx, JarvisWebviewBundleIdx.class);
                } catch (Exception e) {
                    // The fallback object gets its h5 map from the null check below.
                    jarvisWebviewBundleIdx = new JarvisWebviewBundleIdx();
                    Log.e("Jarvis WebView Bundle", e.getMessage());
                }
                // Covers JSON without an h5 entry as well as the fallback object, so every index
                // this method caches has a non-null h5.
                if (jarvisWebviewBundleIdx.h5 == null) {
                    jarvisWebviewBundleIdx.h5 = new HashMap<>();
                }
            }
            sOriginJarvisWebviewBundleIdx = jarvisWebviewBundleIdx;
        }
        // Each caller gets its own copy, so its edits stay out of the cache until they are passed
        // to writeJarvisIdx.
        return sOriginJarvisWebviewBundleIdx.deepCopy();
    }


    /**
     * Saves the index and returns true only when both the write and the rename succeed; a null
     * argument raises AssertionError.
     */
    synchronized static boolean writeJarvisIdx(JarvisWebviewBundleIdx jarvisWebviewBundleIdx) {
        if (jarvisWebviewBundleIdx == null) {
            throw new AssertionError();
        }
        // Works on a copy, so the caller's object, which it may keep editing, is never the one
        // stored in the cache.
        jarvisWebviewBundleIdx = jarvisWebviewBundleIdx.deepCopy();

        String originPath = BundleManagerImpl.FILE_IDX;
        String tmpPath = originPath + BundleManagerImpl.SUFFIX_TMP;
        String idxJsonStr = new GsonBuilder().setPrettyPrinting().create().toJson(jarvisWebviewBundleIdx);
        // The real file is replaced only by a fully written one, and && skips the rename when the
        // write to the temporary path fails.
        boolean isSuccess = FileHelper.write(tmpPath, idxJsonStr) && FileHelper.rename(tmpPath, originPath);
        if (isSuccess) {
            // On failure the cache keeps its previous contents, so it still matches the file on
            // disk.
            sOriginJarvisWebviewBundleIdx = jarvisWebviewBundleIdx.deepCopy();
        }

        return isSuccess;
    }

    /**
     * Sets a bundle's current version only when that version is a key in its version map. Returns
     * false for an unknown name; otherwise returns the write result, and the index is written even
     * when the version was absent and nothing changed.
     */
    static boolean updateJarvisIdxCurVersion(String name, String curVersion) {
        JarvisWebviewBundleIdx jarvisWebviewBundleIdx = readJarvisIdx();
        if (jarvisWebviewBundleIdx.h5 == null || !jarvisWebviewBundleIdx.h5.containsKey(name)) {
            return false;
        }

        /* if h5 name existing */
        JarvisWebviewBundleIdx.NameInfo nameInfo = jarvisWebviewBundleIdx.h5.get(name);
        boolean isExistingVersion = false;
        List<VersionBeanInner> versionBeanList = new ArrayList<>();
        for (final Map.Entry<String, JarvisWebviewBundleIdx.VersionInfo> versionInfo : nameInfo.version.entrySet()) {
            versionBeanList.add(new VersionBeanInner(versionInfo.getKey(), versionInfo.getValue()));
        }

        // Matches on the version key, so curVersion "1.2.0" is accepted only if "1.2.0" is stored
        // under that name.
        for (VersionBeanInner versionBean : versionBeanList) {
            if (TextUtils.equals(versionBean.version, curVersion)) {
                isExistingVersion = true;
                break;
            }
        }

        if (isExistingVersion) {
            nameInfo.curVersion = curVersion;
        }

        return writeJarvisIdx(jarvisWebviewBundleIdx);
    }

    /**
     * Sets one bundle's enable flag and saves; returns false when the name is not in the index.
     */
    static boolean updateJarvisIdxEnable(String h5Name, boolean isEnable) {
        JarvisWebviewBundleIdx jarvisWebviewBundleIdx = readJarvisIdx();
        if (jarvisWebviewBundleIdx.h5 == null || !jarvisWebviewBundleIdx.h5.containsKey(h5Name)) {
            return false;
        }
        jarvisWebviewBundleIdx.h5.get(h5Name).enable = isEnable;
        return writeJarvisIdx(jarvisWebviewBundleIdx);
    }




    /**
     * For each bundle name, makes the highest version in the current version's env the current one
     * and removes every other version from the map. It then saves the index and deletes the
     * removed versions' files. Returns false at the first failed delete, otherwise true.
     */
    static boolean refactorJarvisIdx() {
        List<String> readyDeletePath = new ArrayList<>();
        JarvisWebviewBundleIdx jarvisWebviewBundleIdx = readJarvisIdx();
        for (JarvisWebviewBundleIdx.NameInfo nameInfo : jarvisWebviewBundleIdx.h5.values()) {
            /*1.check nameInfo.curVersion is existing */

            if (TextUtils.isEmpty(nameInfo.curVersion)) {
                // With no current version, the highest stored version is picked: keys 1.2.0 and
                // 1.10.0 give 1.10.0, because sorting with compareVersion puts the highest first.
                List<VersionBeanInner> allVersionBeanList = new ArrayList<>();
                for (Map.Entry<String, JarvisWebviewBundleIdx.VersionInfo> versionInfo : nameInfo.version.entrySet()) {
                    allVersionBeanList.add(new VersionBeanInner(versionInfo.getKey(), versionInfo.getValue()));
                }
                Collections.sort(allVersionBeanList, new Comparator<VersionBeanInner>() {
                    @Override
                    public int compare(VersionBeanInner rowVersion, VersionBeanInner t1) {
                        return compareVersion(rowVersion.version, t1.version);
                    }
                });
                // An empty version map leaves curVersion empty, and the lookup below then finds
                // nothing.
                if (allVersionBeanList.isEmpty()) {
                    nameInfo.curVersion = "";
                } else {
                    nameInfo.curVersion = allVersionBeanList.get(0).version;
                }
            }


            /*2.check nameInfo.curVersion env*/
            JarvisWebviewBundleIdx.VersionInfo curVersionInfo = nameInfo.version.get(nameInfo.curVersion);
            // A current version that is missing from the map, or that has no env, leaves that name
            // untouched and none of its files are deleted.
            String curVersionEnv = curVersionInfo != null ? curVersionInfo.env : null;
            if (curVersionEnv == null) {
                continue;
            }

            /*3.collect differEnvVersionBeanList and sameEnvVersionBeanList*/
            List<VersionBeanInner> differEnvVersionBeanList = new ArrayList<>();
            // The current version always lands in the same-env list, so that list is never empty
            // in the loop below.
            List<VersionBeanInner> sameEnvVersionBeanList = new ArrayList<>();
            for (Map.Entry<String, JarvisWebviewBundleIdx.VersionInfo> versionInfo : nameInfo.version.entrySet()) {
                VersionBeanInner versionBean = new VersionBeanInner(versionInfo.getKey(), versionInfo.getValue());
                if (TextUtils.equals(versionBean.env, curVersionEnv)) {
                    sameEnvVersionBeanList.add(versionBean);
                } else {
                    differEnvVersionBeanList.add(versionBean);
                }
            }

            /*4.sort sameEnvVersionBeanList to find max sameEnv Version and  use max sameEnv Version as curVersion*/
            Collections.sort(sameEnvVersionBeanList, new Comparator<VersionBeanInner>() {
                @Override
                public int compare(VersionBeanInner o1, VersionBeanInner o2) {
                    return compareVersion(o1.version, o2.version);
                }
            });
            // Different-env versions go after the sorted same-env ones, so index 0 is the highest
            // same-env version. Example with env values: 1.0.0 release (current), 1.2.0 release
            // and 1.1.0-beta debug give [1.2.0, 1.0.0, 1.1.0-beta]; 1.2.0 becomes current and the
            // other two are removed.
            sameEnvVersionBeanList.addAll(differEnvVersionBeanList);
            List<VersionBeanInner> needDeleteVersionBeanList = new ArrayList<>();
            /*5.max sameEnv Version use as curVersion and only remain max sameEnv Version*/
            for (int i = 0; i < sameEnvVersionBeanList.size(); i++) {
                VersionBeanInner versionBean = sameEnvVersionBeanList.get(i);
                if (i == 0) {
                    /*max sameEnv Version use as curVersion */
                    nameInfo.curVersion = versionBean.version;
                }
                /*only remain max sameEnv Version,*/
                if (i >= 1) {
                    needDeleteVersionBeanList.add(versionBean);
                }
            }

            /*6.collect needDelete*/
            for (VersionBeanInner needDeleteVersionBean : needDeleteVersionBeanList) {
                // Files are only queued here, so the saved index no longer lists any path that is
                // about to be deleted.
                nameInfo.version.remove(needDeleteVersionBean.version);
                readyDeletePath.add(needDeleteVersionBean.pathname);
            }

        }

        boolean hasRefactorJarvisIdx = writeJarvisIdx(jarvisWebviewBundleIdx);
        // If the index write fails, no file is deleted.
        if (hasRefactorJarvisIdx) {
            for (String path : readyDeletePath) {
                // Paths queued after a failed delete stay on disk.
                if (!FileHelper.delete(path)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Flat copy of one version map entry, holding the key as version plus the entry's env,
     * pathname and url, used for sorting and grouping.
     */
    private static class VersionBeanInner {
        private String env;
        private String pathname;
        private String url;
        private String version;

        private VersionBeanInner(String version, JarvisWebviewBundleIdx.VersionInfo versionInfo) {
            this.version = version;
            this.env = versionInfo.env;
            this.pathname = versionInfo.pathname;
            this.url = versionInfo.url;
        }
    }


    /**
     * make sure v1 and v2 are valid version
     *
     * @return <0 if v1 > v2, 0 if v1 == v2, >0 if v1 < v2 (sorting with it puts the highest version first)
     */
    static int compareVersion(String v1, String v2) {
        // Both arguments must be non-empty; an empty one raises AssertionError, including inside
        // the sorts in refactorJarvisIdx.
        if (TextUtils.isEmpty(v1)) {
            throw new AssertionError();
        }
        if (TextUtils.isEmpty(v2)) {
            throw new AssertionError();
        }
        // Suffixes are stripped before comparing, so 1.2.0-beta and 1.2.0 compare equal. Every
        // dot-separated part left must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        v1 = v1.replaceAll("-beta", "");
        v1 = v1.replaceAll("-rc", "");
        v2 = v2.replaceAll("-beta", "");
        v2 = v2.replaceAll("-rc", "");
        String[] v1_arr = v1.split("\\.");
        String[] v2_arr = v2.split("\\.");
        // Only as many parts as the shorter version has are compared, so 1.2 and 1.2.5 return 0.
        int len = 0;
        if (v1_arr.length < v2_arr.length) {
            len = v1_arr.length;
        } else {
            len = v2_arr.length;
        }
        for (int i = 0; i < len; i++) {
            // Example: 1.10.0 against 1.9.2 gives 1-1=0, then 10-9=1, so the method returns -1 and
            // 1.10.0 sorts before 1.9.2.
            long num = Long.valueOf(v1_arr[i]) - Long.valueOf(v2_arr[i]);
            if (num > 0) {
                return -1;
            }
            if (num < 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Checks -beta before -rc, so a string containing both maps to debug; a string with neither
     * maps to release.
     */
    static String parseEnvFromVersion(String v) {
        if (TextUtils.isEmpty(v)) {
            throw new AssertionError();
        }
        if (v.contains("-beta")) {
            return "debug";
        }
        if (v.contains("-rc")) {
            return "preview";
        }
        return "release";
    }

}
