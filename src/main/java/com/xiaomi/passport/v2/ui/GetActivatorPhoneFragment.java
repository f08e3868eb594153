/*
 * Shows a loading notice while it reads the device's activator phone numbers, asks the server for
 * each number's registration status, and then replaces itself with a register page, a phone login
 * page or the phone ticket login page. onCreateView starts getActivatorPhoneNums, whose callback
 * picks the single-SIM or dual-SIM query. Each query callback first checks that the activity is
 * still alive, then routes through the process methods to one of the switchTo helpers. Both query
 * paths share the retryGetActivatorPhone flag, so an expired token causes one fresh read of the
 * phones before falling back to ticket login.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.utils.ActivatorPhoneController;
import com.xiaomi.passport.v2.utils.LoginUIController;

import java.util.List;

public class GetActivatorPhoneFragment extends PhoneLoginBaseFragment {
    private static final String TAG = "GetActivatorPhoneFragment";
    private TextView mLoadingView;
    /**
     * Allows exactly one re-read of the activator phones after the server reports an expired
     * token. Both query paths clear it on that first retry and nothing sets it back, so a second
     * expiry goes to phone ticket login.
     */
    private boolean retryGetActivatorPhone = true;

    public GetActivatorPhoneFragment() {
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Routes the dual-SIM result. When both SIMs share a status, they go to register or login
     * together, or to ticket login if both may be recycled. When the statuses differ, a
     * registered, not-recycled number wins and logs in alone. Otherwise a not-registered and
     * possibly-recycled pair goes to ticket login. Example: status1 NOT_REGISTERED and status2
     * REGISTERED_NOT_RECYCLED logs in with the second SIM only.
     */
    private void processDualActivatorPhoneStatus(RegisterUserInfo userInfo1, RegisterUserInfo userInfo2, ActivatorPhoneInfo phoneInfo1, ActivatorPhoneInfo phoneInfo2) {
        if (userInfo1.status == userInfo2.status) {
            if (userInfo1.status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                statActivatorPhoneEvent("not_registered_phone", 2);
                statActivatorPhoneEvent("not_registered_phone", 2);
                AccountLog.d(TAG, "dual phone, go to register");
                switchToActivatorPhoneRegisterFragment(userInfo1, phoneInfo1, userInfo2, phoneInfo2);
            } else if (userInfo1.status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
                statActivatorPhoneEvent("registered_not_recycled_phone", 2);
                statActivatorPhoneEvent("registered_not_recycled_phone", 2);
                AccountLog.d(TAG, "dual phone, go to login");
                switchToActivatorPhoneLoginFragment(userInfo1, phoneInfo1, userInfo2, phoneInfo2);
            } else {
                statActivatorPhoneEvent("registered_possibly_recycled_phone", 2);
                statActivatorPhoneEvent("registered_possibly_recycled_phone", 2);
                AccountLog.d(TAG, "dual phone, choose");
                switchToActivatorPhonePossiblyRecycledPhone();
            }
        } else {
            // Statuses differ from here on, so each branch records one event per SIM but switches
            // page for at most one SIM.
            if (userInfo1.status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
                statActivatorPhoneEvent("registered_not_recycled_phone", 2);
                switchToActivatorPhoneLoginFragment(userInfo1, phoneInfo1);
                // Only the stat for the second SIM depends on this test; the page switch above
                // already went ahead with the first SIM alone.
                if (userInfo2.status == RegisterUserInfo.RegisterStatus.STATUS_USED_POSSIBLY_RECYCLED) {
                    statActivatorPhoneEvent("registered_possibly_recycled_phone", 2);
                } else {
                    statActivatorPhoneEvent("not_registered_phone", 2);
                }
            } else if (userInfo1.status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                statActivatorPhoneEvent("not_registered_phone", 2);
                if (userInfo2.status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
                    statActivatorPhoneEvent("registered_not_recycled_phone", 2);
                    switchToActivatorPhoneLoginFragment(userInfo2, phoneInfo2);
                } else {
                    statActivatorPhoneEvent("registered_possibly_recycled_phone", 2);
                    switchToActivatorPhonePossiblyRecycledPhone();
                }
            } else {
                // Reached when the first SIM is neither not-registered nor
                // registered-not-recycled; the second SIM's status decides between its own login
                // and ticket login.
                statActivatorPhoneEvent("registered_possibly_recycled_phone", 2);
                if (userInfo2.status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                    statActivatorPhoneEvent("not_registered_phone", 2);
                    switchToActivatorPhonePossiblyRecycledPhone();
                } else {
                    statActivatorPhoneEvent("registered_not_recycled_phone", 2);
                    switchToActivatorPhoneLoginFragment(userInfo2, phoneInfo2);
                }
            }
        }
    }

    /**
     * Routes one SIM by its status. Not registered goes to register, registered and not recycled
     * goes to login, and any other status goes to phone ticket login. The slot id appears only in
     * the log lines.
     */
    private void processSingleActivatorPhoneStatus(RegisterUserInfo info, ActivatorPhoneInfo phoneInfo) {
        int simSlotId = phoneInfo.slotId;
        if (info.status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
            AccountLog.d(TAG, "phone, go to register" + simSlotId);
            switchToActivatorPhoneRegisterFragment(info, phoneInfo);
        } else if (info.status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
            AccountLog.d(TAG, "phone, go to login" + simSlotId);
            switchToActivatorPhoneLoginFragment(info, phoneInfo);
        } else {
            AccountLog.d(TAG, "phone, choose" + simSlotId);
            switchToActivatorPhonePossiblyRecycledPhone();
        }
    }

    private void refreshLoadingNotice(int msgId) {
        if (mLoadingView != null) {
            mLoadingView.setText(msgId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_getting_activator_phone, container, false);
        mLoadingView = (TextView) rootView.findViewById(R.id.loading_notice);
        // Starts the phone lookup as soon as the view exists, and checks SIM state on this first
        // attempt.
        getActivatorPhoneNums(true);
        return rootView;
    }

    /**
     * Reads the local activator phones through mActivatorPhoneController and branches on how many
     * were found. None goes straight to ticket login; one or two update the loading text and start
     * the matching server query. checkSimState is true on the first call from onCreateView and
     * false on the token-expiry retry.
     */
    private void getActivatorPhoneNums(boolean checkSimState) {
        refreshLoadingNotice(R.string.passport_getting_activator_phone);
        // The count is 0 here because the number of SIMs is not yet known; later events pass 1 for
        // the single path or 2 for the dual path.
        statActivatorPhoneEvent("get_activator_phone", 0);
        mActivatorPhoneController.getLocalActivatorPhone(new ActivatorPhoneController.PhoneNumCallback() {
            @Override
            public void onNone() {
                AccountLog.w(TAG, "failed to get activate phone or no sim card");
                statActivatorPhoneEvent("no_activator_phone", 0);
                // With no phone found, ticket login is shown at once, without any server query.
                switchToPhoneTicketLoginFragment(true);
            }

            @Override
            public void onSingleSIM(ActivatorPhoneInfo phoneInfo) {
                statActivatorPhoneEvent("success_to_get_activator_phone", 1);
                refreshLoadingNotice(R.string.passport_querying_phone_info);
                queryActivatorPhoneUserInfo(phoneInfo);
            }

            @Override
            public void onDualSIM(ActivatorPhoneInfo phoneInfo1, ActivatorPhoneInfo phoneInfo2) {
                statActivatorPhoneEvent("success_to_get_activator_phone", 2);
                refreshLoadingNotice(R.string.passport_querying_phone_info);
                queryDualSimUserInfo(phoneInfo1, phoneInfo2);
            }
        }, checkSimState);
    }

    /**
     * Builds one query per SIM from its activator token and sends both in one call. The callback
     * handles a result list of one entry, paired with the first SIM, or two entries, matched to
     * the SIMs in order.
     */
    private void queryDualSimUserInfo(ActivatorPhoneInfo phoneInfo1, ActivatorPhoneInfo phoneInfo2) {
        statActivatorPhoneEvent("query_phone_info", 2);
        QueryPhoneInfoParams queryParams1 = new QueryPhoneInfoParams.Builder()
                .phoneHashActivatorToken(phoneInfo1)
                .build();
        QueryPhoneInfoParams queryParams2 = new QueryPhoneInfoParams.Builder()
                .phoneHashActivatorToken(phoneInfo2)
                .build();
        mLoginUIController.queryDualPhoneUserInfo(queryParams1, queryParams2, new LoginUIController.QueryDualPhoneUserInfoCallback() {
            @Override
            public void onSuccess(List<RegisterUserInfo> registerUserInfoList) {
                // Results can arrive after the user has left the page; this check keeps the
                // fragment replacements below from running on an activity that is no longer alive.
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                int count = registerUserInfoList.size();
                RegisterUserInfo info1 = registerUserInfoList.get(0);
                // With one entry, only phoneInfo1 is used and the second SIM is dropped.
                if (count == 1) {
                    processSingleActivatorPhoneStatus(info1, phoneInfo1);
                } else if (count == 2) {
                    RegisterUserInfo info2 = registerUserInfoList.get(1);
                    processDualActivatorPhoneStatus(info1, info2, phoneInfo1, phoneInfo2);
                }
            }

            @Override
            public void onTokenExpired() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // On the first expiry, re-read the phones without the SIM state check, then clear
                // the flag so a later expiry goes to ticket login.
                if (retryGetActivatorPhone) {
                    getActivatorPhoneNums(false);
                    retryGetActivatorPhone = false;
                } else {
                    statActivatorPhoneEvent("failed_to_query_phone_info", 2);
                    switchToPhoneTicketLoginFragment(true);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // Shows the error with its code before moving to ticket login.
                showDetailMsgDialog(R.string.passport_login_failed, errorCode);
                statActivatorPhoneEvent("failed_to_query_phone_info", 2);
                switchToPhoneTicketLoginFragment(true);
            }
        }, false);
    }

    /**
     * Single-SIM query. Each status callback records its stat event with count 1, checks that the
     * activity is alive, and then switches page.
     */
    private void queryActivatorPhoneUserInfo(final ActivatorPhoneInfo activatorPhoneInfo) {
        AccountLog.d(TAG, "start to query activator phone user info");
        statActivatorPhoneEvent("query_phone_info", 1);
        QueryPhoneInfoParams queryPhoneInfoParams = new QueryPhoneInfoParams.Builder()
                .phoneHashActivatorToken(activatorPhoneInfo)
                .build();
        mLoginUIController.queryPhoneUserInfo(queryPhoneInfoParams, new PhoneLoginController.PhoneUserInfoCallback() {
            @Override
            public void onNotRecycledRegisteredPhone(RegisterUserInfo userInfo) {
                AccountLog.d(TAG, "registered but recycled phone, go to login");
                statActivatorPhoneEvent("registered_not_recycled_phone", 1);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                switchToActivatorPhoneLoginFragment(userInfo, activatorPhoneInfo);
            }

            @Override
            public void onRecycledOrNotRegisteredPhone(RegisterUserInfo userInfo) {
                AccountLog.d(TAG, "recycled phone or not registered phone, go to register");
                statActivatorPhoneEvent("not_registered_phone", 1);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                switchToActivatorPhoneRegisterFragment(userInfo, activatorPhoneInfo);
            }

            @Override
            public void onProbablyRecycleRegisteredPhone(RegisterUserInfo userInfo) {
                AccountLog.d(TAG, "probably recycled but registered phone");
                statActivatorPhoneEvent("registered_possibly_recycled_phone", 1);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                switchToActivatorPhonePossiblyRecycledPhone();
            }

            @Override
            public void onTicketOrTokenInvalid() {
                AccountLog.i(TAG, "queryPhoneUserInfo:token expired");

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // Uses the same one-shot retry flag as the dual-SIM path, so at most one re-read
                // happens across both.
                if (retryGetActivatorPhone) {
                    getActivatorPhoneNums(false);
                    retryGetActivatorPhone = false;
                } else {
                    statActivatorPhoneEvent("failed_to_query_phone_info", 1);
                    switchToPhoneTicketLoginFragment(true);
                }
            }

            @Override
            public void onPhoneNumInvalid() {
                AccountLog.i(TAG, "queryPhoneUserInfo: activator phone error");
                // Unlike token expiry, an invalid number gets no retry and goes straight to ticket
                // login.
                statActivatorPhoneEvent("failed_to_query_phone_info", 1);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                switchToPhoneTicketLoginFragment(true);
            }

            @Override
            public void onQueryFailed(PhoneLoginController.ErrorCode errorCode, String errorMessage) {
                AccountLog.i(TAG, "queryPhoneUserInfo:" + errorMessage);
                statActivatorPhoneEvent("failed_to_query_phone_info", 1);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                switchToPhoneTicketLoginFragment(true);
            }
        }, false);
    }

    /**
     * Single-SIM overload. It passes null for the second pair, which also makes the stat count 1.
     */
    private void switchToActivatorPhoneRegisterFragment(RegisterUserInfo userInfo, ActivatorPhoneInfo activatorPhoneInfo) {
        switchToActivatorPhoneRegisterFragment(userInfo, activatorPhoneInfo, null, null);
    }

    private void switchToActivatorPhoneRegisterFragment(RegisterUserInfo userInfo, ActivatorPhoneInfo activatorPhoneInfo, RegisterUserInfo userInfo2, ActivatorPhoneInfo phoneInfo2) {
        statActivatorPhoneEvent("switch_activator_phone_reg_page", userInfo2 != null ? 2 : 1);
        // The dual-phone factory serves both cases; the current arguments and login interface are
        // forwarded to the new page.
        ActivatorPhoneRegisterFragment fragment = ActivatorPhoneRegisterFragment.newDualPhoneInstance(userInfo, activatorPhoneInfo, userInfo2, phoneInfo2, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, true);
    }

    private void switchToActivatorPhoneLoginFragment(RegisterUserInfo userInfo, ActivatorPhoneInfo activatorPhoneInfo) {
        switchToActivatorPhoneLoginFragment(userInfo, activatorPhoneInfo, null, null);
    }

    /**
     * When autoVerifyActivatorPhone() is true, verification of each given SIM slot is handed to
     * the executor singleton, skipping a null phone, while the login page is shown without waiting
     * for it. The stat count is 2 only when a second user info is given.
     */
    private void switchToActivatorPhoneLoginFragment(RegisterUserInfo userInfo, ActivatorPhoneInfo activatorPhoneInfo, RegisterUserInfo userInfo2, ActivatorPhoneInfo activatorPhoneInfo2) {
        statActivatorPhoneEvent("switch_activator_phone_login_page", userInfo2 != null ? 2 : 1);
        if (autoVerifyActivatorPhone()) {
            XiaomiPassportExecutor.getSingleton().execute(new Runnable() {
                @Override
                public void run() {
                    if (activatorPhoneInfo != null) {
                        mActivatorPhoneController.startVerifyPhoneNum(activatorPhoneInfo.slotId);
                    }
                    if (activatorPhoneInfo2 != null) {
                        mActivatorPhoneController.startVerifyPhoneNum(activatorPhoneInfo2.slotId);
                    }
                }
            });
        }
        ActivatorPhoneLoginFragment fragment = ActivatorPhoneLoginFragment.newInstance(userInfo, activatorPhoneInfo, userInfo2, activatorPhoneInfo2, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, true);
    }

    /**
     * Possibly recycled numbers get no page of their own; they go to phone ticket login with the
     * same argument as the failure paths.
     */
    private void switchToActivatorPhonePossiblyRecycledPhone() {
        switchToPhoneTicketLoginFragment(true);
    }
}
