/*
 * Defines the upload contract: a job started from UploadParams reports its result and optional
 * progress through callbacks, and the returned job id is what cancel takes.
 */
package com.melmeno.weex.fileupload;

import java.util.Map;

public interface IUploadService {

    /**
     * Upload a file to specified url in background.
     * @return jobId to cancel job
     */
    String upload(UploadParams uploadParams, UploadResultCallback resultCallback,
                  UploadProgressCallback uploadProgressCallback);


    /**
     * Cancel a background upload job.
     */
    void cancel(String uploadId);

    /**
     * In DefaultUploadService the status code is -1 for invalid input or a failure while building
     * the request, -2 for transport failure, and the HTTP code otherwise.
     */
    interface UploadResultCallback {

        void onUploadSuccess(int statusCode, String data);

        void onUploadFailed(int statusCode, String error);
    }

    /**
     * In DefaultUploadService, progress is the sent fraction, from 0 to 1.
     */
    interface UploadProgressCallback {
        /**
         * @param progress current progress
         */
        void onProgress(long totalBytesSent, long totalBytesExpectedToSend, double progress);
    }

    /**
     * Plain holder with no checks; DefaultUploadService requires serverUrl, uploadFilePath and
     * name, uses name as the file's form field name, and falls back to text/plain when mimeType is
     * empty.
     */
    class UploadParams {
        public String serverUrl;
        public String uploadFilePath;
        public String name;
        public String mimeType;
        public Map<String, String> httpHeaders;
        public Map<String, String> extendsFormDataMap;

        public static UploadParams create(String url, String filePath, String fileName,
                                          String mime, Map<String, String> headers, Map<String, String> formData) {
            UploadParams params = new UploadParams();
            params.serverUrl = url;
            params.uploadFilePath = filePath;
            params.name = fileName;
            params.mimeType = mime;
            params.httpHeaders = headers;
            params.extendsFormDataMap = formData;
            return params;
        }
    }
}
