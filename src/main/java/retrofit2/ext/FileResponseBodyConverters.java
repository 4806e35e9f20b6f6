/*
 * Acts as a Retrofit converter factory that saves response bodies to disk when an endpoint's
 * declared return type is File. The constructor first runs prepareDirectory on the cache
 * directory, which must succeed or the factory is rejected. Each conversion streams the body into
 * a new file named by a random UUID inside that directory and returns the file. For any other type
 * the factory returns null so Retrofit moves on to other factories.
 */
package retrofit2.ext;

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
    /**
     * Reads in 4096-byte chunks until end of stream and returns the total number of bytes written.
     */
    private static long copy(InputStream input, OutputStream output) throws IOException
    {
        int n;
        long count = 0;
        byte[] buffer = new byte[4096];
        while (-1 != (n = input.read(buffer)))
        {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns null on success, or otherwise a message describing the first check that failed. It
     * creates the directory if needed and makes sure it contains a .nomedia file.
     */
    public static String prepareDirectory(File outputDir) {
        if (outputDir.exists() && !outputDir.isDirectory()) {
            return "Directory required, but now exists a File: " + outputDir.getAbsolutePath();
        }
        File nomedia = new File(outputDir, ".nomedia");
        boolean hasNoMediaFile = nomedia.exists();
        if (outputDir.exists()) {
            // A .nomedia entry that exists but is not a regular file, such as a directory, blocks
            // preparation.
            if (hasNoMediaFile && !nomedia.isFile()) {
                return "Can not prepare this directory: " + outputDir.getAbsolutePath();
            }
        } else {
            if (outputDir.mkdirs() == false) {
                return "mkdirs() failed, please check write permission on: " + outputDir.getAbsolutePath();
            }
        }
        try {
            // createNewFile is called only when the marker was absent, so a false return means it
            // could not be created.
            if (!hasNoMediaFile && !nomedia.createNewFile()) {
                return "createNewFile() failed, please check write permission on: " + outputDir.getAbsolutePath();
            }
        } catch(IOException e) {
            return "createNewFile() failed because of IOException: " + outputDir.getAbsolutePath();
        }
        return null;
    }

  private final File cacheDir;

  public FileResponseBodyConverters(File cacheDir) {
    // A non-null message turns into an IllegalArgumentException, so a factory never exists with an
    // unprepared directory.
    String msg = prepareDirectory(cacheDir);
    if(null != msg) {
      throw new IllegalArgumentException(msg);
    }
    this.cacheDir = cacheDir;
  }

  @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    if (type == File.class) {
      return new Converter<ResponseBody, File>() {
        @Override
        public File convert(ResponseBody value) throws IOException {
          // A random UUID name keeps concurrent downloads from writing to the same file.
          File target = new File(cacheDir, UUID.randomUUID().toString());
          FileOutputStream os = null;
          try {
            os = new FileOutputStream(target);
            copy(value.byteStream(), os);
          } finally {
            Util.closeQuietly(os);
            value.close();
          }
          return target;
        }
      };
    }
    return null;
  }
}
