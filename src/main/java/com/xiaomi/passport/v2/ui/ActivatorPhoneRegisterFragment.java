/*
 * Shows a registration screen that offers one or two phone numbers already known on the device and
 * starts account registration for the one the user picks. The two factory methods pack user info,
 * SIM activation info and extras into the arguments. onCreate moves these into fields and strips
 * them from the arguments, and onSaveInstanceState writes them back out so a recreated fragment
 * can restore them. onCreateView picks a one-number or two-SIM layout and routes clicks to
 * onClick, and a license checkbox gates every clickable entry. onClick hands the chosen pair to
 * register, which picks either the need-password register call or the phone-ticket register call.
 */
package com.xiaomi.passport.v2.ui;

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
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.interfaces.PassportInterface;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.LicenseActivity;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

public class ActivatorPhoneRegisterFragment extends PhoneLoginBaseFragment implements View.OnClickListener{

    /**
     * Also returned by getPageName as this page's name.
     */
    private static final String TAG = "ActivatorRegisterFragment";
    /**
     * These keys are used both in the arguments built by the factories and in the saved instance
     * state.
     */
    private static final String KEY_REGISTER_USER_INFO = "register_user_info";
    private static final String KEY_ACTIVATOR_PHONE_INFO = "activator_phone_info";
    private static final String KEY_REGISTER_USER_INFO2 = "register_user_info2";
    private static final String KEY_ACTIVATOR_PHONE_INFO2 = "activator_phone_info2";

    /**
     * First, or only, number: its user info supplies the displayed phone and the ticket token, and
     * its activation info supplies the SIM slot and the operator license text.
     */
    private RegisterUserInfo mRegisterUserInfo;
    private ActivatorPhoneInfo mActivatorPhoneInfo;
    private String mPhoneNum;//激活的手机号码
    /**
     * Second SIM's pair; the dual layout is used only when both of these are non-null.
     */
    private RegisterUserInfo mRegisterUserInfo2;
    private ActivatorPhoneInfo mActivatorPhoneInfo2;

    /**
     * Builds a one-number instance from a known phone number with no activation info, so the
     * screen uses the single layout and register takes the phone-ticket path.
     */
    public static final ActivatorPhoneRegisterFragment newInputPhoneInstance(final String phoneNum,
                                                                             RegisterUserInfo registerUserInfo,
                                                                             Bundle extras,
                                                                             BaseFragment.OnLoginInterface onLoginInterface){
        // Extras are copied first, so the fixed keys put after them replace any same-named entries
        // in extras.
        final Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putParcelable(KEY_REGISTER_USER_INFO, registerUserInfo);
        args.putString("extra_phone", phoneNum);
        ActivatorPhoneRegisterFragment fragment = new ActivatorPhoneRegisterFragment();
        fragment.setArguments(args);
        // The login callback is kept on the instance, not in the arguments bundle.
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    /**
     * Builds a two-SIM instance. No phone number is stored, so mPhoneNum stays null and register
     * takes the need-password path for either row.
     */
    public static final ActivatorPhoneRegisterFragment newDualPhoneInstance(RegisterUserInfo registerUserInfo,
                                                                            ActivatorPhoneInfo activatorPhoneInfo,
                                                                            RegisterUserInfo registerUserInfo2,
                                                                            ActivatorPhoneInfo activatorPhoneInfo2,
                                                                            Bundle extras,
                                                                            BaseFragment.OnLoginInterface onLoginInterface){

        final Bundle args = new Bundle();
        if (extras != null){
            args.putAll(extras);
        }
        args.putParcelable(KEY_REGISTER_USER_INFO, registerUserInfo);
        args.putParcelable(KEY_ACTIVATOR_PHONE_INFO, activatorPhoneInfo);
        args.putParcelable(KEY_REGISTER_USER_INFO2, registerUserInfo2);
        args.putParcelable(KEY_ACTIVATOR_PHONE_INFO2, activatorPhoneInfo2);
        ActivatorPhoneRegisterFragment fragment = new ActivatorPhoneRegisterFragment();
        fragment.setArguments(args);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as the factories do, because keys are removed from them below
        // without a null check.
        Bundle args = getArguments();
        // A recreated fragment reads the values back from its saved state, as its arguments no
        // longer hold them.
        Bundle values = savedInstanceState != null ? savedInstanceState : args;
        mRegisterUserInfo = values.getParcelable(KEY_REGISTER_USER_INFO);
        mActivatorPhoneInfo = values.getParcelable(KEY_ACTIVATOR_PHONE_INFO);
        // After removal the fields hold the only copy, which is why onSaveInstanceState must write
        // every one of them back.
        args.remove(KEY_REGISTER_USER_INFO);
        args.remove(KEY_ACTIVATOR_PHONE_INFO);

        mRegisterUserInfo2 = values.getParcelable(KEY_REGISTER_USER_INFO2);
        mActivatorPhoneInfo2 = values.getParcelable(KEY_ACTIVATOR_PHONE_INFO2);
        args.remove(KEY_REGISTER_USER_INFO2);
        args.remove(KEY_ACTIVATOR_PHONE_INFO2);

        // Null for a dual-SIM instance, since only the input-phone factory stores this key.
        mPhoneNum = values.getString("extra_phone");
        args.remove("extra_phone");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the keys read in onCreate. Dropping one here would leave that field null after
        // recreation.
        outState.putParcelable(KEY_REGISTER_USER_INFO, mRegisterUserInfo);
        outState.putParcelable(KEY_ACTIVATOR_PHONE_INFO, mActivatorPhoneInfo);
        outState.putParcelable(KEY_REGISTER_USER_INFO2, mRegisterUserInfo2);
        outState.putParcelable(KEY_ACTIVATOR_PHONE_INFO2, mActivatorPhoneInfo2);
        outState.putString("extra_phone", mPhoneNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Example: a dual instance given a null second user info still gets the single layout and
        // shows only the first number.
        boolean singlePhone = true;
        if (mRegisterUserInfo2 != null && mActivatorPhoneInfo2 != null){
            singlePhone = false;
        } else {
            singlePhone = true;
        }
        View contentView = null;
        if (singlePhone) {
            // mOnSetupGuide selects the provisioning-styled variant of each layout.
            int fastRegisterLayout = mOnSetupGuide ? R.layout.passport_miui_provision_activator_phone_register : R.layout.passport_activator_phone_register;
            contentView = inflater.inflate(fastRegisterLayout, container, false);
        } else {
            int layout = mOnSetupGuide ? R.layout.passport_miui_provision_activator_phones_layout : R.layout.passport_activator_phones_layout;
            contentView = inflater.inflate(layout, container, false);
        }
        // Views absent from the inflated layout come back null. Optional ones are null-checked
        // below, but the register button is used unchecked in single mode and both rows are used
        // unchecked in dual mode.
        View viewPhoneUser1 = contentView.findViewById(R.id.phone_user1);
        View viewPhoneUser2 = contentView.findViewById(R.id.phone_user2);
        Button btnRegister = (Button) contentView.findViewById(R.id.btn_register);
        View viewOtherAccount = contentView.findViewById(R.id.other_account_layout);

        TextView topPrompt = (TextView) contentView.findViewById(R.id.top_prompt);
        if (topPrompt != null){
            topPrompt.setText(R.string.passport_select_the_register_phone);
        }
        TextView registerAccount = (TextView) contentView.findViewById(R.id.reg_new_account);
        if(registerAccount != null) {
            registerAccount.setVisibility(View.GONE);
        }

        if (singlePhone){
            btnRegister.setOnClickListener(this);
            TextView tvFastLoginPhoneNum = (TextView) contentView.findViewById(R.id.user_phone);
            // In single mode the first user info must be non-null, since its phone is formatted
            // into the label.
            tvFastLoginPhoneNum.setText(getString(R.string.passport_registered_phone_num, mRegisterUserInfo.phone));
        } else {
            viewPhoneUser1.setOnClickListener(this);
            viewPhoneUser2.setOnClickListener(this);
            viewPhoneUser1.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            viewPhoneUser2.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            ((ImageView) viewPhoneUser1.findViewById(R.id.phone_icon)).setImageResource(mOnSetupGuide ? R.drawable.passport_miui_provision_sim_dual : R.drawable.passport_sim_dual);
            ((TextView) viewPhoneUser1.findViewById(R.id.phone_title)).setText(mRegisterUserInfo.phone);
            TextView tvOperator1 = (TextView) viewPhoneUser1.findViewById(R.id.phone_summary);

            ((ImageView) viewPhoneUser2.findViewById(R.id.phone_icon)).setImageResource(mOnSetupGuide ? R.drawable.passport_miui_provision_sim_dual : R.drawable.passport_sim_dual);
            ((TextView) viewPhoneUser2.findViewById(R.id.phone_title)).setText(mRegisterUserInfo2.phone);
            TextView tvOperator2 = (TextView) viewPhoneUser2.findViewById(R.id.phone_summary);
            // Operator names are looked up by each SIM's slot id. Without a passport interface,
            // both summary lines are hidden instead.
            PassportInterface passportInterface = PassportExternal.getPassportInterface();
            if (passportInterface != null) {
                tvOperator1.setText(passportInterface.getSimOperatorName(mActivatorPhoneInfo.slotId));
                tvOperator2.setText(passportInterface.getSimOperatorName(mActivatorPhoneInfo2.slotId));
            } else {
                tvOperator1.setVisibility(View.GONE);
                tvOperator2.setVisibility(View.GONE);
            }

            // The other-account row exists only in some dual layouts. It reuses the row views to
            // show a fixed title and an arrow, with no summary.
            if (viewOtherAccount != null){
                viewOtherAccount.setOnClickListener(this);
                ((TextView)viewOtherAccount.findViewById(R.id.phone_title)).setText(R.string.passport_login_other_account);
                viewOtherAccount.findViewById(R.id.phone_summary).setVisibility(View.GONE);
                viewOtherAccount.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            }
        }

        TextView loginOtherAccount = (TextView) contentView.findViewById(R.id.login_other_account);
        if(loginOtherAccount != null){
            loginOtherAccount.setOnClickListener(this);
        }

        CheckBox cbLicense = (CheckBox) contentView.findViewById(R.id.license);
        final UserLicenseUtils licenseUtility = new UserLicenseUtils();
        // Turns every clickable entry on or off with the checkbox, so no register or switch action
        // can fire until the license is accepted. The listener captures the view locals found
        // above.
        licenseUtility.initLicenseCheckBox(getActivity(), cbLicense, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (btnRegister != null) btnRegister.setEnabled(isChecked);
                if (viewPhoneUser1 != null) viewPhoneUser1.setEnabled(isChecked);
                if (viewPhoneUser2 != null) viewPhoneUser2.setEnabled(isChecked);
                if (loginOtherAccount != null) loginOtherAccount.setEnabled(isChecked);
                if (viewOtherAccount != null) viewOtherAccount.setEnabled(isChecked);
            }
        });


        TextView providerLicense = (TextView) contentView.findViewById(R.id.extra_license);
        // Shown only when activation info exists, such as in a dual instance. Tapping it opens the
        // operator's license link in LicenseActivity.
        if (providerLicense != null && mActivatorPhoneInfo != null) {
            providerLicense.setVisibility(View.VISIBLE);
            providerLicense.setText(mActivatorPhoneInfo.copyWriter);
            providerLicense.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = LicenseActivity.newCustomLicenseInstance(
                            getActivity(),
                            mActivatorPhoneInfo.operatorLink);
                    startActivity(intent);
                }
            });
        }

        TextView btnSkipLogin = (TextView) contentView.findViewById(R.id.btn_skip_login);
        if(btnSkipLogin != null){
            // Skipping login is offered only in the setup guide, and a click goes to the
            // skip-login dialog through onClick.
            btnSkipLogin.setVisibility(mOnSetupGuide ? View.VISIBLE : View.GONE);
            btnSkipLogin.setOnClickListener(this);
        }

        return contentView;
    }

    /**
     * operation and pos are reported only on the need-password path. Example: a dual row has
     * non-null activation info and a null mPhoneNum, so needPwd is true and registration uses that
     * row's activation info.
     */
    private void register(RegisterUserInfo authorizedPhoneInfo, ActivatorPhoneInfo activatorPhoneInfo, String phoneNum, int operation, int pos){
        boolean needPwd = activatorPhoneInfo != null && TextUtils.isEmpty(phoneNum);
        if (needPwd) {
            statActivatorPhoneEvent("click_reg_btn", operation, pos);
            blockingRegisterGivenNeedPwdConfigure(activatorPhoneInfo);
        } else {
            statPhoneTicketEvent( "click_reg_btn");
            final PhoneTokenRegisterParams phoneTokenRegisterParams =
                    new PhoneTokenRegisterParams.Builder().phoneTicketToken(phoneNum, authorizedPhoneInfo.ticketToken).build();
            // The phone argument always comes from the first user info, whichever user info
            // supplied the ticket token.
            registerGivenNeedPwdConfigure(mRegisterUserInfo.phone, phoneTokenRegisterParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // operation 1 means the single-number button and 2 means a dual-SIM row. pos is 0 for the
        // single button and 1 or 2 for the row's SIM.
        if (id == R.id.btn_register) {//单一号码快速注册
            register(mRegisterUserInfo, mActivatorPhoneInfo, mPhoneNum, 1, 0);
        } else if (id == R.id.phone_user1) {//双卡，卡1
            register(mRegisterUserInfo, mActivatorPhoneInfo, mPhoneNum, 2, 1);
        } else if (id == R.id.phone_user2) {//双卡，卡2
            register(mRegisterUserInfo2, mActivatorPhoneInfo2, mPhoneNum, 2, 2);
        } else if (id == R.id.login_other_account) {//使用其他号码登录
            statActivatorPhoneEvent("login_other_account", "register");
            blockingSwitchToPhoneLoginFragment();
        } else if (id == R.id.btn_skip_login) {
            blockingSkipLoginDialogForFindDevice();
        } else if (id == R.id.other_account_layout) {
            // Same event and switch as the login_other_account entry, for the row-style link in
            // the dual layout.
            statActivatorPhoneEvent("login_other_account", "register");
            blockingSwitchToPhoneLoginFragment();
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void statProvisionClickSkipLoginBtn() {
        // Logs the base statistic, then a second activator-phone event with a value of 0.
        super.statProvisionClickSkipLoginBtn();
        statActivatorPhoneEvent("provision_click_skip_login_btn", 0);
    }

    @Override
    public void statProvisionClickConfirmSkipLoginBtn() {
        super.statProvisionClickConfirmSkipLoginBtn();
        statActivatorPhoneEvent("provision_click_confirm_skip_login_btn", 0);
    }
}
