/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

/** Sign-in's second step: the code the server sent, and whether to trust this phone. */
public class LoginStep2InputFragment extends BaseFragment {
    private static final String TAG = "LoginStep2InputFragment";

    public static LoginStep2InputFragment getLoginStep2InputFragment(String userId, String serviceId, String sign,
            String qs, String callback, String step1Token, OnLoginInterface onLoginInterface, boolean onSetupGuide) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("service_id", serviceId);
        args.putString("sign", sign);
        args.putString("qs", qs);
        args.putString("callback", callback);
        args.putString("step1Token", step1Token);
        args.putBoolean("extra_show_skip_login", onSetupGuide);
        LoginStep2InputFragment fragment = new LoginStep2InputFragment();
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
        final EditText code = new EditText(getActivity());
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(code);
        final CheckBox trust = new CheckBox(getActivity());
        root.addView(trust);
        Button confirm = new Button(getActivity());
        confirm.setText(R.string.passport_login);
        confirm.setOnClickListener(v -> {
            if (TextUtils.isEmpty(code.getText())) {
                code.setError(getString(R.string.passport_error_empty_vcode));
                return;
            }
            login(code.getText().toString(), trust.isChecked(), code);
        });
        root.addView(confirm);
        return root;
    }

    private void login(final String vcode, final boolean trust, final EditText codeView) {
        final Bundle a = getArguments();
        new AsyncTask<Void, Void, AccountInfo>() {
            @Override
            protected AccountInfo doInBackground(Void... voids) {
                try {
                    return AccountHelper.getStsUrlByStep2(a.getString("userId"), vcode,
                            new MetaLoginData(a.getString("sign"), a.getString("qs"), a.getString("callback")),
                            trust, a.getString("step1Token"), mServiceId);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                if (getActivity() == null) {
                    return;
                }
                if (accountInfo == null) {
                    codeView.setError(getString(R.string.passport_wrong_vcode));
                } else {
                    onLoginSuccess(accountInfo, false);
                }
            }
        }.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }
}
