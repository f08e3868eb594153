/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;

/** The accounts of the phone's SIM numbers: one button each signs in with that SIM. */
public class ActivatorPhoneLoginFragment extends PhoneLoginBaseFragment {
    private static final String TAG = "ActivatorPhoneLoginFragment";

    public static ActivatorPhoneLoginFragment newInstance(RegisterUserInfo userInfo, ActivatorPhoneInfo phoneInfo,
            RegisterUserInfo userInfo2, ActivatorPhoneInfo phoneInfo2, Bundle arguments,
            BaseFragment.OnLoginInterface onLoginInterface) {
        Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);
        args.putParcelable("user_info", userInfo);
        args.putParcelable("phone_info", phoneInfo);
        args.putParcelable("user_info2", userInfo2);
        args.putParcelable("phone_info2", phoneInfo2);
        ActivatorPhoneLoginFragment fragment = new ActivatorPhoneLoginFragment();
        fragment.setArguments(args);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        addRow(root, "user_info", "phone_info");
        addRow(root, "user_info2", "phone_info2");
        return root;
    }

    private void addRow(LinearLayout root, String userKey, String phoneKey) {
        RegisterUserInfo user = getArguments().getParcelable(userKey);
        final ActivatorPhoneInfo phone = getArguments().getParcelable(phoneKey);
        if (user == null || phone == null) {
            return;
        }
        Button login = new Button(getActivity());
        login.setText(getString(R.string.passport_login) + " " + (user.userName != null ? user.userName : phone.phone));
        login.setOnClickListener(v -> blockingLoginByActivatorPhone(phone));
        root.addView(login);
    }
}
