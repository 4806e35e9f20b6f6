/*
 * Uploads a local file or a byte array to an OSS bucket described by a HimekaidouConfig and
 * reports the resulting public URL through a Callback. The uploadFile overloads normalise dir and
 * name into an object key and wrap the caller's callback so failures carry context. The putObject
 * overloads build the PutObjectRequest, and upload starts the asynchronous SDK call and maps its
 * progress and result back. Two lazily built shared instances, default and internal, each hold
 * their own config, and every path returns a Cancellable that is DO_NOTHING when no task was
 * started.
 */
package com.lanvitor.android.himekaidou;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public final class Himekaidou {

  /**
   * Both shared instances are volatile so that the double-checked locking in the getters publishes
   * fully built objects; both getters use the same class lock.
   */
  private static volatile Himekaidou INSTANCE;
  private static volatile Himekaidou INTERNAL;

  /**
   * 替换默认的 Himekaidou，返回之前的实例
   */
  @Deprecated
  public static Himekaidou setDefault(Himekaidou instance) {
    // Takes the same lock as getDefault, so a swap cannot interleave with lazy creation; passing
    // null makes the next getDefault build a fresh instance from the image config.
    synchronized (Himekaidou.class) {
      Himekaidou oldInstance = INSTANCE;
      INSTANCE = instance;
      return oldInstance;
    }
  }

  /**
   * 懒加载的默认实例，只生成一次
   */
  public static Himekaidou getDefault() {
    if (null == INSTANCE) {
      synchronized (Himekaidou.class) {
        if (null == INSTANCE) {
          INSTANCE = new Himekaidou(HimekaidouConfig.getImgConfig());
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Same lazy pattern as getDefault, backed by the internal config instead of the image config.
   */
  public static Himekaidou getInternal() {
    if (null == INTERNAL) {
      synchronized (Himekaidou.class) {
        if (null == INTERNAL) {
          INTERNAL = new Himekaidou(HimekaidouConfig.getInternal());
        }
      }
    }
    return INTERNAL;
  }

  /**
   * Supplies the bucket name, OSS client and base URL for every request made through this
   * instance.
   */
  private final HimekaidouConfig config;

  public Himekaidou(HimekaidouConfig config) {
    this.config = config;
  }

  public HimekaidouConfig getConfig() {
    return config;
  }

  /**
   * 上传本地文件
   * @param localFilePath 本地文件的绝对路径
   * @param dir 远程文件所属的目录
   * @param name 远程文件的名称
   * @param callback success(String url)
   */
  public Cancellable uploadFile(final String localFilePath, String dir, String name, final Callback<String> callback) {
    final File file = new File(localFilePath);
    // Missing paths and directories are rejected before any network work, and the failure is
    // delivered synchronously on the calling thread.
    if (!file.isFile()) {
      callback.onFailure(new RuntimeException("本地文件不存在"));
      return Cancellable.DO_NOTHING;
    }

    // Slashes are stripped from both ends of dir and name so they can be joined by exactly one
    // '/'; null becomes empty.
    if (null == dir) {
      dir = "";
    } else {
      dir = Utils.trim(dir, '/');
    }
    if (null == name) {
      name = "";
    } else {
      name = Utils.trim(name, '/');
    }
    // With no usable name a random UUID is used and the extension is kept; lastIndexOf runs over
    // the whole path, so /sdcard/a.jpg gives <uuid>.jpg.
    if (name.isEmpty()) {
      name = UUID.randomUUID().toString();
      int dotPos = localFilePath.lastIndexOf(".");
      if (dotPos >= 0) {
        name += localFilePath.substring(dotPos);
      }
    }
    // The outer trim drops the separator when one side is empty: dir "" and name "a.jpg" give
    // "/a.jpg" and then "a.jpg", while dir "img/" gives "img/a.jpg".
    final String objectKey = Utils.trim(dir + "/" + name, '/');
    // The wrapper must itself be a ProgressCallback, because upload only wires progress when it
    // sees that type; a plain Callback wrapper would drop progress.
    if (callback instanceof ProgressCallback) {
      final ProgressCallback<String> pCallback = (ProgressCallback<String>) callback;
      return putObject(file, objectKey, false, new ProgressCallback<String>() {
        @Override
        public void onProgress(int progress, int total) {
          pCallback.onProgress(progress, total);
        }

        @Override
        public void onSuccess(String url) {
          pCallback.onSuccess(url);
        }

        @Override
        public void onFailure(Exception e) {
          // Failures are rewrapped with the local path in the message and the SDK exception as the
          // cause.
          pCallback.onFailure(new RuntimeException("上传失败：" + localFilePath, e));
        }
      });
    } else {
      return putObject(file, objectKey, false, new Callback<String>() {
        @Override
        public void onSuccess(String url) {
          if (null != callback) {
            callback.onSuccess(url);
          }
        }

        @Override
        public void onFailure(Exception e) {
          if (null != callback) {
            callback.onFailure(new RuntimeException("上传失败：" + localFilePath, e));
          }
        }
      });
    }
  }

  /**
   * 上传字节数据
   * @param hexFile 待上传的数据
   * @param dir 远程文件所属的目录
   * @param name 远程文件的名称
   * @param callback success(String url)
   */
  public Cancellable uploadFile(byte[] hexFile, String dir, String name, final Callback<String> callback) {
    // A null array is reported synchronously and nothing is uploaded; the key rules match the file
    // overload, except that a generated name gets no extension and failures name the object key.
    if (null == hexFile) {
      callback.onFailure(new RuntimeException("上传内容为空"));
      return Cancellable.DO_NOTHING;
    }

    if (null == dir) {
      dir = "";
    } else {
      dir = Utils.trim(dir, '/');
    }
    if (null == name) {
      name = "";
    } else {
      name = Utils.trim(name, '/');
    }
    if (name.isEmpty()) {
      name = UUID.randomUUID().toString();
    }
    final String objectKey = Utils.trim(dir + "/" + name, '/');
    if (callback instanceof ProgressCallback) {
      final ProgressCallback<String> pCallback = (ProgressCallback<String>) callback;
      return putObject(hexFile, objectKey, false, new ProgressCallback<String>() {
        @Override
        public void onProgress(int progress, int total) {
          pCallback.onProgress(progress, total);
        }

        @Override
        public void onSuccess(String url) {
          pCallback.onSuccess(url);
        }

        @Override
        public void onFailure(Exception e) {
          pCallback.onFailure(new RuntimeException("上传失败：" + objectKey, e));
        }
      });
    } else {
      return putObject(hexFile, objectKey, false, new Callback<String>() {
        @Override
        public void onSuccess(String url) {
          if (null != callback) {
            callback.onSuccess(url);
          }
        }

        @Override
        public void onFailure(Exception e) {
          if (null != callback) {
            callback.onFailure(new RuntimeException("上传失败：" + objectKey, e));
          }
        }
      });
    }
  }

  /**
   * 上传本地文件
   * @param callback success(url)
   */
  public Cancellable putObject(File file, String objectKey, boolean asAttachment, final Callback<String> callback) {
    // asAttachment sets Content-Disposition so a browser downloads under the local file name; the
    // last-modified time is always copied from the file.
    ObjectMetadata objectMetadata = new ObjectMetadata();
    if (asAttachment) {
      objectMetadata.setContentDisposition("attachment; filename=\"" + file.getName() + "\"");
    }
    objectMetadata.setLastModified(new Date(file.lastModified()));
    return upload(new PutObjectRequest(config.getBucketName(), objectKey, file.getAbsolutePath(), objectMetadata), callback);
  }

  /**
   * 上传字节数据
   * @param callback success(url)
   */
  public Cancellable putObject(byte[] hexFile, String objectKey, boolean asAttachment, final Callback<String> callback) {
    // Only bucket, key and bytes go into the request, with empty metadata.
    ObjectMetadata objectMetadata = new ObjectMetadata();
    return upload(new PutObjectRequest(config.getBucketName(), objectKey, hexFile, objectMetadata), callback);
  }

  /**
   * Exceptions thrown while the request is being set up are reported through the callback rather
   * than thrown, and DO_NOTHING is returned.
   */
  private Cancellable upload(final PutObjectRequest putObjectRequest, final Callback<String> callback) {
    try {
      new ObjectMetadata();
      if (callback instanceof ProgressCallback) {
        final ProgressCallback<String> progressCallback = (ProgressCallback) callback;
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
          @Override
          public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            // Byte counts are narrowed to int to fit the Callback interface.
            progressCallback.onProgress((int) currentSize, (int) totalSize);
          }
        });
      }
      final OSSAsyncTask<PutObjectResult> ossTask = config.getOss().asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
          if (null != callback) {
            // The URL is the base URL followed directly by the key, with no separator added, so
            // baseUrl must end with '/': base/ plus img/a.jpg gives base/img/a.jpg.
            callback.onSuccess(config.getBaseUrl() + putObjectRequest.getObjectKey());
          }
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
          if (null != callback) {
            // The SDK reports a client-side or a service-side exception; the client one is passed
            // on when both are set.
            callback.onFailure(null == clientException ? serviceException : clientException);
          }
        }
      });
      // A null task leaves nothing to cancel.
      if (null == ossTask) {
        return Cancellable.DO_NOTHING;
      }
      return new Cancellable() {

        @Override
        public void cancel() {
          ossTask.cancel();
        }

      };
    } catch (Exception e) {
      if (null != callback) {
        callback.onFailure(e);
      }
      return Cancellable.DO_NOTHING;
    }
  }

}
