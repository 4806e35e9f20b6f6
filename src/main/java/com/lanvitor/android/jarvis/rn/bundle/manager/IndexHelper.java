/*
 * Keeps the bundle index, a JSON map from bundle name to its versions and current version, in a
 * process-wide cache that is loaded once from FILE_IDX. Every index write goes to a temp file that
 * is then renamed into place. Callers take a copy from readJarvisIdx, edit it and pass it to
 * writeJarvisIdx, which refreshes the cache only when the file write succeeds. refactorJarvisIdx
 * uses this cycle to keep only the highest version of each bundle and then delete the files of the
 * dropped versions. Versions are ranked as dot-separated integers by compareVersion.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.JarvisRNBundleIdx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IndexHelper {

    /**
     * Holds the last index read or successfully written; it is null until the first readJarvisIdx,
     * and after that the file is not read again.
     */
    private volatile static JarvisRNBundleIdx sOriginJarvisRNBundleIdx = null;

    /**
     * On an empty file or a Gson parse failure the result is an empty index with a non-null rn
     * map, so callers can use rn without a null check. Returns deepCopy() of the cache rather than
     * the cached object itself.
     */
    static synchronized JarvisRNBundleIdx readJarvisIdx() {
        if (sOriginJarvisRNBundleIdx == null) {
            String readStr = FileHelper.read(BundleManagerImpl.FILE_IDX);
            JarvisRNBundleIdx result;
            if (TextUtils.isEmpty(readStr)) {
                result = new JarvisRNBundleIdx();
                result.rn = new HashMap<>();
            } else {
                try {
                    result = new Gson().fromJson(readStr, JarvisRNBundleIdx.class);
                } catch (Exception e) {
                    result = new JarvisRNBundleIdx();
                    Log.e("Jarvis RN Bundle", e.getMessage());
                }
                // Covers JSON that has no rn field as well as the parse-failure path.
                if (result.rn == null) {
                    result.rn = new HashMap<>();
                }
            }

            sOriginJarvisRNBundleIdx = result;
        }
        return sOriginJarvisRNBundleIdx.deepCopy();
    }

    /**
     * Null input is treated as a programming error and raises AssertionError. Returns false if
     * either the temp write or the rename fails, and in that case the cache keeps its previous
     * value.
     */
    static synchronized boolean writeJarvisIdx(JarvisRNBundleIdx input) {
        if (input == null) {
            throw new AssertionError();
        }
        JarvisRNBundleIdx jarvisRNBundleIdx = input.deepCopy();
        String fileName = BundleManagerImpl.FILE_IDX;
        // Because the content goes to a temp name first, FILE_IDX is replaced only after the full
        // content has been written.
        String tmpFileName = fileName + BundleManagerImpl.SUFFIX_TMP;
        String content = new GsonBuilder().setPrettyPrinting().create().toJson(jarvisRNBundleIdx);
        if (FileHelper.write(tmpFileName, content)) {
            if (FileHelper.rename(tmpFileName, fileName)) {
                // The cache is updated only after the rename, so readJarvisIdx stays in line with
                // what is on disk.
                sOriginJarvisRNBundleIdx = jarvisRNBundleIdx.deepCopy();
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same temp-then-rename write, but targets RESTART_EFFECT_FILE_IDX and leaves the
     * cache untouched, so readJarvisIdx does not return this content.
     */
    static synchronized boolean writeRestartEffectJarvisIdx(JarvisRNBundleIdx input) {
        if (input == null) {
            throw new AssertionError();
        }
        JarvisRNBundleIdx jarvisRNBundleIdx = input.deepCopy();
        String fileName = BundleManagerImpl.RESTART_EFFECT_FILE_IDX;
        String tmpFileName = fileName + BundleManagerImpl.SUFFIX_TMP;
        String content = new GsonBuilder().setPrettyPrinting().create().toJson(jarvisRNBundleIdx);
        if (FileHelper.write(tmpFileName, content)) {
            if (FileHelper.rename(tmpFileName, fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新虚拟的整个JarvisIdx
     */
    static boolean updateVirtualJarvisIdxCurVersion(JarvisRNBundleIdx input, String bundleName, String curVersion) {
        // Edits input in place and writes nothing to disk. Returns true whenever the bundle is
        // present, even if curVersion is not one of its versions; in that case curVersion is left
        // unchanged. Returns false if rn is null or has no entry for the bundle. The bundle's
        // version map must be non-null.
        if (input.rn != null && input.rn.containsKey(bundleName)) {
            JarvisRNBundleIdx.NameInfo nameInfo = input.rn.get(bundleName);
            List<VersionBeanInner> versions = new ArrayList<>();
            for (Map.Entry<String, JarvisRNBundleIdx.VersionInfo> entry : nameInfo.version.entrySet()) {
                VersionBeanInner versionBeanInner = new VersionBeanInner(entry.getKey(), entry.getValue());
                versions.add(versionBeanInner);
            }

            boolean containsVersion = false;
            for (VersionBeanInner version : versions) {
                if (TextUtils.equals(version.version, curVersion)) {
                    containsVersion = true;
                }
            }

            // Only a version key already listed for the bundle can become current.
            if (containsVersion) {
                nameInfo.curVersion = curVersion;
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Runs the same check as updateVirtualJarvisIdxCurVersion, but on a copy from readJarvisIdx
     * that is then persisted. The result comes from writeJarvisIdx, so an unknown curVersion still
     * rewrites the unchanged index and can return true.
     */
    static boolean updateJarvisIdxCurVersion(String bundleName, String curVersion) {
        JarvisRNBundleIdx jarvisRNBundleIdx = readJarvisIdx();

        if (jarvisRNBundleIdx.rn != null && jarvisRNBundleIdx.rn.containsKey(bundleName)) {
            JarvisRNBundleIdx.NameInfo nameInfo = jarvisRNBundleIdx.rn.get(bundleName);
            List<VersionBeanInner> versions = new ArrayList<>();
            for (Map.Entry<String, JarvisRNBundleIdx.VersionInfo> entry : nameInfo.version.entrySet()) {
                VersionBeanInner versionBeanInner = new VersionBeanInner(entry.getKey(), entry.getValue());
                versions.add(versionBeanInner);
            }

            boolean containsVersion = false;
            for (VersionBeanInner version : versions) {
                if (TextUtils.equals(version.version, curVersion)) {
                    containsVersion = true;
                }
            }

            if (containsVersion) {
                nameInfo.curVersion = curVersion;
            }

            return writeJarvisIdx(jarvisRNBundleIdx);
        } else {
            return false;
        }
    }


    /**
     * 整理jarvisIdx
     */
    static boolean refactorJarvisIdx() {
        // File paths are collected here and deleted only after the index is written. For each
        // bundle, versions are sorted highest first, the highest becomes current, and every other
        // version is removed from the map. For example, versions 1.2.0, 1.10.0 and 1.9.3 leave
        // 1.10.0 as curVersion and queue the paths of 1.9.3 and 1.2.0.
        List<String> need2DeletePathnames = new ArrayList<>();
        JarvisRNBundleIdx jarvisRNBundleIdx = readJarvisIdx();
        Collection<JarvisRNBundleIdx.NameInfo> nameInfos = jarvisRNBundleIdx.rn.values();
        for (JarvisRNBundleIdx.NameInfo nameInfo : nameInfos) {
            // Fills an empty curVersion with the highest version, or with "" when the bundle has
            // no versions.
            if (TextUtils.isEmpty(nameInfo.curVersion)) {
                List<VersionBeanInner> versions = new ArrayList<>();
                for (Map.Entry<String, JarvisRNBundleIdx.VersionInfo> entry : nameInfo.version.entrySet()) {
                    VersionBeanInner versionBeanInner = new VersionBeanInner(entry.getKey(), entry.getValue());
                    versions.add(versionBeanInner);
                }

                // A version that does not parse as dot-separated integers stops the whole pass
                // with false before anything is written.
                if (!sortHighestFirst(versions)) {
                    return false;
                }


                if (versions.isEmpty()) {
                    nameInfo.curVersion = "";
                } else {
                    nameInfo.curVersion = versions.get(0).version;
                }
            }
            {
                List<VersionBeanInner> versions = new ArrayList<>();
                for (Map.Entry<String, JarvisRNBundleIdx.VersionInfo> entry : nameInfo.version.entrySet()) {
                    VersionBeanInner versionBeanInner = new VersionBeanInner(entry.getKey(), entry.getValue());
                    versions.add(versionBeanInner);
                }

                if (!sortHighestFirst(versions)) {
                    return false;
                }


                List<VersionBeanInner> need2DeleteVersionBeanInners = new ArrayList<>();

                // After sorting, index 0 holds the highest version and every later entry is
                // dropped.
                for (int i = 0; i < versions.size(); i++) {
                    VersionBeanInner versionBeanInner = versions.get(i);
                    if (i == 0) {
                        nameInfo.curVersion = versionBeanInner.version;
                    }
                    if (i >= 1) {
                        need2DeleteVersionBeanInners.add(versionBeanInner);
                    }
                }

                for (VersionBeanInner versionBeanInner : need2DeleteVersionBeanInners) {
                    nameInfo.version.remove(versionBeanInner.version);
                    need2DeletePathnames.add(versionBeanInner.pathname);
                }
            }

        }
        // Files are deleted only once the trimmed index is on disk, so the written index no longer
        // lists the versions being removed. The loop returns false at the first failed delete,
        // leaving the remaining paths in place.
        if (writeJarvisIdx(jarvisRNBundleIdx)) {
            for (String need2DeletePathname : need2DeletePathnames) {
                if (!FileHelper.delete(need2DeletePathname)) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Sorts in descending order, so index 0 holds the highest version. False when a version does
     * not parse.
     */
    private static boolean sortHighestFirst(List<VersionBeanInner> versions) {
        try {
            Collections.sort(versions, new Comparator<VersionBeanInner>() {
                @Override
                public int compare(VersionBeanInner o1, VersionBeanInner o2) {
                    // Negating compareVersion reverses its ascending order.
                    return -compareVersion(o1.version, o2.version);
                }
            });
            return true;
        } catch (NumberFormatException e) {
            Log.e("Jarvis RN Bundle", String.valueOf(e.getMessage()));
            return false;
        }
    }


    /**
     * Returns -1, 0 or 1, comparing segments as integers, so "1.10" ranks above "1.9". Segments
     * with identical strings are skipped without parsing. The first pair of differing strings
     * decides the result even if they parse to the same number, so "01.5" vs "1.3" returns 0.
     */
    static int compareVersion(String minVersionStr, String maxVersionStr) {
        String[] minVersionArray = minVersionStr.split("\\.");
        String[] maxVersionArray = maxVersionStr.split("\\.");
        int i;
        for (i = 0; i < minVersionArray.length && i < maxVersionArray.length; i++) {
            String cpMin = minVersionArray[i];
            String cpMax = maxVersionArray[i];
            if (cpMin.equals(cpMax)) {
                continue;
            }

            return Integer.signum(Integer.valueOf(cpMin).compareTo(Integer.valueOf(cpMax)));
        }

        if (i < minVersionArray.length && i < maxVersionArray.length) {
            return Integer.signum(Integer.valueOf(minVersionArray[i]).compareTo(Integer.valueOf(maxVersionArray[i])));
        } else {
            // The loop stops with i at the shorter length, so when all shared segments match, the
            // longer version ranks higher: "1.2.0" vs "1.2" returns 1.
            return Integer.signum(minVersionArray.length - maxVersionArray.length);
        }
    }

    /**
     * Pairs a version key with its file pathname so that versions can be sorted and their files
     * found for deletion.
     */
    private static class VersionBeanInner {
        private String pathname;
        private String version;
        private String env;

        private VersionBeanInner(String version, JarvisRNBundleIdx.VersionInfo versionInfo) {
            this.version = version;
            this.pathname = versionInfo.pathname;
        }
    }



    /**
     * Null or empty input raises AssertionError. "-beta" is checked before "-rc", so
     * "2.0.0-beta-rc" maps to "debug"; a version with neither marker maps to "release".
     */
    static String parseEnvFromVersion(String packageVersion) {
        if (TextUtils.isEmpty(packageVersion)) {
            throw new AssertionError();
        } else {
            if (packageVersion.contains("-beta")) {
                return "debug";
            } else if (packageVersion.contains("-rc")) {
                return "preview";
            } else {
                return "release";
            }
        }
    }

}
