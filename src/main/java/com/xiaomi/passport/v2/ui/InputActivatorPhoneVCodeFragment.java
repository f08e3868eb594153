/*
 * Login page where the user types the SMS code sent to one activator phone. newInstance copies the
 * caller's bundle and adds the phone info, which onCreate reads back. onCreateView shows the
 * number, wires the resend link and the login button to onClick, and starts the resend countdown.
 * Resending builds ticket params from the activator token and mServiceId. Logging in builds ticket
 * login params from that same token plus the typed code and passes them to loginByPhone.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;

public class InputActivatorPhoneVCodeFragment extends PhoneLoginBaseFragment implements View.OnClickListener {

    private static final String TAG = "InputActivatorPhoneVCode";

    private static final String KEY_ACTIVATOR_PHONE_INFO = "activator_phone_info";

    private EditText mInputVCodeView;

    private ActivatorPhoneInfo mActivatorPhoneInfo;

    private TextView mSendVCodeNoticeView;

    public InputActivatorPhoneVCodeFragment() {
    }

    /**
     * The caller's arguments are copied first, so the phone info put afterwards replaces any value
     * stored under the same key.
     */
    public static InputActivatorPhoneVCodeFragment newInstance(ActivatorPhoneInfo activatorPhoneInfo, Bundle bundle, BaseFragment.OnLoginInterface l) {
        Bundle args = new Bundle();
        if (null != bundle) {
            args.putAll(bundle);
        }
        args.putParcelable(KEY_ACTIVATOR_PHONE_INFO, activatorPhoneInfo);

        InputActivatorPhoneVCodeFragment inputActivatorPhoneVCodeFragment = new InputActivatorPhoneVCodeFragment();
        inputActivatorPhoneVCodeFragment.setArguments(args);
        inputActivatorPhoneVCodeFragment.setOnLoginInterface(l);

        return inputActivatorPhoneVCodeFragment;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects arguments to be set, as newInstance does; mActivatorPhoneInfo is then used by
        // every later method.
        mActivatorPhoneInfo = args.getParcelable(KEY_ACTIVATOR_PHONE_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_input_phone_vcode, container, false);

        TextView smsSendNoticeView = (TextView) rootView.findViewById(R.id.sms_send_notice);
        // The prompt format string receives the phone field of the activator info.
        String smsSendNoticeStr = String.format(getString(R.string.passport_vcode_sms_send_prompt), mActivatorPhoneInfo.phone);
        smsSendNoticeView.setText(smsSendNoticeStr);

        mInputVCodeView = (EditText) rootView.findViewById(R.id.ev_verify_code);
        mSendVCodeNoticeView = (TextView) rootView.findViewById(R.id.get_vcode_notice);
        mSendVCodeNoticeView.setOnClickListener(this);

        Button verifyButtonView = (Button) rootView.findViewById(R.id.btn_verify);
        verifyButtonView.setText(R.string.passport_login);
        verifyButtonView.setOnClickListener(this);

        CheckBox trustDeviceView = (CheckBox) rootView.findViewById(R.id.trust_device);
        trustDeviceView.setVisibility(View.GONE);

        countDownGetVerifyCodeTime(mSendVCodeNoticeView);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_verify) {
            startLogin();
        } else if (id == R.id.get_vcode_notice) {
            sendVerifyCode();
        }

    }

    private void sendVerifyCode() {
        SendPhoneTicketParams sendPhoneTicketParams = new SendPhoneTicketParams.Builder()
            .phoneHashActivatorToken(mActivatorPhoneInfo)
            .serviceId(mServiceId)
            .build();
        sendPhoneVerifyCode(sendPhoneTicketParams, mSendVCodeNoticeView);
    }

    /**
     * Stops when getVerifyCode returns null, which it does only after marking the empty field with
     * an error.
     */
    private void startLogin() {
        String verifyCode = getVerifyCode();
        if (TextUtils.isEmpty(verifyCode)) {
            return;
        }
        PhoneTicketLoginParams phoneTicketLoginParams = new PhoneTicketLoginParams.Builder()
                .activatorPhoneTicket(mActivatorPhoneInfo, verifyCode)
                .build();
        loginByPhone(phoneTicketLoginParams);
    }

    /**
     * Returns the typed code, or null when the field is empty. On empty input it focuses the field
     * and sets its end padding to the resend notice's width, keeping the start, top and bottom
     * padding. It then shows the empty-code error.
     */
    private String getVerifyCode() {
        String verifyCode = mInputVCodeView.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            int verifyCodeTop = mInputVCodeView.getPaddingTop();
            int verifyCodeBottom = mInputVCodeView.getPaddingBottom();
            int verifyCodeEnd = mSendVCodeNoticeView.getWidth();

            mInputVCodeView.requestFocus();
            // Relative padding needs API 17; older versions set left and right padding, so the end
            // padding becomes the right edge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mInputVCodeView.setPaddingRelative(mInputVCodeView.getPaddingStart(), verifyCodeTop, verifyCodeEnd, verifyCodeBottom);
            } else {
                mInputVCodeView.setPadding(mInputVCodeView.getPaddingLeft(), verifyCodeTop, verifyCodeEnd, verifyCodeBottom);
            }
            mInputVCodeView.setError(getString(R.string.passport_error_empty_vcode));
            return null;
        }
        return verifyCode;
    }
}
