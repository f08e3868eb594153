/*
 * Runs the SMS-code registration page. The user picks a region, requests a code, and submits the
 * phone number with that code. A code request runs XMPassport.sendPhoneRegTicket inside a
 * RegisterRelatedTask, and the resulting int code drives the success or captcha runnable.
 * Submitting starts a VerifyRegisterPhoneTask, which calls back into this page only for possibly
 * recycled numbers or restricted phones. Each task lives in a field, so a new request cancels the
 * previous one and onDestroy cancels both. The chosen region is kept in mLocaleRegion and also
 * written to the arguments.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.RegisterRelatedTask;
import com.xiaomi.passport.task.VerifyRegisterPhoneTask;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.Locale;

public class PhoneTicketRegisterFragment extends PhoneTicketBaseFragment {
    private static final String TAG = "PhoneTicketRegisterFragment";

    /**
     * Marks results coming from the region picker so onActivityResult can tell them apart from
     * other requests.
     */
    private static final int REQUEST_CODE_USER_REGION = 16;

    private TextView mContinueBtn;
    private Button mRegisterBtn;

    /**
     * Each field holds at most one running task of its kind. It is cancelled when replaced and
     * when the fragment is destroyed.
     */
    private RegisterRelatedTask mGetVerifyCodeTask;
    private VerifyRegisterPhoneTask mVerifyTicketTask;

    // To switch region
    private View mCountryAreaView;
    private TextView mUserRegionView;

    /**
     * The positive button (passport_reg_recycle_account_no) registers by opening the password
     * input page with a register token. The negative button (passport_reg_recycle_account_yes)
     * logs in with the same ticket token.
     */
    private void confirmIsYourAccount(final String phoneNum, final RegisterUserInfo userInfo) {
        confirmIsYourAccount(phoneNum, userInfo, R.string.passport_reg_recycle_account_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statPhoneRegisterCountEvent("recycled_page_click_reg_btn", false);
                        PhoneTokenRegisterParams registerParams = new PhoneTokenRegisterParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken).build();
                        InputRegisterPasswordFragment registerFragment = InputRegisterPasswordFragment.newInstance(phoneNum, registerParams, getArguments(),
                                mOnLoginInterface);
                        SysHelper.replaceToFragment(getActivity(), registerFragment, false);
                    }
                }, R.string.passport_reg_recycle_account_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statPhoneRegisterCountEvent("recycled_page_click_login_btn", false);
                        PhoneTicketLoginParams phoneTicketLoginParams = new PhoneTicketLoginParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken).build();
                        loginByPhone(phoneTicketLoginParams);
                    }
                });
    }

    /**
     * Arguments are copied into a new bundle, so writing the region later does not change the
     * caller's bundle. Null arguments give an empty bundle.
     */
    public static PhoneTicketRegisterFragment newInstance(Bundle arguments, BaseFragment.OnLoginInterface onLoginInterface) {
        Bundle newBundle = new Bundle();
        if (arguments != null) {
            newBundle.putAll(arguments);
        }
        PhoneTicketRegisterFragment fragment = new PhoneTicketRegisterFragment();
        fragment.setArguments(newBundle);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    /**
     * A null or empty ISO falls back to Locale.CHINA's country, "CN". For example, null becomes
     * "CN", CN's country name is shown, and "CN" is stored under extra_build_region_info.
     * mLocaleRegion itself is left unchanged.
     */
    private void refreshUserRegionByIso(String countryIso) {
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = Locale.CHINA.getCountry();
        }
        final PhoneNumUtil.CountryPhoneNumData countryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(countryIso);
        mUserRegionView.setText(countryPhoneNumData.countryName);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Storing the region in the arguments lets fragments later built from getArguments()
            // start with the same region.
            arguments.putString("extra_build_region_info", countryIso);
        }
    }

    /**
     * Same input checks as login, but verification starts directly, with no find-device gate.
     */
    private void startRegister() {
        final String phoneNumber = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        final String phoneVCode = getPhoneVCode();
        if (TextUtils.isEmpty(phoneVCode)) {
            return;
        }
        queryPhoneInfoByTicket(phoneNumber, phoneVCode);
    }

    @Override
    public void downLoadCaptchaIck() {
        // Fetches a captcha from the registration captcha URL. The code request's need-captcha
        // runnable calls this.
        downloadCaptchaCodeAndRefreshViews(XMPassport.URLs.URL_REG_GET_CAPTCHA_CODE);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.passport_title_reg;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_USER_REGION:
                if (Activity.RESULT_OK == resultCode) {
                    // On RESULT_OK the picker's "country_iso" extra becomes the new region and the
                    // label is refreshed. Other result codes leave the region as it was.
                    mLocaleRegion = data.getStringExtra("country_iso");
                    refreshUserRegionByIso(mLocaleRegion);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The register and continue buttons do the same thing. A button missing from the layout
        // stays null and never matches a clicked view.
        if (v == mRegisterBtn || v == mContinueBtn) {
            statPhoneRegisterCountEvent("click_check_verify_code_btn", false);
            startRegister();
        } else if (v == mCountryAreaView) {
            // setPackage keeps the area-code action inside this app. The picker is told to hide
            // country codes and to show skip-login only during the setup guide.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.putExtra("show_country_code", false);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, REQUEST_CODE_USER_REGION);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = mOnSetupGuide ? R.layout.passport_miui_provision_phone_ticket_reg : R.layout.passport_phone_ticket_register;
        final View rootView = inflater.inflate(layoutId, container, false);
        // The country-area and region views are used without null checks, so both layouts must
        // contain them.
        mCountryAreaView = rootView.findViewById(R.id.country_area);
        mCountryAreaView.setOnClickListener(this);

        mUserRegionView = (TextView) rootView.findViewById(R.id.country_region);
        // The label is filled right after inflation, using the region known so far or the "CN"
        // fallback.
        refreshUserRegionByIso(mLocaleRegion);

        mRegisterBtn = (Button) rootView.findViewById(R.id.btn_register);
        if (mRegisterBtn != null) {
            mRegisterBtn.setOnClickListener(this);
        }

        mContinueBtn = (TextView) rootView.findViewById(R.id.btn_continue);
        if (mContinueBtn != null) {
            // The continue button is shown only during the setup guide.
            mContinueBtn.setVisibility(mOnSetupGuide ? View.VISIBLE : View.GONE);
            mContinueBtn.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled before super.onDestroy, and the fields are cleared so the tasks
        // are no longer referenced.
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
            mGetVerifyCodeTask = null;
        }
        if (mVerifyTicketTask != null) {
            mVerifyTicketTask.cancel(true);
            mVerifyTicketTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedSmsCode(String verifyCode) {
        // The received code is ignored here, and startRegister reads it from the input again.
        startRegister();
    }

    public void queryPhoneInfoByTicket(final String phoneNumber, final String phoneTicket) {
        // A previous verification is cancelled, so only the newest submit keeps running.
        if (mVerifyTicketTask != null) {
            mVerifyTicketTask.cancel(true);
        }
        mVerifyTicketTask = new VerifyRegisterPhoneTask.Builder(getActivity(), false, mOnSetupGuide, mCallerPackageName)
                .setRegPhoneNum(phoneNumber)
                .setPhoneTicket(phoneTicket)
                .setOnLoginInterface(mOnLoginInterface)
                .setRegion(mLocaleRegion)
                .setOnClickChangePhoneListenerIfPhoneRestricted(new DialogInterface.OnClickListener() {
                    // For a restricted phone, "change phone" opens a fresh register page with the
                    // same arguments. It goes into the container holding this page's view, so
                    // getView() must still exist when the button is tapped.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statPhoneRegisterCountEvent("visit_downLink_reg_page", false);
                        statAddAccountCountEvent("switch_to_reg");
                        PhoneTicketRegisterFragment registerFragment = newInstance(getArguments(),
                                mOnLoginInterface);
                        SysHelper.replaceToFragment(getActivity(), registerFragment, true,
                                ((ViewGroup)getView().getParent()).getId());
                    }
                })
                .setPossiblyRecycledPhoneRunnable(new VerifyRegisterPhoneTask.onVerifySuccessRunnable() {
                    @Override
                    public void run(RegisterUserInfo userInfo) {
                        // Possibly recycled numbers go to the dialog, where the user chooses
                        // between registering and logging in.
                        confirmIsYourAccount(phoneNumber, userInfo);
                    }
                }).build();
        mVerifyTicketTask.executeOnExecutor(
                XiaomiPassportExecutor.getSingleton());
    }

    @Override
    public void sendPhoneVCode(String phoneNum, String captchaCode, String captchaIck) {
        startGetVerifyCodeTask(phoneNum, captchaCode, captchaIck);
    }

    /**
     * The task's runnable returns an int status: 0 for success, 1 for IO, 2 for an invalid
     * response, 7 for need captcha, 9 for exceeding the send limit, 11 for access denied and 12
     * for authentication failure. RegisterRelatedTask then chooses between the success and
     * need-captcha runnables.
     */
    public void startGetVerifyCodeTask(final String phoneNum, final String captchaCode, final String captchaIck) {
        if (mGetVerifyCodeTask != null) {
            // Only the latest code request stays active, and an earlier one is cancelled.
            mGetVerifyCodeTask.cancel(true);
        }
        mGetVerifyCodeTask = new RegisterRelatedTask.Builder(getActivity()).setRegRelatedRunnable(
                new RegisterRelatedTask.RegisterRelatedRunnable() {
                    @Override
                    public int run() {
                        int errorCode;
                        try {
                            SendPhoneTicketParams sendPhoneTicketParams = new SendPhoneTicketParams.Builder()
                                    .phone(phoneNum).captchaCode(captchaCode, captchaIck).region(mLocaleRegion).build();
                            XMPassport.sendPhoneRegTicket(sendPhoneTicketParams);
                            // Every catch sets errorCode, so it is always assigned before the
                            // return. Exceptions not listed here are not turned into a code.
                            errorCode = 0;
                        } catch (IOException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            errorCode = 1;
                        } catch (AccessDeniedException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            errorCode = 11;
                        } catch (AuthenticationFailureException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            errorCode = 12;
                        } catch (InvalidResponseException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            errorCode = 2;
                        } catch (NeedCaptchaException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            errorCode = 7;
                        } catch (SendVerifyCodeExceedLimitException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            errorCode = 9;
                        }
                        return errorCode;
                    }
                }
        ).setRegSuccessRunnable(new Runnable() {
            @Override
            public void run() {
                onVCodeSentSuccess();
            }
        }).setNeedCaptchaRunnable(new Runnable() {
            @Override
            public void run() {
                // A captcha demand triggers a captcha fetch, and the user then resubmits with the
                // captcha code and ick.
                downLoadCaptchaIck();
            }
        }).build();

        // Runs on the shared passport executor, the same one the verify task uses.
        mGetVerifyCodeTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }
}
