/*
 * Uploads one local file as a multipart form POST with OkHttp and reports the outcome and progress
 * through callbacks. upload checks the parameters and the file, and doUploadInternal builds the
 * request and enqueues it. It returns a random job id at once, and the HTTP result arrives later
 * on OkHttp's callback thread. The id-to-Call map is shared by upload, cancel and the async
 * callbacks: an entry lives from enqueue until its callback finishes or cancel removes it.
 * ProgressSupportRequestBody streams the file in chunks and reports throttled progress.
 */
package com.melmeno.weex.fileupload;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class DefaultUploadService implements IUploadService {

  private static final String TAG = "DefaultUploadService";

  /**
   * Synchronized because entries are added on the caller's thread and removed from OkHttp callback
   * threads and from cancel. Insertion order has no effect on any lookup.
   */
  private final Map<String, Call> mUploadJobHolders = Collections.synchronizedMap(new LinkedHashMap<String, Call>(8));

  private OkHttpClient mHttpClient;

  /**
   * Returns the job id, or null after reporting the failure with code -1 synchronously on the
   * caller's thread; -2 and HTTP codes arrive later.
   */
  @Override public String upload(UploadParams params, final UploadResultCallback resultCallback, final UploadProgressCallback uploadProgressCallback) {
    String url = params.serverUrl;
    String filePath = params.uploadFilePath;
    String mimeType = params.mimeType;
    String fileName = params.name;
    Map<String, String> headers = params.httpHeaders;
    Map<String, String> formData = params.extendsFormDataMap;

    // The name is required because it becomes the form field name of the file part.
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
      if (resultCallback != null) {
        resultCallback.onUploadFailed(-1, "params invalid");
      }
      return null;
    }

    Uri fileUri = Uri.parse(filePath);
    if (fileUri == null || !fileUri.isHierarchical()) {
      if (resultCallback != null) {
        resultCallback.onUploadFailed(-1, "file path invalid");
      }
      return null;
    }

    File file = new File(fileUri.getPath());
    if (!file.exists()) {
      if (resultCallback != null) {
        resultCallback.onUploadFailed(-1, "file not exists");
      }
      return null;
    }

    try {
      return doUploadInternal(url, file, fileName, mimeType, headers, formData, resultCallback, uploadProgressCallback);
    } catch (Throwable t) {
      if (resultCallback != null) {
        resultCallback.onUploadFailed(-1, "upload failed: " + t.getMessage());
      }
      return null;
    }
  }

  private String doUploadInternal(String url, File file, String fileName, String mimeType,
                                  Map<String, String> headers, Map<String, String> formData,
                                  final UploadResultCallback resultCallback,
                                  final UploadProgressCallback uploadProgressCallback) {
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

    if (TextUtils.isEmpty(mimeType)) {
      mimeType = "text/plain";
    }
    // the file part uses the given name as its form field name
    builder.addFormDataPart(fileName, file.getName(), createCustomRequestBody(MediaType.parse(mimeType), file, uploadProgressCallback));
    if (formData != null && !formData.isEmpty()) {
      Set<Map.Entry<String, String>> entries = formData.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        builder.addFormDataPart(entry.getKey(), entry.getValue());
      }
    }

    RequestBody requestBody = builder.build();
    Request.Builder reqBuilder = new Request.Builder().url(url);

    if (headers != null && !headers.isEmpty()) {
      Set<Map.Entry<String, String>> entrySet = headers.entrySet();
      for (Map.Entry<String, String> entry : entrySet) {
        reqBuilder.addHeader(entry.getKey(), entry.getValue());
      }
    }

    reqBuilder.post(requestBody);


    // Created on first use and reused, so later uploads share one connection pool.
    if (mHttpClient == null) {
      mHttpClient = new OkHttpClient();
    }

    // The random id is the only handle the caller gets for cancel; it is stored before enqueue so
    // a fast callback cannot remove it before it exists.
    final String tag = UUID.randomUUID().toString();
    final Call call = mHttpClient.newCall(reqBuilder.build());
    mUploadJobHolders.put(tag, call);

    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
        try {
          if (resultCallback != null) {
            // Code -2 separates transport failures, such as no connection or a cancelled call,
            // from HTTP error codes; the message is prefixed with the request URL.
            resultCallback.onUploadFailed(-2, call.request().url().toString()+" | "+e.getMessage());
          }
        } finally {
          mUploadJobHolders.remove(tag);
        }
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        try {
          if (resultCallback != null) {
            if (response.isSuccessful()) {
              // string() reads the whole response body into memory; a null body is passed on as
              // null data.
              resultCallback.onUploadSuccess(response.code(), response.body() != null ? response.body().string() : null);
            } else {
              resultCallback.onUploadFailed(response.code(), "upload failed");
            }
          }
        } finally {
          // Closing in finally releases the connection even if a callback throws.
          response.close();
          mUploadJobHolders.remove(tag);
        }
      }
    });

    return tag;
  }

  private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final UploadProgressCallback callback) {
    return ProgressSupportRequestBody.create(contentType, file, callback);
  }

  @Override public void cancel(String uploadId) {
    Call call = mUploadJobHolders.remove(uploadId);
    if (call != null) {
      call.cancel();
    }
  }

  /**
   * Streams the file from disk instead of loading it into memory, and reports progress as bytes
   * are written to the sink.
   */
  static class ProgressSupportRequestBody extends RequestBody {

    private final static double DEFAULT_SAMPLE_RATE = 0.1d;
    /**
     * Last progress value reported by the sampled branch; it starts at 0.
     */
    private double mLastProgress;
    private File                    mFile;
    private MediaType               mMediaType;
    private UploadProgressCallback  mProgressCallback;

    static ProgressSupportRequestBody create(MediaType mediaType, File file, UploadProgressCallback progressCallback) {
      return new ProgressSupportRequestBody(mediaType, file, progressCallback);
    }

    private ProgressSupportRequestBody(MediaType mediaType, File file) {
      mMediaType = mediaType;
      mFile = file;
    }

    private ProgressSupportRequestBody(MediaType mediaType, File file, UploadProgressCallback progressCallback) {
      this(mediaType, file);
      mProgressCallback = progressCallback;
    }

    @Override public MediaType contentType() {
      return mMediaType;
    }

    @Override public long contentLength() {
      return mFile.length();
    }

    @Override public void writeTo(BufferedSink sink) throws IOException {
      Source source = null;
      try {
        source = Okio.source(mFile);
        Buffer buf = new Buffer();
        long contentLen = contentLength(), remaining = contentLength();
        // Each pass reads up to 2048 bytes. For a 10000-byte file the first pass leaves 7952
        // remaining, so progress is 1 - 7952/10000 = 0.2048.
        for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
          sink.write(buf, readCount);
          remaining -= readCount;
          // report progress
          if (mProgressCallback != null && contentLen > 0) {
            double progress = 1.0 - (double) remaining / contentLen;
            callbackWithDefaultSampling(contentLen - remaining, contentLen, progress);
          }
        }
      } catch (final Exception e) {
        Log.d(TAG, "write content failed." , e);
        // Rethrown after logging so OkHttp fails the call and onFailure reports it.
        throw e;

      } finally {
        Util.closeQuietly(source);
      }
    }

    /**
     * Reports 0 and 1 every time, and in between only once progress has moved at least 0.1 since
     * the last report. For a 100000-byte file read in 2048-byte passes, each pass adds about 0.02,
     * so about every fifth pass is reported, and the last pass gives exactly 1.0.
     */
    private void callbackWithDefaultSampling(long totalBytesSent, long totalBytesExpectedToSend,
                                             double progress) {
      if (progress == 0d || progress == 1d) {
        mProgressCallback.onProgress(totalBytesSent, totalBytesExpectedToSend, progress);
      } else {
        if (Math.abs(progress - mLastProgress) >= DEFAULT_SAMPLE_RATE) {
          mProgressCallback.onProgress(totalBytesSent, totalBytesExpectedToSend, progress);

          mLastProgress = progress;
        }
      }
    }
  }
}
