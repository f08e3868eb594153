/*
 * Callbacks posted on the global UI handler as an OkDownloadClient batch progresses.
 */
package com.ralvalia.groot.lib.component.download;

import com.ralvalia.groot.lib.common.error.Error;

public interface OnDownloadListener {
    void onStart();

    void onProgress(float progress);

    void onComplete();

    void onFailure(Error error);

    void onCancel();
}
