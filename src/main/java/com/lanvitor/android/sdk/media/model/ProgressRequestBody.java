/*
 * Wraps an OkHttp RequestBody so that the bytes written to the network are counted and reported to
 * a listener as a whole-number percentage. writeTo wraps the given sink in a CountingSink, buffers
 * it, lets the delegate write into that buffer and then flushes it. Each write that reaches the
 * CountingSink adds its byte count and calls the listener. contentType and contentLength pass
 * straight through to the delegate.
 */
package com.lanvitor.android.sdk.media.model;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 重写RequestBody
 */
  public class ProgressRequestBody extends RequestBody {

    /**
     * 实际的待包装请求体
     */
    protected RequestBody mDelegate;

    /**
     * 进度回调接口
     */
    protected Listener mListener;

    /**
     * 包装完成的BufferedSink
     */
    protected CountingSink mCountingSink;

    /**
     * 构造函数，赋值
     *
     * @param delegate 待包装的请求体
     * @param listener 回调接口
     */
    public  ProgressRequestBody(RequestBody delegate, Listener listener) {
      mDelegate = delegate;
      mListener = listener;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
      return mDelegate.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength，获取失败时为 -1
     */
    @Override
    public long contentLength()  {
      try {
        return mDelegate.contentLength();
      } catch (IOException e) {
        e.printStackTrace();
        return -1;
      }
    }

    /**
     * 重写进行写入
     *
     * @param sink BufferedSink
     * @throws IOException 异常
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      // A new CountingSink is made on each writeTo call, so bytesWritten starts again at zero
      // whenever the body is written a second time, for example on a retry.
      mCountingSink = new CountingSink(sink);
      BufferedSink bufferedSink = Okio.buffer(mCountingSink);
      //写入
      mDelegate.writeTo(bufferedSink);
      //必须调用flush，否则最后一部分数据可能不会被写入
      bufferedSink.flush();

    }

    /**
     * 统计已写入字节数并回调进度
     */
    protected final class CountingSink extends ForwardingSink {

      public CountingSink(Sink delegate) {
        super(delegate);
      }

      private long bytesWritten = 0;

      @Override
      public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        bytesWritten += byteCount;
        // contentLength() is asked again on every write, and the float result is cut down by the
        // int cast. Example: a 2000-byte body written in 500-byte chunks reports 25, 50, 75 and
        // then 100.
        mListener.onProgress((int) (bytesWritten * 100.0f / contentLength()));
      }
    }


    /**
     * Called from inside CountingSink.write, so it runs on whatever thread is writing the request
     * body.
     */
    public interface Listener {
      /**
       * 写入进度
       * @param progress 进度百分比
       */
      void onProgress(int progress);
    }
  }
