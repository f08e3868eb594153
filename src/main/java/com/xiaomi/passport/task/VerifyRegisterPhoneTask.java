/*
 * Checks in the background whether a phone number can be registered, then sends the user to the
 * screen that fits the answer. The Builder gathers the phone number, ticket, activated-SIM values,
 * region and optional callbacks, and the private constructor copies them into the task.
 * doInBackground sends them to XMPassport.checkRegisterPhone, keeps the reply in mRegUserInfo,
 * turns each caught exception into an integer result code and records a failure reason.
 * onPostExecute handles the success and restricted codes itself and passes every other code to the
 * base class. On success it reads the status in mRegUserInfo, so it depends on the value
 * doInBackground stored, and it either runs the matching callback or replaces the current
 * fragment.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.CheckRegPhoneParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.ui.RegisteredNotRecycledPhoneLoginFragment;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.v2.ui.ProbablyRecyclePhoneFragment;

import java.io.IOException;

/**
 * Task to check register status of a phone number.
 */
public class VerifyRegisterPhoneTask extends RegisterRelatedTask {

    private static final String TAG = "VerifyRegisterPhoneTask";

    /**
     * Result code for UserRestrictedException. It differs from the other codes doInBackground
     * returns (0, 1, 2, 5, 6 and 12), so onPostExecute can show the restricted dialog itself
     * instead of handing the code to the base class.
     */
    private static final int ERROR_RESTRICTED = 101;

    /**
     * The constructor takes the four values that stay final. Every setter is optional and returns
     * this for chaining. Any value left unset stays null, and a null callback makes the task fall
     * back to its default fragment for that status.
     */
    public static class Builder {

        private final Activity mActivity;
        private final boolean mIsUpLinkReg;
        private final boolean mOnSetupGuide;
        private final String mPackageName;

        /**
         * Attached to the positive button of the restricted-registration dialog; it may be null if
         * the caller never sets it.
         */
        private DialogInterface.OnClickListener mOnChangePhoneRegClickListener;
        private BaseFragment.OnLoginInterface mOnLoginInterface;

        /**
         * One callback per registration status. A non-null callback replaces the default fragment
         * navigation for that status and receives the RegisterUserInfo from the check.
         */
        private onVerifySuccessRunnable mPossiblyRecycledPhoneRunnable;
        private onVerifySuccessRunnable mNotRegisteredPhoneRunnable;
        private onVerifySuccessRunnable mRegisteredNotRecycledPhoneRunnable;

        /**
         * mHashedSimId, mVKey2 and mVKey2Nonce are sent together through activatedPhone(...) in
         * the check request.
         */
        private String mHashedSimId;
        private String mRegion;
        private String mRegPhoneNum;
        private String mTicket;
        private String mVKey2;
        private String mVKey2Nonce;

        public Builder(Activity activity, boolean isUpLinkReg, boolean onSetupGuide,
                       String packageName) {
            mActivity = activity;
            mIsUpLinkReg = isUpLinkReg;
            mOnSetupGuide = onSetupGuide;
            mPackageName = packageName;
        }

        /**
         * The task copies each field at construction, so setter calls made on this builder after
         * build() do not reach the task already built.
         */
        public VerifyRegisterPhoneTask build() {
            return new VerifyRegisterPhoneTask(this);
        }

        public Builder setHashedSimId(String hashedSimId) {
            mHashedSimId = hashedSimId;
            return this;
        }

        public Builder setNotRegisteredPhoneRunnable(onVerifySuccessRunnable notRegisteredPhoneRunnable) {
            mNotRegisteredPhoneRunnable = notRegisteredPhoneRunnable;
            return this;
        }

        public Builder setOnClickChangePhoneListenerIfPhoneRestricted(DialogInterface.OnClickListener listener) {
            mOnChangePhoneRegClickListener = listener;
            return this;
        }

        public Builder setOnLoginInterface(BaseFragment.OnLoginInterface listener) {
            mOnLoginInterface = listener;
            return this;
        }

        public Builder setPhoneTicket(String ticket) {
            mTicket = ticket;
            return this;
        }

        public Builder setPossiblyRecycledPhoneRunnable(onVerifySuccessRunnable possiblyRecycledPhoneRunnable) {
            mPossiblyRecycledPhoneRunnable = possiblyRecycledPhoneRunnable;
            return this;
        }

        public Builder setRegPhoneNum(String regPhoneNum) {
            mRegPhoneNum = regPhoneNum;
            return this;
        }

        public Builder setRegion(String region) {
            mRegion = region;
            return this;
        }

        public Builder setRegisteredNotRecycledPhoneRunnable(onVerifySuccessRunnable registeredNotRecycledPhoneRunnable) {
            mRegisteredNotRecycledPhoneRunnable = registeredNotRecycledPhoneRunnable;
            return this;
        }

        public Builder setVKey2(String vKey2) {
            mVKey2 = vKey2;
            return this;
        }

        public Builder setVKey2Nonce(String vKey2Nonce) {
            mVKey2Nonce = vKey2Nonce;
            return this;
        }
    }

    private onVerifySuccessRunnable mNotRegisteredPhoneRunnable;
    private final String mHashedSimId;
    private final String mVKey2;
    private final String mVKey2Nonce;
    private final String mRegPhoneNum;
    private final String mTicket;

    private final String mCallerPackageName;
    private final boolean mIsUpLinkReg;
    private final boolean mOnSetupGuide;

    private final DialogInterface.OnClickListener mOnChangePhoneRegClickListener;

    private final BaseFragment.OnLoginInterface mOnLoginInterface;
    private final String mRegion;
    private onVerifySuccessRunnable mPossiblyRecycledPhoneRunnable;
    private onVerifySuccessRunnable mRegisteredNotRecycledPhoneRunnable;
    /**
     * Assigned only when checkRegisterPhone returns in doInBackground, and null otherwise.
     * onPostExecute reads it only for result code 0, which is set after that assignment.
     */
    private RegisterUserInfo mRegUserInfo = null;

    private VerifyRegisterPhoneTask(Builder builder) {
        // The base task receives only the activity; the mActivity used throughout this class comes
        // from the base class.
        super(new RegisterRelatedTask.Builder(builder.mActivity));
        mRegPhoneNum = builder.mRegPhoneNum;
        mTicket = builder.mTicket;
        mHashedSimId = builder.mHashedSimId;
        mVKey2 = builder.mVKey2;
        mVKey2Nonce = builder.mVKey2Nonce;
        mIsUpLinkReg = builder.mIsUpLinkReg;
        mOnSetupGuide = builder.mOnSetupGuide;
        mCallerPackageName = builder.mPackageName;

        mOnChangePhoneRegClickListener = builder.mOnChangePhoneRegClickListener;
        mOnLoginInterface = builder.mOnLoginInterface;
        mRegion = builder.mRegion;

        mPossiblyRecycledPhoneRunnable = builder.mPossiblyRecycledPhoneRunnable;
        mNotRegisteredPhoneRunnable = builder.mNotRegisteredPhoneRunnable;
        mRegisteredNotRecycledPhoneRunnable = builder.mRegisteredNotRecycledPhoneRunnable;
    }

    @Override
    public Integer doInBackground(Void... voids) {
        // Default result code. It stays 12 when AccessDeniedException or
        // AuthenticationFailureException is caught, because those branches only log and set a stat
        // reason.
        int res = 12;
        String statReason = null;

        try {
            HashedDeviceIdUtil hashedDeviceIdUtil = new HashedDeviceIdUtil(mActivity.getApplicationContext());
            // One request carries the phone number with its ticket, the activated-SIM values, the
            // hashed device id, the region and the application.
            mRegUserInfo = XMPassport.checkRegisterPhone(new CheckRegPhoneParams.Builder()
                    .phoneTicket(mRegPhoneNum, mTicket)
                    .activatedPhone(mHashedSimId, mVKey2, mVKey2Nonce)
                    .deviceId(hashedDeviceIdUtil.getHashedDeviceIdNoThrow())
                    .region(mRegion)
                    .application(mActivity.getApplication()).build());

            // The avatar is downloaded only when the server returned an address for the account
            // tied to this number.
            if (mRegUserInfo.getAvartarAddress() != null) {
                AccountHelper.downloadAvatarImage(mActivity, mRegUserInfo.getUserId(), mRegUserInfo.getAvartarAddress());
            }

            res = 0;

            // Runs inside the try block, so the success statistic is recorded only when the check
            // and the avatar step finish without an exception.
            statSucceedToVerifyPhone();
        } catch (IOException e) {
            res = 1;
            Log.e(TAG, "VerifyCodeTask", e);
            statReason = "network_error";
        } catch (AccessDeniedException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statReason = "access_denied";
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            statReason = "authentication_failure";
        } catch (InvalidResponseException e) {
            res = 2;
            Log.e(TAG, "VerifyCodeTask", e);
            statReason = "server_error";
        } catch (InvalidPhoneOrTicketException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            // The same exception means different things depending on the input. With no ticket
            // (null or empty) the phone number itself was rejected and the code is 6. With a
            // ticket the verify code was wrong and the code is 5.
            if (TextUtils.isEmpty(mTicket)) {
                res = 6;
                statReason = "invalid_phone";
            } else {
                res = 5;
                statReason = "invalid_verify_code";
            }
        } catch (UserRestrictedException e) {
            Log.e(TAG, "VerifyCodeTask", e);
            res = ERROR_RESTRICTED;
            statReason = "restricted";
        }

        // statReason stays null on the success path, so a failure event is recorded only after one
        // of the caught exceptions.
        if (statReason != null) {
            PassportStatHelper.statVerifyPhoneFailureReasonCountEvent(statReason);
        }

        return res;
    }

    @Override
    public void onPostExecute(Integer retCode) {
        if (retCode == null) {
            super.onPostExecute(null);
            return;
        }

        // Both cases handled here first call super.onPostExecute(null) and then do their own work.
        // Any other code goes to the base class unchanged; for example, an IOException produces 1,
        // which reaches super.onPostExecute(1).
        switch (retCode) {
            case ERROR_RESTRICTED:
                super.onPostExecute(null);

                PassportStatHelper.statPhoneRegisterCountEvent(
                        "reg_restricted_phone",
                        mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);

                showRestrictedRegDialog();
                break;
            case 0:
                super.onPostExecute(null);

                // If the status matches none of the three branches, nothing is recorded and no
                // navigation happens.
                RegisterUserInfo.RegisterStatus status = mRegUserInfo.status;
                if (status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                    PassportStatHelper.statPhoneRegisterCountEvent(
                            "not_registered_phone",
                            mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);

                    // Records which registration path reached the password page. For example, with
                    // mIsUpLinkReg true the key is "upLink_visit_password_page", recorded right
                    // after "not_registered_phone".
                    String visitEventKey = mIsUpLinkReg
                            ? "upLink_visit_password_page"
                            : "downLink_visit_password_page";
                    PassportStatHelper.statPhoneRegisterCountEvent(visitEventKey, mIsUpLinkReg,
                            mOnSetupGuide, mCallerPackageName);

                    onNotRegisterPhone();
                } else if (status == RegisterUserInfo.RegisterStatus.STATUS_USED_POSSIBLY_RECYCLED) {
                    PassportStatHelper.statPhoneRegisterCountEvent(
                            "registered_possibly_recycled_phone",
                            mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);

                    onPossiblyRecycledPhone();
                } else if (status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
                    PassportStatHelper.statPhoneRegisterCountEvent(
                            "registered_not_recycled_phone",
                            mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);

                    onRegisteredNotRecycledPhone();
                }
                break;
            default:
                super.onPostExecute(retCode);
                break;
        }
    }

    /**
     * A caller-supplied callback takes precedence. Otherwise a register parameter is built from
     * the typed number and the ticket token returned by the check, and the screen moves to the
     * password-input fragment.
     */
    private void onNotRegisterPhone() {
        if (mNotRegisteredPhoneRunnable != null) {
            mNotRegisteredPhoneRunnable.run(mRegUserInfo);
        } else {
            PhoneTokenRegisterParams tokenRegisterParam = new PhoneTokenRegisterParams.Builder()
                    .phoneTicketToken(mRegPhoneNum, mRegUserInfo.ticketToken).build();
            // The extras of the launching intent are changed in place to carry the region under
            // "extra_build_region_info". The same bundle is then passed to the new fragment, and
            // each of the three default branches does this.
            Bundle extras = mActivity.getIntent().getExtras();
            //pass region info
            extras.putString("extra_build_region_info", mRegion);
            InputRegisterPasswordFragment
                    fragment = InputRegisterPasswordFragment.newInstance(mRegUserInfo.phone, tokenRegisterParam, extras,
                    mOnLoginInterface);
            SysHelper.replaceToFragment(mActivity, fragment, false);
        }
    }

    private void onPossiblyRecycledPhone() {
        if (mPossiblyRecycledPhoneRunnable != null) {
            mPossiblyRecycledPhoneRunnable.run(mRegUserInfo);
        } else {
            Bundle extras = mActivity.getIntent().getExtras();
            //pass region info
            extras.putString("extra_build_region_info", mRegion);
            // This fragment receives the whole check result together with the typed number and the
            // uplink flag.
            ProbablyRecyclePhoneFragment
                    fragment = ProbablyRecyclePhoneFragment.newInstance(mRegUserInfo, mRegPhoneNum, mIsUpLinkReg, extras,
                    mOnLoginInterface);
            SysHelper.replaceToFragment(mActivity, fragment, false);
        }
    }

    /**
     * Callback for a successful check; it receives the RegisterUserInfo stored by doInBackground.
     */
    public interface onVerifySuccessRunnable {
        void run(RegisterUserInfo regUserInfo);
    }

    /**
     * A caller-supplied callback takes precedence. Otherwise the screen moves to a login fragment
     * built from the typed number and the check result.
     */
    private void onRegisteredNotRecycledPhone() {
        if (mRegisteredNotRecycledPhoneRunnable != null) {
            mRegisteredNotRecycledPhoneRunnable.run(mRegUserInfo);
        } else {
            Bundle extras = mActivity.getIntent().getExtras();
            //pass region info
            extras.putString("extra_build_region_info", mRegion);
            RegisteredNotRecycledPhoneLoginFragment
                    fragment = RegisteredNotRecycledPhoneLoginFragment
                    .newInstance(mRegPhoneNum, mRegUserInfo, true, extras, mOnLoginInterface);
            SysHelper.replaceToFragment(mActivity, fragment, false);
        }
    }

    /**
     * The dialog cannot be cancelled, so its positive button, which runs
     * mOnChangePhoneRegClickListener, is the way out. It is shown with the tag "Register
     * restricted".
     */
    private void showRestrictedRegDialog() {
        SimpleDialogFragment fragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(mActivity.getString(R.string.passport_reg_failed))
                .setMessage(mActivity.getString(R.string.passport_register_restricted))
                .setCancelable(false)
                .create();
        fragment.setPositiveButton(R.string.passport_change_phone_number, mOnChangePhoneRegClickListener);
        fragment.show(mActivity.getFragmentManager(), "Register restricted");
    }

    /**
     * Called from doInBackground after a successful check. For example, with mIsUpLinkReg false it
     * records "down_verify_phone_success" along with the setup-guide flag and the caller package.
     */
    public void statSucceedToVerifyPhone() {
        String key = mIsUpLinkReg ? "up_verify_phone_success" :
                "down_verify_phone_success";
        PassportStatHelper.statPhoneRegisterCountEvent(key, mIsUpLinkReg,
                mOnSetupGuide, mCallerPackageName);
    }
}
