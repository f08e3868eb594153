/*
 * Fetches a captcha image and the string paired with it through XMPassport on a background thread,
 * then passes the Pair to the callback on the UI thread. An empty or unset URL skips the request,
 * and the callback receives null.
 */
package com.xiaomi.passport.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.accountsdk.account.XMPassport;

public class DownloadCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {
    public interface OnPostExecuteRunnable {
        void run(Pair<Bitmap, String> result);
    }

    private final String mCaptchaUrl;
    private final OnPostExecuteRunnable mOnPostExecuteRunnable;

    private DownloadCaptchaTask(String captchaUrl, OnPostExecuteRunnable onPostExecuteRunnable) {
        mCaptchaUrl = captchaUrl;
        mOnPostExecuteRunnable = onPostExecuteRunnable;
    }

    @Override
    public Pair<Bitmap, String> doInBackground(Void... params) {
        if (TextUtils.isEmpty(mCaptchaUrl)) return null;
        return XMPassport.getCaptchaImageAndIck(mCaptchaUrl);
    }

    @Override
    public void onPostExecute(Pair<Bitmap, String> result) {
        // Without a callback, the downloaded result is dropped.
        if (mOnPostExecuteRunnable != null) {
            mOnPostExecuteRunnable.run(result);
        }
    }

    public static class Builder {
        private String captchaUrl;
        private OnPostExecuteRunnable onPostExecuteRunnable;

        public Builder setCaptchaUrl(String captchaUrl) {
            this.captchaUrl = captchaUrl;
            return this;
        }

        /**
         * Prefixes the path with XMPassport.URLs.ACCOUNT_DOMAIN. This setter and setCaptchaUrl
         * write the same field, so whichever is called last decides the URL.
         */
        public Builder setCaptchaUrlPath(String captchaUrlPath) {
            this.captchaUrl = XMPassport.URLs.ACCOUNT_DOMAIN + captchaUrlPath;
            return this;
        }

        public Builder setOnPostExecuteRunnable(OnPostExecuteRunnable onPostExecuteRunnable) {
            this.onPostExecuteRunnable = onPostExecuteRunnable;
            return this;
        }

        public DownloadCaptchaTask build() {
            return new DownloadCaptchaTask(captchaUrl, onPostExecuteRunnable);
        }
    }
}
