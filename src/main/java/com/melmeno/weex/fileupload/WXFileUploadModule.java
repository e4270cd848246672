/*
 * Exposes file upload to Weex JavaScript. uploadFile turns the JS options map into UploadParams.
 * Service callbacks become result maps for the JS callbacks, and the job id returned to JS can be
 * passed to cancel. One DefaultUploadService, created on first use, serves the module so cancel
 * reaches jobs started by earlier calls.
 */
package com.melmeno.weex.fileupload;

import android.text.TextUtils;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WXFileUploadModule extends WXSDKEngine.DestroyableModule {

  private IUploadService mUploadService;

  /**
   * Runs off the UI thread. A null options map returns null without invoking any callback; other
   * invalid input is reported through failedCallback with code -1.
   */
  @JSMethod(uiThread = false)
  public String uploadFile(Map<String, Object> uploadData, final JSCallback successCallback, final JSCallback failedCallback, final JSCallback progressCallback) {
    if (uploadData == null) {
      return null;
    }

    if (mUploadService == null) {
      mUploadService = new DefaultUploadService();
    }

    IUploadService.UploadParams params = resolveFrom(uploadData);

    return mUploadService.upload(params, new IUploadService.UploadResultCallback() {
      @Override
      public void onUploadSuccess(int statusCode, String data) {
        if (successCallback != null) {
          Map<String, Object> value = new HashMap<>(4);
          value.put("result", "success");
          // An empty or null payload is sent as the string "null" so the "data" key always holds a
          // string.
          value.put("data", TextUtils.isEmpty(data) ? "null" : data);
          value.put("statusCode", statusCode);
          successCallback.invoke(value);
        }
      }

      @Override
      public void onUploadFailed(int statusCode, String error) {
        if (failedCallback != null) {
          Map<String, Object> value = new HashMap<>(4);
          value.put("result", "failed");
          value.put("data", TextUtils.isEmpty(error) ? "null" : error);
          value.put("statusCode", statusCode);
          failedCallback.invoke(value);
        }
      }
    }, progressCallback != null ? new IUploadService.UploadProgressCallback() {
      @Override
      public void onProgress(long totalBytesSent, long totalBytesExpectedToSend, double progress) {
        Map<String, Object> value = new HashMap<String, Object>(4);
        value.put("progress", progress);
        value.put("totalBytesSent", totalBytesSent);
        value.put("totalBytesExpectedToSend", totalBytesExpectedToSend);
        // Progress fires many times per job, so the JS callback must stay alive; the success and
        // failure callbacks use invoke because each fires at most once.
        progressCallback.invokeAndKeepAlive(value);
      }
    } : null);
  }

  @JSMethod(uiThread = false)
  public void cancel(String jobId) {
    // Does nothing before the first upload or for an empty id.
    if (mUploadService != null && !TextUtils.isEmpty(jobId)) {
      mUploadService.cancel(jobId);
    }
  }


  @Override
  public void destroy() {
    // After this, cancel does nothing until the next uploadFile creates a new service, whose job
    // map does not hold ids issued before.
    mUploadService = null;
  }

  /**
   * Keeps only entries whose key and value are both Strings, so a header such as {"x-id": 5} is
   * dropped. headers or formData stays null when its key is missing or is not a Map.
   */
  private IUploadService.UploadParams  resolveFrom(Map<String, Object> uploadData) {
    String url, filePath, name, mime;
    url = WXUtils.getString(uploadData.get("url"), null);
    filePath = WXUtils.getString(uploadData.get("filePath"), null);
    name = WXUtils.getString(uploadData.get("name"), null);
    mime = WXUtils.getString(uploadData.get("mime"), null);

    Map<String, String> headers = null;
    Object headerMap = uploadData.get("header");
    if (headerMap != null && headerMap instanceof Map) {
      headers = new HashMap<>();

      Set<Map.Entry<?, ?>> entries = ((Map) headerMap).entrySet();
      for (Map.Entry<?, ?> entry : entries) {
        if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
          headers.put((String)entry.getKey(), (String)entry.getValue());
        }
      }
    }

    Map<String, String> formData = null;
    Object data = uploadData.get("formData");
    if (data != null && data instanceof Map) {
      formData = new HashMap<>();

      Set<Map.Entry<?, ?>> entries = ((Map) data).entrySet();
      for (Map.Entry<?, ?> entry : entries) {
        if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
          formData.put((String)entry.getKey(), (String)entry.getValue());
        }
      }
    }

    return IUploadService.UploadParams.create(url, filePath, name, mime, headers, formData);
  }
}
