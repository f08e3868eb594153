/*
 * Uploads one local file to an Alibaba Cloud OSS bucket with temporary STS credentials. Callers
 * fill the endpoint, file path, bucket, object key and credentials through chained setters, then
 * call startUpload or upload. That call reads the fields at that moment, builds a fresh OSS client
 * and sends the put asynchronously. Progress, success and failure come back through
 * OnUploadListener, and each of these calls is skipped when the listener is null.
 */
package com.ralvalia.groot.lib.component.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralvalia.groot.lib.log.Logger;

public class Aliyun {

    public String endpoint;
    public String filePath;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public Context context;
    public String objectKey;
    public String bucketName;

    public Aliyun(Context context) {
        this.context = context;
    }

    public Aliyun setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public Aliyun setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public Aliyun setBucketAndObject(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        return this;
    }

    public Aliyun setCredentials(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        return this;
    }

    /**
     * Same as upload, but returns this so it can end a setter chain.
     */
    public Aliyun startUpload(OnUploadListener listener) {
        upload(listener);
        return this;
    }

    /**
     * Returns before the transfer finishes, so results arrive only through the listener. Each call
     * builds a new client from the current field values, so changing a setter afterwards does not
     * touch an upload already started.
     */
    public final void upload(final OnUploadListener uploadListener) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // connection time out, 15 seconds.
        conf.setSocketTimeout(15 * 1000); // socket timeout, 15 seconds.
        conf.setMaxConcurrentRequest(5); // Maximum number of concurrent requests.
        conf.setMaxErrorRetry(2); // Number of failed retries.

        OSS oss = new OSSClient(context, endpoint, credentialProvider, conf);

        // Construct an uploaded object request .
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (uploadListener != null)
                    uploadListener.onProgress(currentSize, totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Reports only the last path segment of the object key, so dir/sub/a.png gives
                // a.png. A key with no slash is passed whole, because lastIndexOf returns -1 and
                // the substring starts at 0.
                if (uploadListener != null)
                    uploadListener.onSuccess(request.getObjectKey().substring(request.getObjectKey().lastIndexOf("/") + 1));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The listener only ever receives the fixed text upload fail. Client errors go to
                // the stack trace and service error details go to the error log.
                if (uploadListener != null)
                    uploadListener.onFailure("upload fail");
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.logError("ErrorCode", serviceException.getErrorCode());
                    Logger.logError("RequestId", serviceException.getRequestId());
                    Logger.logError("HostId", serviceException.getHostId());
                    Logger.logError("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    public interface OnUploadListener {
        void onFailure(String msg);

        void onProgress(long currentSize, long totalSize);

        void onSuccess(String fileName);
    }
}
