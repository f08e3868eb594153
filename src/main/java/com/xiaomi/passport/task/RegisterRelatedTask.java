/*
 * Runs a caller-supplied registration step off the UI thread behind a progress dialog, then turns
 * the integer code it returns into a callback or a user-visible error. Builder collects the step,
 * the optional handlers and the dialog message, and the constructor copies them into final fields.
 * onPreExecute shows the dialog and doInBackground runs the step. onPostExecute or onCancelled
 * then dismisses the dialog, and onPostExecute passes any non-null code on to handleOnPostExecute.
 * The dialog's dismiss listener cancels the task, which ties the task's life to the dialog.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;

public class RegisterRelatedTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Codes a RegisterRelatedRunnable returns; handleOnPostExecute maps each one either to a
     * handler or to a message string.
     */
    public static final int RESULT_OK = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_SIM_NOT_READY = 3;
    public static final int ERROR_INVALID_DEV_ID = 4;
    public static final int ERROR_VERIFY_CODE = 5;
    public static final int ERROR_PHONE_ERROR = 6;
    public static final int ERROR_NEED_CAPTCHA = 7;
    public static final int ERROR_TOKEN_EXPIRED = 8;
    public static final int ERROR_SEND_CODE_EXCEED_LIMIT = 9;
    public static final int ERROR_EMAIL_REGISTERED_BEFORE = 10;
    public static final int ERROR_ACCESS_DENIED = 11;
    public static final int ERROR_UNKNOWN = 12;

    /**
     * Does the blocking work on the background thread and returns one of the codes above.
     */
    public interface RegisterRelatedRunnable {
        int run();
    }

    /**
     * Receives the already localized error message in place of the built-in error dialog.
     */
    public interface RegisterFailedRunnable {
        void run(String error);
    }

    public static class Builder {
        private Activity mActivity;
        private RegisterRelatedRunnable mRegRelatedRunnable;
        private Runnable mRegSuccessRunnable;
        private Runnable mNeedCaptchaRunnable;
        private RegisterFailedRunnable mRegisterFailedRunnable;
        private Runnable mEmailRegisteredBeforeRunnable;

        private String mProgressDialogMessage;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRegRelatedRunnable(RegisterRelatedRunnable runnable) {
            mRegRelatedRunnable = runnable;
            return this;
        }

        public Builder setProgressDialogMessage(String msg) {
            mProgressDialogMessage = msg;
            return this;
        }

        public Builder setRegSuccessRunnable(Runnable runnable) {
            mRegSuccessRunnable = runnable;
            return this;
        }

        public Builder setNeedCaptchaRunnable(Runnable runnable) {
            mNeedCaptchaRunnable = runnable;
            return this;
        }

        public Builder setRegisterFailedRunnable(RegisterFailedRunnable runnable) {
            mRegisterFailedRunnable = runnable;
            return this;
        }

        public Builder setEmailRegisteredBeforeRunnable(Runnable runnable) {
            mEmailRegisteredBeforeRunnable = runnable;
            return this;
        }

        public RegisterRelatedTask build() {
            return new RegisterRelatedTask(this);
        }
    }

    public final Activity mActivity;
    private final RegisterRelatedRunnable mRegRelatedRunnable;
    private final Runnable mRegSuccessRunnable;
    private final Runnable mNeedCaptchaRunnable;
    private final RegisterFailedRunnable mRegisterFailedRunnable;
    private final Runnable mEmailRegisteredBeforeRunnable;
    private final String mProgressDialogMessage;

    private SimpleDialogFragment mProgressDialog;

    /**
     * Reads the builder's fields once, so later changes to the builder do not affect this task.
     */
    public RegisterRelatedTask(Builder builder) {
        mActivity = builder.mActivity;

        mProgressDialogMessage = builder.mProgressDialogMessage;
        mRegRelatedRunnable = builder.mRegRelatedRunnable;
        mRegSuccessRunnable = builder.mRegSuccessRunnable;
        mNeedCaptchaRunnable = builder.mNeedCaptchaRunnable;
        mRegisterFailedRunnable = builder.mRegisterFailedRunnable;
        mEmailRegisteredBeforeRunnable = builder.mEmailRegisteredBeforeRunnable;
    }

    /**
     * Called from both onCancelled and onPostExecute. It skips the dismiss when no dialog was
     * created or when the dialog's activity is gone or finishing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null
                && mProgressDialog.getActivity() != null
                && !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Integer doInBackground(Void... params) {
        // With no step set, the result is null, and onPostExecute then only dismisses the dialog
        // without calling any handler.
        if (mRegRelatedRunnable == null) {
            return null;
        } else {
            return mRegRelatedRunnable.run();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(TextUtils.isEmpty(mProgressDialogMessage) ? mActivity
                        .getString(R.string.passport_checking_account) : mProgressDialogMessage)
                .create();
        // Any dismissal of the dialog cancels the task with interruption. If the work has not
        // finished yet, AsyncTask then delivers onCancelled instead of onPostExecute.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel(true);
            }
        });
        mProgressDialog.showAllowingStateLoss(mActivity.getFragmentManager(), "RegRelatedProgress");
    }

    @Override
    public void onCancelled(Integer integer) {
        super.onCancelled(integer);

        dismissProgressDialog();
    }

    @Override
    public void onPostExecute(Integer regResult) {
        super.onPostExecute(regResult);

        dismissProgressDialog();

        if (regResult != null) {
            RegisterRelatedTask.this.handleOnPostExecute(mActivity, regResult);
        }
    }

    public void handleOnPostExecute(Activity activity, int result) {
        // Nothing is reported once the activity is gone or finishing, so no handler runs in that
        // case.
        if (activity == null || activity.isFinishing()) {
            return;
        }


        String msg = null;
        switch (result) {
            // Success returns early and skips the failure reporting at the end.
            case RESULT_OK:
                if (mRegSuccessRunnable != null) {
                    mRegSuccessRunnable.run();
                }
                return;
            case ERROR_NETWORK:
                msg = activity.getString(R.string.passport_error_network);
                break;
            case ERROR_NEED_CAPTCHA:
                if (mNeedCaptchaRunnable != null) {
                    mNeedCaptchaRunnable.run();
                    return;
                }
                // without a captcha handler this is reported as a network error
                msg = activity.getString(R.string.passport_error_network);
                break;
            case ERROR_INVALID_DEV_ID:
                msg = activity.getString(R.string.passport_error_invalid_dev_id);
                break;
            case ERROR_SERVER:
                msg = activity.getString(R.string.passport_error_server);
                break;
            case ERROR_PHONE_ERROR:
                msg = activity.getString(R.string.passport_error_phone_error);
                break;
            case ERROR_VERIFY_CODE:
                msg = activity.getString(R.string.passport_wrong_vcode);
                break;
            case ERROR_SEND_CODE_EXCEED_LIMIT:
                msg = activity.getString(R.string.passport_send_too_many_code);
                break;
            // As in the captcha case, a set handler replaces the message; without one, the
            // duplicate-email message is reported.
            case ERROR_EMAIL_REGISTERED_BEFORE:
                if (mEmailRegisteredBeforeRunnable != null) {
                    mEmailRegisteredBeforeRunnable.run();
                    return;
                }
                msg = activity.getString(R.string.passport_error_dup_email);
                break;
            case ERROR_SIM_NOT_READY:
                msg = activity.getString(R.string.passport_error_sim_not_ready);
                break;
            case ERROR_ACCESS_DENIED:
                msg = activity.getString(R.string.passport_access_denied);
                break;
            // Also reached by ERROR_TOKEN_EXPIRED, which has no case of its own. For example, a
            // result of 8 ends here with the unknown-error message, as does any value outside 0 to
            // 12.
            case ERROR_UNKNOWN:
            default:
                msg = activity.getString(R.string.passport_error_unknown);
                break;
        }

        // A failure handler takes precedence over the built-in error dialog, and the two are never
        // both used.
        if (mRegisterFailedRunnable != null) {
            mRegisterFailedRunnable.run(msg);
        } else {
            showErrorDialog(activity, msg);
        }
    }

    public void showErrorDialog(Activity activity, String msg) {
        // Shows nothing when either argument is null.
        if (activity != null && msg != null) {
            final SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(
                    1
            ).setTitle(activity.getString(R.string.passport_reg_failed))
                    .setMessage(msg)
                    .create();
            // The single button uses the platform cancel label and has no listener of its own.
            dialog.setPositiveButton(android.R.string.cancel, null);
            dialog.showAllowingStateLoss(activity.getFragmentManager(), "register_fail_dialog");
        }
    }

}
