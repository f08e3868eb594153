/*
 * Produces a password by asking XMPassport for a server-generated one and putting four locally
 * drawn alphanumeric characters in front of it, with the network call kept off the UI thread.
 * onPreExecute shows a non-cancelable progress dialog. doInBackground builds the password, or
 * returns null when the server call throws one of the four caught exceptions. onPostExecute
 * dismisses the dialog and hands the result to the callback. The constructor is private, so
 * instances come only from Builder.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// use local generated pwd + server generated pwd
public class AutoGeneratePwdTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "AutoGeneratePwdTask";

    private static final String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String numeric = "0123456789";

    private static final int LENGTH_LOCAL_GENERATE_PASSWORD = 4;

    /**
     * Despite its name, the pattern matches strings made only of ASCII letters, one or more;
     * isAlphaOnly depends on exactly that meaning.
     */
    private static final String PATTERN_CONTAIN_DIGITAL = "^[A-Za-z]+$";

    public enum PwdMode {
        ALPHANUMERIC,
        NUMERIC,
        ALPHA;

        /**
         * Matching ignores case, so "numeric" gives NUMERIC. Any name that matches no constant
         * gives ALPHANUMERIC, and so does null, whose toUpperCase call throws inside the try and
         * is swallowed by the Throwable handler.
         */
        public static PwdMode getByName(String name) {
            try {
                return PwdMode.valueOf(name.toUpperCase());
            } catch (Throwable th) {

            }

            return PwdMode.ALPHANUMERIC;
        }
    }

    /**
     * Receives the final password, or null when generation failed.
     */
    public interface GenerateSuccessRunnable {
        void run(String encryptPwd);
    }

    private SimpleDialogFragment mProgressDialogFragment;
    private final Activity mActivity;
    private final GenerateSuccessRunnable mGenerateSuccessRunnable;

    private AutoGeneratePwdTask(Activity activity, GenerateSuccessRunnable runnable) {
        mActivity = activity;
        mGenerateSuccessRunnable = runnable;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String serverPwd = XMPassport.generateRandomPasswordFromServer();

            String prefix = generateRandomPwd(LENGTH_LOCAL_GENERATE_PASSWORD, PwdMode.ALPHANUMERIC.name());
            StringBuffer sb = new StringBuffer(prefix);
            sb.append(serverPwd);
            String finalPassword = sb.toString();

            // Rejects results made only of digits or only of letters. Only the prefix is redrawn,
            // because serverPwd stays fixed. If the server part is all letters, say "abcdefgh", a
            // prefix such as "Qwer" is rejected and redrawn until it holds a digit. A server part
            // that already mixes letters and digits passes on the first try.
            while (TextUtils.isDigitsOnly(finalPassword) || isAlphaOnly(finalPassword)) {
                prefix = generateRandomPwd(LENGTH_LOCAL_GENERATE_PASSWORD, PwdMode.ALPHANUMERIC.name());
                sb = new StringBuffer(prefix);
                sb.append(serverPwd);
                finalPassword = sb.toString();
            }

            return finalPassword;
        } catch (AccessDeniedException e) {
            Log.e(TAG, "access denied", e);
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "auth error", e);
        } catch (IOException e) {
            Log.e(TAG, "network error", e);
        } catch (InvalidResponseException e) {
            Log.e(TAG, "invalid response", e);
        }

        return null;
    }

    /**
     * Null or empty input counts as not alpha-only.
     */
    public boolean isAlphaOnly(String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }

        return param.matches(PATTERN_CONTAIN_DIGITAL);
    }


    @Override
    public void onPreExecute() {
        mProgressDialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(mActivity.getString(R.string.passport_pwd_generating))
                .create();
        mProgressDialogFragment.setCancelable(false);
        mProgressDialogFragment.show(mActivity.getFragmentManager(), "auto generating pwd");
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        // The dialog is dismissed only while its hosting activity is alive.
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the activity
        // has saved its state.
        if (mProgressDialogFragment != null && mProgressDialogFragment.getActivity() != null
                && !mProgressDialogFragment.getActivity().isFinishing()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }

        if (mActivity != null && !mActivity.isFinishing()) {

            if (result == null) {
                Toast.makeText(mActivity, R.string.passport_pwd_generate_failure, Toast.LENGTH_LONG).show();
            }

            // Runs even when result is null, right after the failure toast, so the callback must
            // handle null.
            if (mGenerateSuccessRunnable != null) {
                mGenerateSuccessRunnable.run(result);
            }

        }
    }

    public static class Builder {
        private Activity mActivity;
        private GenerateSuccessRunnable mGenerateSuccessRunnable;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setGenerateSuccessRunnable(GenerateSuccessRunnable generateSuccessRunnable) {
            mGenerateSuccessRunnable = generateSuccessRunnable;
            return this;
        }

        public AutoGeneratePwdTask build() {
            return new AutoGeneratePwdTask(mActivity, mGenerateSuccessRunnable);
        }
    }

    /**
     * Draws length characters independently from the chosen alphabet, with repeats allowed. For
     * ALPHANUMERIC the base is 10 digits plus 52 letters, 62 in all, so each of the four prefix
     * characters is one of 62 equally likely picks.
     */
    private String generateRandomPwd(int length, String modeString) {
        if (length <= 0) {
            throw new IllegalArgumentException("input len error");
        }

        if (TextUtils.isEmpty(modeString)) {
            modeString = PwdMode.ALPHANUMERIC.name();
        }

        PwdMode mode = PwdMode.getByName(modeString);

        String pwdBase = numeric + alpha;
        switch (mode) {
            case NUMERIC:
                pwdBase = numeric;
                break;
            case ALPHA:
                pwdBase = alpha;
                break;
            default:
                break;
        }

        List<Character> shuffleList = new ArrayList<Character>();
        for (char c : pwdBase.toCharArray()) {
            shuffleList.add(c);
        }

        Collections.shuffle(shuffleList, new SecureRandom());
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The index range equals the list size, so every shuffled position can be picked.
            sb.append(shuffleList.get(random.nextInt(pwdBase.length())));
        }

        return sb.toString();
    }
}
