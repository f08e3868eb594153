/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.R;

/** Registration by e-mail happens on the account server's page. */
public class InputRegisterEmailFragment extends BaseFragment {
    private static final String TAG = "InputRegisterEmailFragment";

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button open = new Button(getActivity());
        open.setText(R.string.passport_title_reg);
        open.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(XMPassport.URLs.URL_ACCOUNT_BASE + "/register?type=email"))));
        return open;
    }
}
