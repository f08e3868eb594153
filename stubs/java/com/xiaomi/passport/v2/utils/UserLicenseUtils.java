/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** The user-agreement box: the screen's button follows whether the user ticked it. */
public class UserLicenseUtils {
    public void initLicenseCheckBox(Activity activity, CheckBox checkBox,
            CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
        listener.onCheckedChanged(checkBox, checkBox.isChecked());
    }
}
