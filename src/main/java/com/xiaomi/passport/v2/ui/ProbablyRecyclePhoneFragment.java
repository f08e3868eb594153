/*
 * Shows a page for signing in or signing up with a phone number that may have belonged to another
 * account, picking a single-account or two-account layout from the user and activator-phone info
 * it holds. newInstance packs the first user info, the phone and the uplink flag into the
 * arguments. onCreate reads them, or the saved state after recreation, into fields and strips most
 * of them from the arguments, and onSaveInstanceState writes them back. onCreateView wires the
 * clickable views to onClick, which routes to login, register or base-class navigation helpers.
 * Both login and register choose between an activator-phone path and a phone-ticket path with the
 * same test.
 */
package com.xiaomi.passport.v2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.LicenseActivity;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

/**
 * Login fragment for probably recycle phone.
 */
public class ProbablyRecyclePhoneFragment extends PhoneLoginBaseFragment implements View.OnClickListener {
    private static final String TAG = "ProbablyRecyclePhoneFragment";

    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState. newInstance writes only
     * the first user info itself, so the second pair arrives only through caller extras or a saved
     * state.
     */
    private static final String KEY_REGISTER_USER_INFO = "register_user_info";
    private static final String KEY_ACTIVATOR_PHONE_INFO = "activator_phone_info";
    private static final String KEY_REGISTER_USER_INFO2 = "register_user_info2";
    private static final String KEY_ACTIVATOR_PHONE_INFO2 = "activator_phone_info2";
    /**
     * The second pair stays null unless a second candidate was supplied, and onCreateView uses its
     * presence to choose the layout.
     */
    private RegisterUserInfo mRegisterUserInfo;
    private ActivatorPhoneInfo mActivatorPhoneInfo;
    private RegisterUserInfo mRegisterUserInfo2;
    private ActivatorPhoneInfo mActivatorPhoneInfo2;
    /**
     * Read from "extra_phone". login and register pass it as the phone ticket, so an empty value
     * selects the activator path whenever activator info exists.
     */
    private String mPhoneNum;
    /**
     * Passed to the phone-register statistics calls. It is read only from the arguments, never
     * from saved state.
     */
    private boolean mIsUplinkReg;

    /**
     * Asks the user to confirm the shown account before logging in with the activator phone. Only
     * Yes starts the blocking login; No just closes the dialog.
     */
    private void confirmIsYorAccount(RegisterUserInfo registerUserInfo, final ActivatorPhoneInfo activatorPhoneInfo) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.passport_account_title, null);
        // A null extra text leaves the summary showing only the phone.
        initUserInfo(view, registerUserInfo, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder
                .setTitle(R.string.passport_recycle_account_prompt)
                .setView(view)
                .setPositiveButton(R.string.passport_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockingLoginByActivatorPhone(activatorPhoneInfo);
                    }
                })
                .setNegativeButton(R.string.passport_no, null)
                .create();
        dialog.show();
    }

    /**
     * Fills the icon, title and summary views found inside view, and returns silently if view or
     * userInfo is null. The title uses the user name and falls back to the masked id when the name
     * is empty. A non-empty txt goes on its own line under the phone, so phone "A" with txt "B"
     * renders as "A\nB".
     */
    private void initUserInfo(View view, RegisterUserInfo userInfo, String txt) {
        if (view == null || userInfo == null) {
            return;
        }

        // Initial avatar, title, and summary of the new account
        ImageView icon = (ImageView) view.findViewById(R.id.phone_icon);
        TextView title = (TextView) view.findViewById(R.id.phone_title);
        TextView summary = (TextView) view.findViewById(R.id.phone_summary);
        String userName = TextUtils.isEmpty(userInfo.userName) ?
                userInfo.maskedUserId : userInfo.userName;
        title.setText(getString(R.string.passport_registered_phone_user_name, userName));
        String phone = userInfo.phone;
        if (!TextUtils.isEmpty(txt)) {
            phone = String.format("%s\n%s", phone, txt);
        }
        summary.setText(getString(R.string.passport_registered_phone_num, phone));

        // The avatar address is handed to the base-class helper with icon as its target.
        downloadUserAvatarAndRefresh(icon, userInfo.avatarAddress, getResources());
    }

    /**
     * With activator info and an empty ticket, this logs the activator event with the action id
     * and type, then asks for confirmation first. Otherwise it logs a register-count event and
     * logs in at once, pairing the ticket with the user's ticket token. For example, a tap on
     * phone_user2 passes id 2 and type 2, which keeps its statistics apart from the first row.
     */
    private void login(final RegisterUserInfo registerUserInfo, final ActivatorPhoneInfo activatorPhoneInfo, final String phoneTicket, int actionID, int actionType) {
        boolean isGotReg = activatorPhoneInfo != null && TextUtils.isEmpty(phoneTicket);
        if (isGotReg) {
            statActivatorPhoneEvent("recycled_page_click_login_btn", actionID, actionType);
            confirmIsYorAccount(registerUserInfo, activatorPhoneInfo);
        } else {
            statPhoneRegisterCountEvent("recycled_page_click_login_btn", mIsUplinkReg);
            // On this path registerUserInfo must be non-null because its ticketToken is read.
            loginByPhone(new PhoneTicketLoginParams.Builder()
                    .phoneTicketToken(phoneTicket, registerUserInfo.ticketToken).build());
        }
    }

    /**
     * info is required, and a null value throws IllegalArgumentException. Caller extras are copied
     * first, so the keys written after them win on a clash. The login callback is set on the
     * instance rather than stored in the arguments, so onCreate cannot restore it.
     */
    public static ProbablyRecyclePhoneFragment newInstance(RegisterUserInfo info,
                                                           String phoneNum,
                                                           boolean isUplinkReg,
                                                           Bundle extras,
                                                           BaseFragment.OnLoginInterface onLoginInterface) {
        if (info == null) {
            throw new IllegalArgumentException("register user info should not be null");
        }

        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.putParcelable(KEY_REGISTER_USER_INFO, info);
        bundle.putString("extra_phone", phoneNum);
        bundle.putBoolean("extra_is_uplink_reg", isUplinkReg);

        ProbablyRecyclePhoneFragment fragment = new ProbablyRecyclePhoneFragment();
        fragment.setArguments(bundle);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;

    }

    /**
     * Uses the same path test as login. The activator branch hands the field mActivatorPhoneInfo
     * to the blocking register helper. The ticket branch builds token params and registers with
     * the phone of the first user info.
     */
    private void register(final RegisterUserInfo registerUserInfo, final ActivatorPhoneInfo activatorPhoneInfo, final String phoneTicket, int actionID, int actionType) {
        boolean isGotReg = activatorPhoneInfo != null && TextUtils.isEmpty(phoneTicket);
        if (isGotReg) {
            statActivatorPhoneEvent("recycled_page_click_reg_btn", actionID, actionType);
            blockingRegisterGivenNeedPwdConfigure(mActivatorPhoneInfo);
        } else {
            statPhoneRegisterCountEvent("recycled_page_click_reg_btn", mIsUplinkReg);
            PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
                    .phoneTicketToken(phoneTicket, registerUserInfo.ticketToken).build();
            registerGivenNeedPwdConfigure(mRegisterUserInfo.phone, params);
        }
    }


    @Override
    public void onClick(View v) {
        // Action id 1 marks the single-account buttons and id 2 the two-account rows, whose type 1
        // or 2 names the row. Both other-account entries log the same event and switch to phone
        // login.
        int id = v.getId();
        if (id == R.id.btn_login_account) { // login
            /* login account */
            login(mRegisterUserInfo, mActivatorPhoneInfo, mPhoneNum, 1, 0);
        } else if (id == R.id.phone_user1) {
            /* ready for login */
            login(mRegisterUserInfo, mActivatorPhoneInfo, mPhoneNum, 2, 1);
        } else if (id == R.id.phone_user2) {
            login(mRegisterUserInfo2, mActivatorPhoneInfo2, mPhoneNum, 2, 2);
        } else if (id == R.id.btn_reg_account) {
            /* register account */
            register(mRegisterUserInfo, mActivatorPhoneInfo, mPhoneNum, 1, 0);
        } else if (id == R.id.login_other_account) {
            /* choose login other account */
            statActivatorPhoneEvent("login_other_account", 0);
            blockingSwitchToPhoneLoginFragment();
        } else if (id == R.id.btn_skip_login) {
            // The skip button is visible only on the setup guide when activator info exists; see
            // onCreateView.
            blockingSkipLoginDialogForFindDevice();
        } else if (id == R.id.other_account_layout) {
            /* login other account */
            statActivatorPhoneEvent("login_other_account", 0);
            blockingSwitchToPhoneLoginFragment();
        } else if (id == R.id.reg_new_account) {
            statActivatorPhoneEvent("click_downLink_reg_btn", 0);
            blockingSwitchToInputPhoneRegisterFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // A recreated fragment reads the removed values back from its saved state.
        Bundle values = savedInstanceState != null ? savedInstanceState : extras;
        mRegisterUserInfo = values.getParcelable(KEY_REGISTER_USER_INFO);
        mActivatorPhoneInfo = values.getParcelable(KEY_ACTIVATOR_PHONE_INFO);
        extras.remove(KEY_REGISTER_USER_INFO);
        extras.remove(KEY_ACTIVATOR_PHONE_INFO);

        mRegisterUserInfo2 = values.getParcelable(KEY_REGISTER_USER_INFO2);
        mActivatorPhoneInfo2 = values.getParcelable(KEY_ACTIVATOR_PHONE_INFO2);
        extras.remove(KEY_REGISTER_USER_INFO2);
        extras.remove(KEY_ACTIVATOR_PHONE_INFO2);

        mPhoneNum = values.getString("extra_phone");
        extras.remove("extra_phone");

        // The uplink flag is neither removed nor saved, so it always comes from the arguments,
        // even after recreation.
        mIsUplinkReg = extras.getBoolean("extra_is_uplink_reg");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_REGISTER_USER_INFO, mRegisterUserInfo);
        outState.putParcelable(KEY_ACTIVATOR_PHONE_INFO, mActivatorPhoneInfo);
        outState.putParcelable(KEY_REGISTER_USER_INFO2, mRegisterUserInfo2);
        outState.putParcelable(KEY_ACTIVATOR_PHONE_INFO2, mActivatorPhoneInfo2);
        outState.putString("extra_phone", mPhoneNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True when either second value is missing, meaning only one candidate exists; in that
        // case isSameAccount is false.
        boolean isMultiAccount = mRegisterUserInfo2 == null || mActivatorPhoneInfo2 == null;
        // Two candidates with equal user ids still count as one account. For example, both infos
        // with userId "1" give the single layout, with the second phone added under the first in
        // the summary.
        boolean isSameAccount = !isMultiAccount && TextUtils.equals(mRegisterUserInfo.userId, mRegisterUserInfo2.userId);
        boolean isSingleAccount = isMultiAccount || isSameAccount;
        int layoutId;
        // mOnSetupGuide comes from the base class and swaps in the provisioning variant of either
        // layout.
        if (mOnSetupGuide) {
            layoutId = isSingleAccount ? R.layout.passport_miui_provision_probably_recycle_phone : R.layout.passport_miui_provision_activator_phones_layout;
        } else {
            layoutId = isSingleAccount ? R.layout.passport_probably_recycle_phone : R.layout.passport_activator_phones_layout;
        }
        View view = inflater.inflate(layoutId, container, false);

        TextView loginOtherAccount = (TextView) view
                .findViewById(R.id.login_other_account);
        // Optional views are null-checked because not every layout contains them.
        if (loginOtherAccount != null) {
            loginOtherAccount.setOnClickListener(this);
        }

        TextView downLinkReg = (TextView) view.findViewById(R.id.reg_new_account);
        if (downLinkReg != null) {
            downLinkReg.setVisibility(View.VISIBLE);
            downLinkReg.setOnClickListener(this);
        }

        final Button login = (Button) view.findViewById(R.id.btn_login_account);
        final Button register = (Button) view.findViewById(R.id.btn_reg_account);
        final View userView1 = view.findViewById(R.id.phone_user1);
        final View userView2 = view.findViewById(R.id.phone_user2);
        final View otherView = view.findViewById(R.id.other_account_layout);
        TextView topPrompt = (TextView) view.findViewById(R.id.top_prompt);
        if (topPrompt != null) {
            topPrompt.setText(R.string.passport_select_the_recycle_phone_login);
        }
        // The single layout is filled at the root view and uses the two buttons. The two-account
        // layout fills each row view and makes the rows the click targets.
        if (isSingleAccount) {
            // Show single account
            // initialize the new user information
            if (isSameAccount) {
                initUserInfo(view, mRegisterUserInfo, mRegisterUserInfo2.phone);
            } else {
                initUserInfo(view, mRegisterUserInfo, null);
            }

            // login and register are used without null checks, so both single-account layouts must
            // contain these buttons.
            login.setOnClickListener(this);
            register.setOnClickListener(this);
        } else {
            // Show multi-account
            userView1.setOnClickListener(this);
            userView2.setOnClickListener(this);

            initUserInfo(userView1, mRegisterUserInfo, null);
            initUserInfo(userView2, mRegisterUserInfo2, null);
            // Shows the right arrow on each account row.
            userView1.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            userView2.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);

            if (otherView != null) {
                otherView.setOnClickListener(this);
                ((TextView) otherView.findViewById(R.id.phone_title))
                        .setText(R.string.passport_login_other_account);
                otherView.findViewById(R.id.phone_summary).setVisibility(View.GONE);
                otherView.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            }

        }

        // While the license box is unchecked, every action control is disabled. The null checks
        // cover views that the current layout lacks.
        final CheckBox checkBoxLicense = (CheckBox) view.findViewById(R.id.license);
        new UserLicenseUtils().initLicenseCheckBox(getActivity(), checkBoxLicense, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (login != null) {
                    login.setEnabled(isChecked);
                }
                if (register != null) {
                    register.setEnabled(isChecked);
                }
                if (userView1 != null) {
                    userView1.setEnabled(isChecked);
                }
                if (userView2 != null) {
                    userView2.setEnabled(isChecked);
                }
                if (loginOtherAccount != null) {
                    loginOtherAccount.setEnabled(isChecked);
                }
                if (otherView != null) {
                    otherView.setEnabled(isChecked);
                }
                if (downLinkReg != null) {
                    downLinkReg.setEnabled(isChecked);
                }
            }
        });

        TextView extraLicense = (TextView) view.findViewById(R.id.extra_license);
        // The operator copy text and its link both come from the activator info, so this entry
        // appears only when that info exists.
        if (extraLicense != null && mActivatorPhoneInfo != null) {
            extraLicense.setVisibility(View.VISIBLE);
            extraLicense.setText(mActivatorPhoneInfo.copyWriter);
            extraLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = LicenseActivity.newCustomLicenseInstance(getActivity(), mActivatorPhoneInfo.operatorLink);
                    startActivity(intent);
                }
            });
        }

        TextView skipLoginBtn = (TextView) view.findViewById(R.id.btn_skip_login);
        if (skipLoginBtn != null) {
            // Visible only during the setup guide with activator info; otherwise it is GONE,
            // though still wired to onClick.
            boolean showSkipLoginBtn = mOnSetupGuide && mActivatorPhoneInfo != null;
            skipLoginBtn.setVisibility(showSkipLoginBtn ? View.VISIBLE : View.GONE);
            skipLoginBtn.setOnClickListener(this);
        }

        // Outside the activator path, meaning no activator info or a non-empty phone ticket, the
        // license box, extra license and other-account link are hidden. INVISIBLE keeps their
        // space, while GONE removes it.
        boolean isGotReg = mActivatorPhoneInfo != null && TextUtils.isEmpty(mPhoneNum);
        if (!isGotReg) {
            checkBoxLicense.setVisibility(View.INVISIBLE);
            extraLicense.setVisibility(View.INVISIBLE);
            loginOtherAccount.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void statProvisionClickConfirmSkipLoginBtn() {
        super.statProvisionClickConfirmSkipLoginBtn();
        statActivatorPhoneEvent("provision_click_confirm_skip_login_btn", 0);
    }

    @Override
    public void statProvisionClickSkipLoginBtn() {
        super.statProvisionClickSkipLoginBtn();
        statActivatorPhoneEvent("provision_click_skip_login_btn", 0);
    }

    @Override
    public String getPageName() {
        return TAG;
    }
}
