/*
 * Phone-number-and-password login screen that also starts account registration. onCreateView and
 * onViewCreated bind the views and pick the country prefix from the last login or the current
 * region, and checkLoginParamsAndStartLogin validates phone, password and captcha before calling
 * loginByPassword behind the find-device check. The register button opens a dialog offering
 * per-SIM up-link activation, down-link phone registration or email registration. Up-link runs a
 * background task that activates the SIM and stores the phone number, hashed SIM id and vKey2 pair
 * in fields; its success callback then runs a verify task that moves to one of three follow-up
 * fragments. Every task started here is kept in a list and cancelled in onDestroy.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.CloudServiceFailureException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.task.RegisterRelatedTask;
import com.xiaomi.passport.task.VerifyRegisterPhoneTask;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketRegisterFragment;
import com.xiaomi.passport.v2.ui.ProbablyRecyclePhoneFragment;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Most view fields used here (mPhoneAccountNameView, mRegionIsoView, mCaptchaLayoutView and
 * others) and the login helpers belong to PasswordLoginBaseFragment; this class assigns the views
 * in onCreateView and adds the phone-specific registration paths.
 */
public class PhonePasswordLoginFragment extends PasswordLoginBaseFragment {
    private static final String TAG = "PhonePasswordLoginFragment";

    private TextView mRegPromptView;
    private TextView mRegSmsAlertView;
    private Button mRegButton;
    private TextView mLoginByOtherWaysView;
    private TextView mSkipLoginButton;

    /**
     * The four mActivate fields carry the up-link activation result across threads: the background
     * runnable in startActivateThenCreateAccount writes them, and the success runnable reads them
     * to call verifyPhoneStatus.
     */
    private String mActivateVKey2;
    private String mActivateVKey2Nonce;
    private String mActivatePhoneNum;
    private String mActivateHashedSimId;

    /**
     * Slot indices that hold an inserted SIM, rebuilt on every allowUplinkReg call; the slot
     * buttons in selectRegisterWays read entries 0 and 1 from it.
     */
    private int[] mSimIndices;

    /**
     * Country prefix data for the selected region, set by refreshViewStateByISO;
     * checkLoginParamsAndStartLogin checks the typed number against it.
     */
    private PhoneNumUtil.CountryPhoneNumData mCountryPhoneNumData;

    /**
     * Every activation and verify task started by this fragment, kept so onDestroy can cancel the
     * ones still running.
     */
    private final List<RegisterRelatedTask> mRegPhoneRelatedTasks = new ArrayList<>();

    /**
     * Null tasks are ignored, so the list never holds null entries from this method.
     */
    private void addRegisterPhoneRelatedTask(RegisterRelatedTask task) {
        if (task != null) {
            mRegPhoneRelatedTasks.add(task);
        }
    }

    // 判断是否要显示上行注册按钮
    private boolean allowUplinkReg() {
        // Side effect: this rebuilds mSimIndices on each call, so the dialog and updateAppConfig
        // always see the current SIM state. The && chain short-circuits, so when the config
        // display check is false, useUpLinkRegister is not called and records no stat event.
        mSimIndices = initSimIndices();
        return getConfigureDisplay(AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON, true) &&
                useUpLinkRegister() && mOnLoginInterface != null && mSimIndices != null;
    }

    /**
     * Cancels with interrupt=true only the tasks not yet FINISHED, then empties the list so the
     * next session starts fresh.
     */
    private void clearRegisterPhoneRelatedTask() {
        for (RegisterRelatedTask task : mRegPhoneRelatedTasks) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        mRegPhoneRelatedTasks.clear();
    }

    /**
     * Returns null when no external interface is installed, which makes allowUplinkReg false.
     * Otherwise the array is sized by getSimCount and filled in slot order with each slot where
     * isSimInserted is true. Example: slotCount 2, simCount 1, SIM only in slot 1 gives {1}.
     */
    private int[] initSimIndices() {
        // 对于不使用Passport SDK app，这个接口为null，放弃兼容上行注册选择功能
        if (PassportExternal.getPassportInterface() == null) {
            return null;
        }

        int simCount = PassportExternal.getPassportInterface().getSimCount();
        int slotCount = PassportExternal.getPassportInterface().getSlotCount();
        int[] simIndices = new int[simCount];
        int i = 0;
        for (int j = 0; j < slotCount; j++) {
            if (PassportExternal.getPassportInterface().isSimInserted(j)) {
                simIndices[i++] = j;
            }
        }
        return simIndices;
    }

    /**
     * Switches to the generic PasswordLoginFragment, passing on the same arguments and login
     * callback so the login flow result still reaches mOnLoginInterface.
     */
    private void loginByOtherWays() {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(getArguments());
        fragment.setOnLoginInterface(mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    // 手机号下行注册
    private void onDownLinkPhoneRegister() {
        statPhoneRegisterCountEvent("visit_downLink_reg_page", false);

        PhoneTicketRegisterFragment fragment =
                PhoneTicketRegisterFragment.newInstance(getArguments(),
                        mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * Starts the registration activity inside this app's own package, passing this fragment's
     * arguments plus the EMAIL_REG ordinal as register_type_index; onActivityResult here does not
     * handle request code 16 itself, it only passes it to super.
     */
    private void onEmailRegister() {
        statEmailRegisterCountEvent("visit_email_reg_page");

        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG");
        intent.putExtras(getArguments());

        intent.putExtra("register_type_index", RegisterType.EMAIL_REG.ordinal());
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, 16);
    }

    /**
     * An empty ISO code becomes the China country code, and an ISO with no matching data also
     * falls back to China. As a result mCountryPhoneNumData is non-null when the prefix label is
     * set. Example: "" becomes "CN", so the label shows "+" plus China's country code.
     */
    private void refreshViewStateByISO(String isoCode) {
        String isoCodeToUse = isoCode;

        if (TextUtils.isEmpty(isoCodeToUse)) {
            isoCodeToUse = Locale.CHINA.getCountry();
        }

        mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(isoCodeToUse);

        // 找不到对应国家数据时回退到中国
        if (mCountryPhoneNumData == null) {
            mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(Locale.CHINA.getCountry());
        }

        mRegionIsoView.setText("+" + mCountryPhoneNumData.countryCode);
    }

    /**
     * Builds the register-choice dialog. The layout is inflated with a null parent because the
     * dialog supplies its own container.
     */
    private void selectRegisterWays() {
        View paramsView = LayoutInflater.from(getActivity()).inflate(R.layout.passport_reg_by_other_ways_dialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_select_reg_ways_title)
                .setView(paramsView)
                .create();

        Button regBySlotIndex1 = (Button) paramsView.findViewById(R.id.reg_by_slot1);
        Button regBySlotIndex2 = (Button) paramsView.findViewById(R.id.reg_by_slot2);
        Button regByOtherPhoneButton = (Button) paramsView.findViewById(R.id.reg_by_other_phone);

        // With up-link allowed, one inserted SIM reuses the first button as a plain up-link button
        // and hides the second, and two SIMs label both slot buttons from config. Any other count
        // throws, so allowUplinkReg must leave mSimIndices with length 1 or 2 for the dialog to
        // open.
        if (allowUplinkReg()) {
            if (mSimIndices != null && mSimIndices.length == 1) {
                regBySlotIndex1.setText(R.string.passport_uplink_reg);
                regBySlotIndex2.setVisibility(View.GONE);
                setupTextViewByAppConfig(regBySlotIndex1, AppConfigure.ConfigureId.UP_LINK_REGISTER_BUTTON, true);
            } else if (mSimIndices != null && mSimIndices.length == 2) {
                setupTextViewByAppConfig(regBySlotIndex1, AppConfigure.ConfigureId.UP_LINK_SLOT1_REGISTER_BUTTON, true);
                setupTextViewByAppConfig(regBySlotIndex2, AppConfigure.ConfigureId.UP_LINK_SLOT2_REGISTER_BUTTON, true);
            } else {
                throw new IllegalStateException("this should not happen!");
            }
        } else {
            // Without up-link, both slot buttons are hidden and the remaining button is relabelled
            // as down-link registration, so its listener below is the only phone path.
            regBySlotIndex1.setVisibility(View.GONE);
            regBySlotIndex2.setVisibility(View.GONE);
            regByOtherPhoneButton.setText(R.string.passport_downlink_reg);
        }

        // Each choice dismisses the dialog after starting its flow; the slot listeners index
        // mSimIndices and can only be clicked when the matching button is visible.
        regBySlotIndex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivateThenCreateAccount(mSimIndices[0]);
                dialog.dismiss();
            }
        });

        regBySlotIndex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivateThenCreateAccount(mSimIndices[1]);
                dialog.dismiss();
            }
        });

        setupTextViewByAppConfig(regByOtherPhoneButton, AppConfigure.ConfigureId.DOWN_LINK_REGISTER_BUTTON, true);
        regByOtherPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statPhoneRegisterCountEvent("click_downLink_reg_btn", false);
                onDownLinkPhoneRegister();
                dialog.dismiss();
            }
        });

        paramsView.findViewById(R.id.reg_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailRegister();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds and runs a RegisterRelatedTask on the shared executor. run() executes off the UI
     * thread with a progress dialog, the success runnable continues into verifyPhoneStatus, and
     * the failure runnable shows an error dialog with a button that switches to down-link
     * registration.
     */
    private void startActivateThenCreateAccount(final int simIndex) {
        statPhoneRegisterCountEvent("click_upLink_reg_btn", true);

        // The application context is captured up front so the background runnable does not hold
        // the Activity.
        final Context appContext = getActivity().getApplicationContext();

        RegisterRelatedTask activateAndThenCreateAccountTask = new RegisterRelatedTask.Builder(getActivity())
                .setProgressDialogMessage(getString(R.string.passport_activing_account))
                .setRegRelatedRunnable(new RegisterRelatedTask.RegisterRelatedRunnable() {
                    @Override
                    public int run() {
                        // Blocking activation of the chosen SIM slot; the call returns a future,
                        // and waiting on it happens inside the try below.
                        ActivateManager.ActivateManagerFuture<Bundle> activateTask =
                                ActivateManager.get(appContext)
                                        .blockingActivateSim(simIndex, 2,
                                                null, false, null,
                                                32);

                        // 12 is the fallback result: it is returned for a null activation result,
                        // a missing or empty vKey2 or nonce, a cancelled operation, and any cloud
                        // error code other than 3 or 11.
                        int activationError = 12;
                        try {
                            // Waits at most 60 * 1000 ms, which is 60 seconds, for activation to
                            // finish.
                            Bundle activateResult = activateTask.getResult(60 * 1000, TimeUnit.MILLISECONDS);
                            // 这个结果理论上不应该是null，但是，作为防护，还是做个校验
                            if (activateResult != null) {
                                statPhoneRegisterCountEvent("upLink_activate_success", true);
                                activationError = 0;
                                // These fields are written on the worker thread and read later by
                                // the success runnable; the vKey2 pair is fetched for the same
                                // slot only after activation returned a result.
                                mActivatePhoneNum = activateResult.getString("activate_phone");
                                mActivateHashedSimId = activateResult.getString
                                        ("activate_hashed_sim_id");

                                Bundle vKey2Result = (Bundle) ActivateManager.get(appContext).getVKey2Nonce(simIndex).getResult();

                                if (vKey2Result != null) {
                                    mActivateVKey2 = vKey2Result.getString("vkey2");
                                    mActivateVKey2Nonce = vKey2Result.getString("vkey2_nonce");
                                }

                                // 0 is returned only when both vKey2 and its nonce are non-empty,
                                // so verifyPhoneStatus is never reached from this path with an
                                // empty value.
                                if (!TextUtils.isEmpty(mActivateVKey2) && !TextUtils.isEmpty(mActivateVKey2Nonce)) {
                                    return 0;
                                }
                                AccountLog.e(TAG, "empty vKey2 or nonce value");
                            }
                        } catch (IOException e) {
                            // An IOException while activating returns 1, kept apart from the other
                            // failures.
                            AccountLog.e(TAG, "activate error", e);
                            return 1;
                        } catch (CloudServiceFailureException e) {
                            AccountLog.e(TAG, "activate error", e);

                            // Error code 3 is returned as 3 and error code 11 as 6. Any other code
                            // returns 12.
                            int errCode = e.getErrorCode();
                            if (errCode == 3) {
                                return 3;
                            } else if (errCode == 11) {
                                return 6;
                            } else {
                                return 12;
                            }
                        } catch (OperationCancelledException e) {
                            AccountLog.e(TAG, "activate error", e);
                        }

                        return 12;
                    }
                })
                .setRegSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // 注册成功
                        verifyPhoneStatus(mActivatePhoneNum, mActivateHashedSimId, mActivateVKey2, mActivateVKey2Nonce);
                    }
                })
                .setRegisterFailedRunnable(new RegisterRelatedTask.RegisterFailedRunnable() {
                    @Override
                    public void run(String errMsg) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.passport_reg_failed)
                                .setMessage(errMsg)
                                .setNeutralButton(R.string.passport_reg_btn_using_other_phone,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onDownLinkPhoneRegister();
                                            }
                                        })
                                .create().show();
                    }
                })
                .build();

        // The task runs on the shared executor singleton and is tracked right after, so onDestroy
        // can cancel it.
        activateAndThenCreateAccountTask.executeOnExecutor(
                XiaomiPassportExecutor.getSingleton());
        addRegisterPhoneRelatedTask(activateAndThenCreateAccountTask);
    }

    /**
     * Also records a has_sim_card or no_sim_card stat on every call, so each allowUplinkReg that
     * gets this far logs one event.
     */
    private boolean useUpLinkRegister() {
        // 对于不使用Passport SDK app，这个接口为null，放弃兼容上行注册选择功能
        boolean useUplinkRegister = PassportExternal.getPassportInterface() != null
                && PassportExternal.getPassportInterface().useUplinkRegister();
        statPhoneRegisterCountEvent(useUplinkRegister ? "has_sim_card" : "no_sim_card", useUplinkRegister);
        return useUplinkRegister;
    }

    /**
     * Verifies the activated number with the server and moves to one of three fragments. A number
     * not yet registered goes to InputRegisterPasswordFragment, with register params built from
     * the phone and the returned ticket token. A possibly recycled number goes to
     * ProbablyRecyclePhoneFragment, and a registered, not recycled one goes to
     * RegisteredNotRecycledPhoneLoginFragment. A restricted phone offers the down-link path
     * instead.
     */
    private void verifyPhoneStatus(String phoneNumberToVerify, String activateHashedSimId,
                                   String activateVKey2, String activateVKey2Nonce) {
        // Held in a final local so each anonymous callback below can use the number that was
        // verified.
        final String regPhone = phoneNumberToVerify;

        VerifyRegisterPhoneTask verifyRegisterPhoneTask =
                new VerifyRegisterPhoneTask.Builder(getActivity(), true,
                        mOnSetupGuide, mCallerPackageName)
                        .setRegPhoneNum(regPhone)
                        .setHashedSimId(activateHashedSimId)
                        .setVKey2(activateVKey2)
                        .setVKey2Nonce(activateVKey2Nonce)
                        .setOnLoginInterface(mOnLoginInterface)
                        .setOnClickChangePhoneListenerIfPhoneRestricted(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onDownLinkPhoneRegister();
                                    }
                                })
                        .setNotRegisteredPhoneRunnable(
                                new VerifyRegisterPhoneTask.onVerifySuccessRunnable() {
                                    @Override
                                    public void run(RegisterUserInfo userInfo) {
                                        PhoneTokenRegisterParams registerParams =
                                                new PhoneTokenRegisterParams.Builder()
                                                        .phoneTicketToken(regPhone, userInfo.ticketToken)
                                                        .build();
                                        InputRegisterPasswordFragment fragment
                                                = InputRegisterPasswordFragment.newInstance(userInfo.phone, registerParams,
                                                getArguments(), mOnLoginInterface);

                                        SysHelper.replaceToFragment(getActivity(), fragment, false);

                                    }
                                })
                        .setPossiblyRecycledPhoneRunnable(
                                new VerifyRegisterPhoneTask.onVerifySuccessRunnable() {
                                    @Override
                                    public void run(RegisterUserInfo userInfo) {
                                        ProbablyRecyclePhoneFragment registerFragment = ProbablyRecyclePhoneFragment.newInstance(userInfo, regPhone,
                                                true, getArguments(), mOnLoginInterface);
                                        SysHelper.replaceToFragment(getActivity(), registerFragment, false);
                                    }
                                })
                        .setRegisteredNotRecycledPhoneRunnable(
                                new VerifyRegisterPhoneTask.onVerifySuccessRunnable() {
                                    @Override
                                    public void run(RegisterUserInfo userInfo) {
                                        RegisteredNotRecycledPhoneLoginFragment fragment
                                                = RegisteredNotRecycledPhoneLoginFragment.newInstance(regPhone, userInfo,
                                                true, getArguments(), mOnLoginInterface);
                                        SysHelper.replaceToFragment(getActivity(), fragment, false);
                                    }
                                })
                        .build();
        // Tracked like the activation task, so onDestroy cancels it if the user leaves mid-check.
        verifyRegisterPhoneTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
        addRegisterPhoneRelatedTask(verifyRegisterPhoneTask);
    }

    @Override
    public void checkLoginParamsAndStartLogin() {
        // Checks run in order phone, password, captcha, and each failure sets an error on its
        // field and returns before any login starts.
        String phone = mPhoneAccountNameView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mPhoneAccountNameView.setError(getString(R.string.passport_error_empty_username));
            return;
        }

        // When country data is known, the number is normalized by checkNumber; an empty result
        // means the number does not fit that country and is rejected.
        if (mCountryPhoneNumData != null) {
            phone = PhoneNumUtil.checkNumber(phone, mCountryPhoneNumData);
            if (TextUtils.isEmpty(phone)) {
                mPhoneAccountNameView.setError(getString(R.string.passport_error_invalid_phone_num));
                return;
            }
        }

        final String phoneAccountName = phone;

        final String pwd = mAccountPwdView.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }

        // The captcha is required and sent only while its area is visible; otherwise null is
        // passed to loginByPassword.
        final String captchaCode
                = mCaptchaLayoutView.getVisibility() == View.VISIBLE
                ? mCaptchaCodeView.getText().toString() : null;
        if (mCaptchaLayoutView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaCode)) {
            mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
            return;
        }

        // Login runs only after the find-device check lets it through; the phone, password and
        // captcha values are final locals captured for that deferred runnable.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByPassword(phoneAccountName, pwd, captchaCode, mIck, mServiceId);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4096 matches the request code used when opening the area-code picker in onClick; a
        // chosen country updates mLocaleRegion and the prefix label.
        if (requestCode == 4096 && Activity.RESULT_OK == resultCode) {
            mLocaleRegion = data.getStringExtra("country_iso");
            refreshViewStateByISO(mLocaleRegion);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Clicks not handled here, such as the login button,
        // captcha image, show-password icon and forgot-password link, are passed to the base
        // class.
        if (v == mLoginByOtherWaysView) {
            statPasswordLoginCountEvent("phone_login_click_use_other_ways_btn");
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    loginByOtherWays();
                }
            });
        } else if (v == mRegButton) {
            statAddAccountCountEvent("switch_to_reg");
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    selectRegisterWays();
                }
            });
        } else if (v == mRegionIsoView) {
            // The picker is limited to this app's package and is told whether to show a skip-login
            // option, which follows mOnSetupGuide.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 4096);
        } else if (v == mSkipLoginButton) {
            blockingSkipLoginDialogForFindDevice();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup-guide flag picks the layout and also decides whether the skip-login button is
        // shown and the password field is styled as the last item.
        View view = inflater.inflate(mOnSetupGuide ? R.layout.passport_miui_provision_phone_password_login
                : R.layout.passport_phone_password_login, container, false);

        mLoginPromptView = (TextView) view.findViewById(R.id.login_prompt);
        mSkipLoginButton = (TextView) view.findViewById(R.id.btn_skip_login);
        // The skip-login view is null-checked because it may not be present in the inflated
        // layout.
        if (mSkipLoginButton != null) {
            mSkipLoginButton.setVisibility(mOnSetupGuide ? View.VISIBLE : View.GONE);
            mSkipLoginButton.setOnClickListener(this);
        }

        // The plain account-name field is hidden and the phone area shown, so this screen only
        // accepts a phone number plus country prefix.
        mAccountNameView = (PassportGroupEditText) view.findViewById(R.id.et_account_name);
        mAccountNameView.setVisibility(View.GONE);

        mPhoneAccountNameAreaView = view.findViewById(R.id.phone_account_name_area);
        mPhoneAccountNameAreaView.setVisibility(View.VISIBLE);
        mRegionIsoView = (TextView) view.findViewById(R.id.phone_region_iso);
        mRegionIsoView.setOnClickListener(this);

        mPhoneAccountNameView = (EditText) view.findViewById(R.id.input_phone_num);
        mAccountPwdView = (PassportGroupEditText) view.findViewById(R.id.et_account_password);
        mCaptchaCodeView = (EditText) view.findViewById(R.id.et_captcha_code);
        if (!mOnSetupGuide) {
            mAccountPwdView.setStyle(PassportGroupEditText.Style.LastItem);
        }

        mCaptchaIckView = (ImageView) view.findViewById(R.id.et_captcha_image);
        mCaptchaIckView.setOnClickListener(this);
        mCaptchaLayoutView = view.findViewById(R.id.et_captcha_area);

        mShowPwdImageView = (ImageView) view.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applies the current mShowPassword state to the password field and icon right after
        // binding, so a restored fragment keeps its visibility choice.
        updateShowPasswordState(mShowPassword);

        mLoginButton = (Button) view.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);
        mLoginByOtherWaysView = (TextView) view.findViewById(R.id.login_by_other_ways);
        mLoginByOtherWaysView.setOnClickListener(this);
        mForgotPasswordView = (TextView) view.findViewById(R.id.forgot_pwd);
        mForgotPasswordView.setOnClickListener(this);
        mRegPromptView = (TextView) view.findViewById(R.id.reg_prompt);
        mRegSmsAlertView = (TextView) view.findViewById(R.id.reg_via_sms_alert);
        mRegButton = (Button) view.findViewById(R.id.btn_reg);
        mRegButton.setOnClickListener(this);

        CheckBox licenseCheckBox = (CheckBox) view.findViewById(R.id.license);
        UserLicenseUtils userLicenseUtils = new UserLicenseUtils();
        // The license checkbox gates the three main actions: unchecking it disables login, login
        // by other ways and register together.
        userLicenseUtils.initLicenseCheckBox(getActivity(), licenseCheckBox,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mLoginButton.setEnabled(isChecked);
                        mLoginByOtherWaysView.setEnabled(isChecked);
                        mRegButton.setEnabled(isChecked);
                    }
                });

        return view;
    }

    @Override
    public void onDestroy() {
        // Running tasks are cancelled before super.onDestroy so their callbacks do not try to
        // replace fragments on a destroyed screen.
        clearRegisterPhoneRelatedTask();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Country data is loaded before refreshViewStateByISO, which looks up that data through
        // getCounrtyPhoneDataFromIso.
        PhoneNumUtil.initializeCountryPhoneData(getActivity().getApplicationContext());

        String loginCountryISO = getLastLoginCountryISO();
        String loginPhoneNum = getLastLoginPhoneNum();
        // The last login is restored only when both its country and number are non-empty; the
        // cursor is placed after the restored number. Otherwise mLocaleRegion keeps its existing
        // value and refreshViewStateByISO applies the empty-to-China fallback.
        if (!TextUtils.isEmpty(loginCountryISO) && !TextUtils.isEmpty(loginPhoneNum)) {
            mLocaleRegion = loginCountryISO;
            mPhoneAccountNameView.setText(loginPhoneNum);
            mPhoneAccountNameView.setSelection(loginPhoneNum.length());
        }
        refreshViewStateByISO(mLocaleRegion);
    }

    @Override
    public void updateAppConfig() {
        super.updateAppConfig();
        // The SMS alert is shown only when up-link registration is possible. Once config is
        // applied, the login interface reports asynchronously whether the phone is already
        // activated, and the alert is hidden if so.
        setupTextViewByAppConfig(mRegPromptView, AppConfigure.ConfigureId.REGISTER_PROMPT, false);

        if (allowUplinkReg()) {
            setupTextViewByAppConfig(mRegSmsAlertView, AppConfigure.ConfigureId.REGISTER_SMS_ALERT, true);
            // 已激活时隐藏短信提示
            mOnLoginInterface.onCheckPhoneIsActivated(new BaseFragment.PhoneActivatedResultRunnable() {
                @Override
                public void run(boolean isActivated) {
                    mRegSmsAlertView.setVisibility(isActivated ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // With no up-link option, the SMS alert is always hidden whatever the config says.
            mRegSmsAlertView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        // A fixed page name is returned instead of the class's simple name, so it stays the same
        // if the class is renamed.
        return "PhonePasswordLoginFragment";
    }
}
