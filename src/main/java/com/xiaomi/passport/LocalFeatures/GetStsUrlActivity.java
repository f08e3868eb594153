/*
 * Hosts GetStsUrlFragment as the whole content of this activity and passes the launching intent's
 * extras on to it as the fragment's arguments.
 */
package com.xiaomi.passport.LocalFeatures;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.XMPassportSettings;

public class GetStsUrlActivity extends Activity {

    private static final String TAG_GET_STS_URL = "sts_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XMPassportSettings.ensureApplicationContext(getApplication());
        FragmentManager fm = getFragmentManager();
        // The fragment is looked up by tag first, so a recreated activity reuses the restored
        // fragment instead of adding a second one with fresh arguments.
        GetStsUrlFragment getFragment = (GetStsUrlFragment) fm.findFragmentByTag(TAG_GET_STS_URL);
        if (getFragment == null) {
            getFragment = new GetStsUrlFragment();
            getFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(android.R.id.content, getFragment, TAG_GET_STS_URL).commit();
        }
    }
}
