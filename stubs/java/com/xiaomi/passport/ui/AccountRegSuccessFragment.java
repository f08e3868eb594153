/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.R;

/** Registration done: the new account's phone, and a button to go on signed in. */
public class AccountRegSuccessFragment extends BaseFragment {
    private static final String TAG = "AccountRegSuccessFragment";

    public static AccountRegSuccessFragment newPhoneInstance(String maskedPhone, AccountInfo accountInfo,
            Bundle arguments, OnLoginInterface onLoginInterface) {
        Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);
        args.putString("masked_phone", maskedPhone);
        args.putParcelable("account_info", accountInfo);
        AccountRegSuccessFragment fragment = new AccountRegSuccessFragment();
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
        TextView phone = new TextView(getActivity());
        phone.setText(getArguments().getString("masked_phone"));
        root.addView(phone);
        Button go = new Button(getActivity());
        go.setText(R.string.passport_login);
        go.setOnClickListener(v -> {
            AccountInfo info = getArguments().getParcelable("account_info");
            onLoginSuccess(info, false);
        });
        root.addView(go);
        return root;
    }
}
