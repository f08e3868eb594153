/*
 * Hosts the registration and password-setup flow. onCreate reads a register-type index and a
 * back-key flag from the launching intent, picks one fragment for that type and passes it all the
 * intent extras as arguments. When the flag is set, both the back key and the action-bar home
 * button (which goes through onBackPressed) do nothing. Each pause stops GetBackPasswordExecutor
 * work if needed, and both creation and each resume call finishIfAccountExist.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.v2.ui.PhoneTicketRegisterFragment;
import com.xiaomi.passport.v2.ui.ProbablyRecyclePhoneFragment;

public class RegisterAccountActivity extends BaseActivity {

    private boolean mDisableBackKey;

    public RegisterAccountActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guardian check runs before any extra is read, so an intent it rejects finishes the
        // activity without its extras being used.
        ParcelableAttackGuardian guardian = new ParcelableAttackGuardian();
        if (!guardian.safeCheck(RegisterAccountActivity.this)) {
            finish();
            return;
        }
        // A true result ends onCreate here, so no title or fragment is set up.
        if (finishIfAccountExist()) {
            // fail fast
            return;
        }
        SysHelper.setOrientationPortrait(this);
        Intent intent = getIntent();
        mDisableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);
        // The extra holds a RegisterType ordinal; when it is absent the default 0 selects the
        // first enum constant.
        int oridinal = intent.getIntExtra("register_type_index", 0);
        RegisterType registerType = RegisterType.values()[oridinal];

        ActionBar actionBar = getActionBar();

        // These defaults stay for any type that matches no branch below, giving the phone-ticket
        // fragment with the registration title; only RESET_PASSWORD changes the title.
        int titleResId = R.string.passport_title_reg;
        Fragment fragment = new PhoneTicketRegisterFragment();
        if (registerType == RegisterType.DOWN_LINK_PHONE) {
            fragment = new PhoneTicketRegisterFragment();
        } else if (registerType == RegisterType.SET_PASSWORD) {
            fragment = new InputRegisterPasswordFragment();
        } else if (registerType == RegisterType.RESET_PASSWORD) {
            titleResId = R.string.passport_reset_password_title;
            fragment = new InputRegisterPasswordFragment();
        } else if (registerType == RegisterType.POSSIBLY_RECYCLED_PHONE) {
            fragment = new ProbablyRecyclePhoneFragment();
        } else if (registerType == RegisterType.EMAIL_REG) {
            fragment = new InputRegisterEmailFragment();
        }

        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }

        // The full extras, including the type index and back-key flag, become the fragment's
        // arguments so it reads the same inputs the activity was launched with.
        Bundle arguments = getIntent().getExtras();
        fragment.setArguments(arguments);
        FriendlyFragmentUtils.addFragment(getFragmentManager(), android.R.id.content, fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routing the home button through onBackPressed makes the disable-back flag apply to it as
        // well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDisableBackKey) {
            // Disable back user
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        GetBackPasswordExecutor.stopIfNeeded();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        finishIfAccountExist();
    }
}
