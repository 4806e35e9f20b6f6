/*
 * Static file helpers for storing bundles on local storage: copying assets, extracting zip
 * archives, hashing, reading, writing and joining files. Removal is mostly soft: delete renames a
 * path to a name ending in a timestamp plus SUFFIX_DEL. rename first moves any existing target to
 * a numbered SUFFIX_BAK backup, then swaps the source in and soft-deletes the backup. If a run
 * stops between those steps, revertBak can later restore the newest backup per path and
 * soft-delete the older ones. deleteRealSpecial and joinFiles are the only code here that calls
 * File.delete.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class FileHelper {

    /**
     * Predicate passed to the listing helpers; listAsset hands it bare asset names, while list
     * hands it full paths built as dir + separator + name.
     */
    interface Filter<T> {
        boolean doFilter(T t);
    }

    /**
     * Mode flags for exists; any other value makes exists throw AssertionError.
     */
    static final int FILE = 0x1;
    static final int DIR = 0x2;

    /**
     * Ensures every path is a directory, stopping at the first failure, so paths processed earlier
     * stay created; a plain file in the way is soft-deleted first.
     */
    static boolean mkdirs(String... files) {
        for (String file : files) {
            File f = new File(file);
            if (f.exists()) {
                if (f.isDirectory()) {
                    // File.mkdirs returns false for a directory that already exists, so that case
                    // has to be skipped here rather than reported as a failure.
                    continue;
                } else {
                    if (!delete(file)) {
                        return false;
                    }
                }
            }
            if (!f.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates each path as a fresh empty file, soft-deleting whatever was there, and returns false
     * at the first path that cannot be created.
     */
    static boolean newFiles(String... files) {
        for (String file : files) {
            File f = new File(file);
            // The result is ignored; a missing parent instead surfaces as a failure or IOException
            // from createNewFile.
            mkdirs(f.getParent());
            if (f.exists()) {
                if (!delete(file)) {
                    return false;
                }
            }
            try {
                if (!f.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * True only if every path exists and has the requested kind; with no paths at all it returns
     * true.
     */
    static boolean exists(int mode, String... files) {
        switch (mode) {
            case FILE:
                for (String file : files) {
                    File f = new File(file);
                    if (!(f.exists() && f.isFile())) {
                        return false;
                    }
                }
                return true;
            case DIR:
                for (String file : files) {
                    File f = new File(file);
                    if (!(f.exists() && f.isDirectory())) {
                        return false;
                    }
                }
                return true;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Asset names are matched against the filter as bare names; a failed listing is printed and
     * yields an empty list rather than an exception.
     */
    static List<String> listAsset(String dir, Filter<String> filter) {
        Context context = BundleManagerImpl.getInstance().getContext();
        if (context == null) {
            throw new AssertionError();
        }
        if (TextUtils.isEmpty(dir)) {
            throw new AssertionError();
        }
        if (null == filter) {
            throw new AssertionError();
        }
        AssetManager manager = context.getResources().getAssets();
        String[] files = null;
        List<String> ret = new ArrayList<>();
        try {
            files = manager.list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != files) {
            for (String file : files) {
                if (filter.doFilter(file)) {
                    ret.add(file);
                }
            }
        }
        return ret;
    }

    /**
     * Copies one packaged asset to a file on storage through stream2file, which recreates the
     * target; the asset stream is closed here in every case.
     */
    static boolean copyAsset(String assetFilepath, String toFilepath) {
        Context context = BundleManagerImpl.getInstance().getContext();
        if (context == null) {
            throw new AssertionError();
        }
        AssetManager manager = context.getResources().getAssets();
        InputStream in = null;
        try {
            in = manager.open(assetFilepath);
            return stream2file(in, toFilepath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(in);
        }
        return false;
    }

    /**
     * Renames old to to, replacing an existing target without losing it until the move succeeds:
     * the target is first renamed to a numbered backup, and that backup is soft-deleted only after
     * old has been renamed into place. Returns false if old is missing or any step fails;
     * exceptions, including a backup name whose index is not a number, are printed and give false.
     */
    static boolean rename(String old, String to) {
        boolean ret = false;
        if (TextUtils.isEmpty(old)) {
            throw new AssertionError();
        }
        if (TextUtils.isEmpty(to)) {
            throw new AssertionError();
        }
        try {
            File o = new File(old);
            if (!o.exists()) {
                return false;
            } else {
                String backTag = null;
                File t = new File(to);
                if (t.exists()) {
                    String finalTo = to;
                    // Existing backups of the target are found as siblings that start with the
                    // target path and end in SUFFIX_BAK, so the new index is one above the highest
                    // one present.
                    List<String> bakPaths = list(new Filter<String>() {
                        @Override
                        public boolean doFilter(String filepath) {
                            return filepath.startsWith(finalTo) && filepath.endsWith(BundleManagerImpl.SUFFIX_BAK);
                        }
                    }, t.getParent());
                    int max = -1;
                    for (String bakPath : bakPaths) {
                        max = Math.max(max, parseSuffixBakIndex(bakPath));
                    }
                    // Example: with backups at indexes 0 and 2 already present, max is 2 and the
                    // target moves to index 3; with none present, max stays -1 and the index is 0.
                    backTag = generateSuffixBak(to, max + 1);
                    // Recursive call, but the backup name does not exist yet in the usual case, so
                    // it takes the plain renameTo branch.
                    if (!rename(to, backTag)) {
                        return false;
                    }
                }
                if (o.renameTo(t)) {
                    if (!TextUtils.isEmpty(backTag)) {
                        // delete calls back into rename with a timestamped SUFFIX_DEL name, so the
                        // old target is kept on disk under that name.
                        if (!delete(backTag)) {
                            return false;
                        }
                    }
                    ret = true;
                } else {
                    if (!TextUtils.isEmpty(backTag)) {
                        // The source could not be moved, so the backup is put back at the target
                        // path to leave things as they were before the call.
                        revertBakSpecial(backTag);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Recovers from interrupted renames in the given directories: for each original path only the
     * backup with the highest index is restored, and all other backups of that path are
     * soft-deleted. Restores run before deletes, and the first failure returns false.
     */
    static boolean revertBak(String... dirs) {
        List<String> files = list(new Filter<String>() {
            @Override
            public boolean doFilter(String s) {
                return s.endsWith(BundleManagerImpl.SUFFIX_BAK);
            }
        }, dirs);
        // Maps each original path, recovered by stripping the index and SUFFIX_BAK, to the highest
        // backup index seen; for example, backups with indexes 0, 1 and 4 of one file leave 4
        // here.
        Map<String, Integer> maxInfo = new HashMap<>();
        for (String file : files) {
            String filepath = parseBakFilename(file);
            int index = parseSuffixBakIndex(file);
            if (maxInfo.containsKey(filepath)) {
                Integer max = maxInfo.get(filepath);
                if (null == max) {
                    max = -1;
                }
                if (index > max) {
                    maxInfo.put(filepath, index);
                }
            } else {
                maxInfo.put(filepath, index);
            }
        }

        List<String> recovers = new ArrayList<>();
        List<String> deletes = new ArrayList<>();
        for (String file : files) {
            String filepath = parseBakFilename(file);
            int index = parseSuffixBakIndex(file);
            Integer max = maxInfo.get(filepath);
            if (null == max) {
                max = -1;
            }
            // A file is restored only when its index equals the recorded maximum for its path;
            // every other backup goes to the delete list.
            if (maxInfo.containsKey(filepath) && max == index) {
                recovers.add(file);
            } else {
                deletes.add(file);
            }
        }

        for (String recover : recovers) {
            if (!revertBakSpecial(recover)) {
                return false;
            }
        }
        for (String del : deletes) {
            if (!delete(del)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves one backup back to its original path. If a file already sits at that path, it is first
     * renamed to a timestamped SUFFIX_DEL name so the backup can take its place. Returns false
     * when the backup no longer exists.
     */
    private static boolean revertBakSpecial(String bakPath) {
        File bak = new File(bakPath);
        if (bak.exists()) {
            String filepath = parseBakFilename(bakPath);
            File file = new File(filepath);
            if (!file.exists()) {
                return bak.renameTo(file);
            } else {
                String deleteExt = filepath + getSuffixTimeStamp() + BundleManagerImpl.SUFFIX_DEL;
                File delFile = new File(deleteExt);
                if (!file.renameTo(delFile)) {
                    return false;
                }
                return bak.renameTo(file);
            }
        }
        return false;
    }

    /**
     * Lines are joined without their line separators, so line breaks are lost. A missing file
     * gives an empty string, and a read error returns whatever was read before it.
     */
    static String read(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            throw new AssertionError();
        }
        StringBuilder builder = new StringBuilder();
        File file = new File(filepath);
        BufferedReader reader = null;
        if (file.exists()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while (null != (line = reader.readLine())) {
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeStream(reader);
            }
        }
        return builder.toString();
    }

    /**
     * The caller owns the returned stream and must close it; a missing file gives null.
     */
    static InputStream read2Stream(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            throw new AssertionError();
        }
        File file = new File(filepath);
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Overwrites the file through FileWriter; an empty or null path or content is rejected with
     * AssertionError.
     */
    static boolean write(String filepath, String content) {
        if (TextUtils.isEmpty(filepath)) {
            throw new AssertionError();
        }
        if (TextUtils.isEmpty(content)) {
            throw new AssertionError();
        }
        File file = new File(filepath);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(writer);
        }
        return false;
    }

    /**
     * Soft delete: an existing path is renamed to path + SUFFIX_DOT + current millis + SUFFIX_DEL
     * rather than removed, and a missing path counts as success.
     */
    static boolean delete(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            throw new AssertionError();
        }
        File file = new File(filepath);
        if (!file.exists()) {
            return true;
        } else {
            final String deleteFile = filepath + getSuffixTimeStamp() + BundleManagerImpl.SUFFIX_DEL;
            return rename(filepath, deleteFile);
        }
    }

    /**
     * Lists the direct children of each directory as dir + separator + name. Directories that do
     * not exist are skipped, and a null filter accepts every entry.
     */
    static List<String> list(Filter<String> filter, String... dirs) {
        List<String> ret = new ArrayList<>();
        for (String dir : dirs) {
            File dirFile = new File(dir);
            if (exists(FileHelper.DIR, dir)) {
                String[] files = dirFile.list();
                if (null != files) {
                    for (String file : files) {
                        String filepath = dir + File.separator + file;
                        if (null != filter) {
                            if (filter.doFilter(filepath)) {
                                ret.add(filepath);
                            }
                        } else {
                            ret.add(filepath);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Really removes a file or a whole tree. Directories are visited breadth-first, their files
     * are deleted on the way, and the directories are then deleted in reverse visiting order so
     * children go before parents. Returns false at the first entry that cannot be deleted.
     */
    static boolean deleteRealSpecial(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        } else if (file.isFile()) {
            return file.delete();
        } else {
            List<File> dirs = new ArrayList<>();
            List<File> posterityDirs = new ArrayList<>();
            posterityDirs.add(0, file);
            // Each directory is added to dirs after its parent, so reversing the list later
            // empties the deepest directories first.
            while (posterityDirs.size() > 0) {
                File dir = posterityDirs.remove(0);
                File[] files = dir.listFiles();
                if (null != files) {
                    for (File f : files) {
                        if (f.isFile()) {
                            if (!f.delete()) {
                                return false;
                            }
                        } else {
                            posterityDirs.add(f);
                        }
                    }
                }
                dirs.add(dir);
            }
            for (int i = dirs.size() - 1; i >= 0; i--) {
                File d = dirs.get(i);
                if (!d.delete()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Hashes the whole file through a read-only memory mapping. A missing file or any error gives
     * an empty string.
     */
    static String md5(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            throw new AssertionError();
        }
        if (exists(FILE, filepath)) {
            FileInputStream in = null;
            try {
                File file = new File(filepath);
                in = new FileInputStream(file);
                MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(byteBuffer);
                // BigInteger.toString(16) drops leading zeros, so a digest that starts with a zero
                // byte yields fewer than 32 hex digits.
                BigInteger bi = new BigInteger(1, md5.digest());
                return bi.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
            }
        }
        return "";
    }

    /**
     * Extracts an archive into toDir, which is created, or made to replace a plain file, first.
     * Returns true only if every entry written was extracted; an unreadable archive gives false.
     */
    static boolean unzipFile(String zipFilepath, String toDir) {
        boolean ret = false;

        if (TextUtils.isEmpty(zipFilepath)) {
            throw new AssertionError();
        }
        if (TextUtils.isEmpty(toDir)) {
            throw new AssertionError();
        }

        File zipFile = new File(zipFilepath);
        if (zipFile.exists() && zipFile.isFile()) {
            if (mkdirs(toDir)) {
                ZipFile zip = null;
                File rootDir = new File(toDir);
                try {
                    zip = new ZipFile(zipFile);
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    ZipEntry entry = null;
                    String rootEntryName = null;
                    String entryName = null;
                    while (entries.hasMoreElements()) {
                        entry = entries.nextElement();
                        entryName = entry.getName();
                        // the first entry, if a directory, is taken as the archive's root directory and stripped from the rest
                        if (null == rootEntryName && entry.isDirectory()) {
                            rootEntryName = entryName;
                        } else {
                            if (null == rootEntryName) {
                                rootEntryName = "";
                            }
                            // Entries whose names contain a parent step are skipped, and the
                            // canonical-path check below skips any other entry that would land
                            // outside rootDir.
                            if (!(entryName.contains("../"))) {
                                // Example: with root entry "app/", the entry "app/index.js" is
                                // written as "index.js" under rootDir; names not starting with the
                                // root are kept whole.
                                String excludeRootDirName = entryName.startsWith(rootEntryName)
                                        ? entryName.substring(rootEntryName.length()) : entryName;
                                if (isInsideDir(rootDir, new File(rootDir, excludeRootDirName))) {
                                    if (!unzipChildFile(rootDir, zip, entry, excludeRootDirName)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    ret = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != zip) {
                        try {
                            zip.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Compares canonical paths so that links and relative steps are resolved first. Adding a
     * trailing separator to the prefix stops a sibling such as a directory named rootx from
     * passing as inside root.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Builds a backup name from path and index. A plain path gets SUFFIX_DOT, the index and
     * SUFFIX_BAK appended. A path that is already a backup has its old index replaced: for
     * example, the backup of a file at index 2 asked for index 5 becomes the same file at index 5.
     */
    private static String generateSuffixBak(String path, int index) {
        if (TextUtils.isEmpty(path)) {
            throw new AssertionError();
        }
        if (index < 0) {
            throw new AssertionError();
        }
        if (!path.endsWith(BundleManagerImpl.SUFFIX_BAK)) {
            return path + BundleManagerImpl.SUFFIX_DOT + index + BundleManagerImpl.SUFFIX_BAK;
        } else {
            String basePath = path.substring(0, path.length() - BundleManagerImpl.SUFFIX_BAK.length());
            String[] typeEles = basePath.split("\\.");
            String type = typeEles[typeEles.length - 1];
            basePath = basePath.substring(0, basePath.length() - type.length() - BundleManagerImpl.SUFFIX_DOT.length());
            return basePath + BundleManagerImpl.SUFFIX_DOT + index + BundleManagerImpl.SUFFIX_BAK;
        }
    }

    /**
     * Reads the number between the last dot and SUFFIX_BAK; a non-numeric part throws
     * NumberFormatException.
     */
    private static int parseSuffixBakIndex(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new AssertionError();
        }
        String typeEles = path.substring(0, path.length() - BundleManagerImpl.SUFFIX_BAK.length());
        String[] pathEles = typeEles.split("\\.");
        String index = pathEles[pathEles.length - 1];
        return Integer.parseInt(index);
    }

    /**
     * Inverse of generateSuffixBak: strips SUFFIX_BAK, the index and its separating dot to give
     * the original path.
     */
    private static String parseBakFilename(String bakPath) {
        if (TextUtils.isEmpty(bakPath)) {
            throw new AssertionError();
        }
        String typeEles = bakPath.substring(0, bakPath.length() - BundleManagerImpl.SUFFIX_BAK.length());
        String[] pathEles = typeEles.split("\\.");
        String index = pathEles[pathEles.length - 1];
        return typeEles.substring(0, typeEles.length() - index.length() - BundleManagerImpl.SUFFIX_DOT.length());
    }

    /**
     * Recreates the target as an empty file, soft-deleting any previous one, then copies in 8 KB
     * chunks; the input stream is left for the caller to close.
     */
    private static boolean stream2file(InputStream in, String filepath) {
        if (!newFiles(filepath)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filepath);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = in.read(buffer, 0, 8192)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(out);
        }
        return false;
    }

    /**
     * Writes one archive entry under rootDir: directory entries become directories, and file
     * entries replace any existing file. Both streams are closed here on every path.
     */
    private static boolean unzipChildFile(File rootDir, ZipFile zip, ZipEntry entry, String relativeFilepath) {
        InputStream in = null;
        OutputStream out = null;
        byte[] buffer;
        int len = -1;
        try {
            File file = new File(rootDir, relativeFilepath);
            if (entry.isDirectory()) {
                return mkdirs(file.getAbsolutePath());
            } else {
                if (!newFiles(file.getAbsolutePath())) {
                    return false;
                }
                in = new BufferedInputStream(zip.getInputStream(entry));
                out = new BufferedOutputStream(new FileOutputStream(file));
                buffer = new byte[8192];
                while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(out);
        }
        return false;
    }

    /**
     * Unlike closeQuietly, this catches any Exception from close, not only IOException.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Millisecond timestamp preceded by SUFFIX_DOT, used to make each soft-deleted name distinct.
     */
    private static String getSuffixTimeStamp() {
        return BundleManagerImpl.SUFFIX_DOT + new Date().getTime();
    }

    /**
     * read local assets txt
     */
    public static String readAssetsText(Context context, String fileName) {
        // Lines are concatenated without separators; any failure, such as a missing asset, returns
        // null.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            StringBuilder builder = new StringBuilder();
            String line;
            while (null != (line = reader.readLine())) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * there two files being read and write can't be same
     *
     * @param origin       which file join to
     * @param appendInputs append there files to origin file
     * @throws IOException
     */
    static void joinFiles(File origin, InputStream... appendInputs) throws IOException {
        // Truncates and really deletes an existing origin, then appends every input to it in
        // order. Each input is closed after it has been copied, and the output is closed even when
        // a copy throws; the IOException still reaches the caller.
        BufferedOutputStream destination = null;
        try {
            if (origin.exists()) {
                // Opening a PrintWriter on the file truncates it to zero length before the delete.
                PrintWriter pw = new PrintWriter(origin);
                pw.close();
                origin.delete();
            }
            destination = createAppendableStream(origin);
            for (InputStream append : appendInputs) {
                appendFile(destination, append);
            }
        } finally {
            closeQuietly(destination);
        }
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    private static BufferedOutputStream createAppendableStream(File file) throws FileNotFoundException {
        // Opened in append mode, so each appended stream follows the previous one.
        return new BufferedOutputStream(new FileOutputStream(file, true));
    }

    /**
     * Closes source once it has been copied, so each stream given to joinFiles can be consumed
     * only once.
     */
    private static void appendFile(OutputStream destination, InputStream source) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(source);
            copy(bufferedInputStream, destination);
        } finally {
            closeQuietly(bufferedInputStream);
        }
    }

    /**
     * Copies until end of stream in 4 KB chunks and returns the total bytes copied. Neither stream
     * is closed here.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        long count = 0;
        int n = 0;
        byte[] mBuffer = new byte[4096];
        while (-1 != (n = input.read(mBuffer))) {
            output.write(mBuffer, 0, n);
            count += n;
        }
        return count;
    }
}
