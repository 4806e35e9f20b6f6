/*
 * Retrofit converter factory that saves response bodies declared as File into a cache directory.
 * The constructor prepares that directory once, creating it and a .nomedia marker, and throws with
 * the error message if that fails. Each conversion then streams the body into a new randomly named
 * file and returns that file. For any other declared type the factory returns null, so Retrofit
 * goes on to the next factory.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.UUID;

import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class FileResponseBodyConverters extends Converter.Factory {
    private final File cacheDir;

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the total number of bytes
     * written; neither stream is closed here.
     */
    private static long copy(InputStream source, OutputStream output) throws IOException {
        long count = 0;
        int n;
        byte[] buffer = new byte[4096];
        while (-1 != (n = source.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns null on success, or a message naming the failing step and path, so the caller
     * decides whether to throw.
     */
    public static String prepareDirectory(File dir) {
        if (dir.exists() && !dir.isDirectory()) {
            return "Directory required, but now exists a File: " + dir.getAbsolutePath();
        }
        File noMediaFile = new File(dir, ".nomedia");
        // Checked before mkdirs. A missing marker is then created whether or not the directory
        // existed, and an existing entry of that name that is not a regular file is rejected.
        boolean created = noMediaFile.exists();
        if (dir.exists()) {
            if (created && !noMediaFile.isFile()) {
                return "Can not prepare this directory: " + dir.getAbsolutePath();
            }
        } else {
            boolean success = dir.mkdirs();
            if (!success) {
                return "mkdirs() failed, please check write permission on: " + dir.getAbsolutePath();
            }
        }
        try {
            // The marker is created only when it was absent at the check above.
            if (!created && !noMediaFile.createNewFile()) {
                return "createNewFile() failed, please check write permission on: " + dir.getAbsolutePath();
            }
        } catch (IOException e) {
            return "createNewFile() failed because of IOException: " + dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException carrying prepareDirectory's message, so a factory is never
     * built over an unusable directory.
     */
    public FileResponseBodyConverters(File cacheDir) {
        String result = prepareDirectory(cacheDir);
        if (result != null) {
            throw new IllegalArgumentException(result);
        }
        this.cacheDir = cacheDir;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Matches only the exact File class, not subclasses or other types.
        if (type == File.class) {
            return new Converter<ResponseBody, File>() {
                @Override
                public File convert(ResponseBody value) throws IOException {
                    // A random UUID name gives each download its own file, even when several run
                    // at once.
                    File destination = new File(cacheDir, UUID.randomUUID().toString());
                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(destination);
                        copy(value.byteStream(), output);
                    } finally {
                        // The output stream and the response body are closed even when copying
                        // throws; the IOException then reaches Retrofit and no file is returned.
                        Util.closeQuietly(output);
                        value.close();
                    }
                    return destination;
                }
            };
        }
        return null;
    }
}
