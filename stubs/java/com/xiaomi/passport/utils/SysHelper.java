/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

public class SysHelper {
    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        replaceToFragment(activity, fragment, addToBackStack, android.R.id.content);
    }

    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack,
            int containerId) {
        android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public static void displaySoftInputIfNeed(Context context, EditText view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Shows or hides the password's characters; the eye icon shows its state as selected. */
    public static void updateShowPasswordState(EditText passwordView, ImageView showPwdView, boolean show,
            Resources res, boolean onSetupGuide) {
        int selection = passwordView.getSelectionEnd();
        passwordView.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (selection >= 0) {
            passwordView.setSelection(selection);
        }
        showPwdView.setSelected(show);
    }

    /** 8 to 16 characters with at least one letter and one digit. */
    public static boolean checkPasswordPattern(String password) {
        return password != null && password.length() >= 8 && password.length() <= 16
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /** The avatar AccountHelper.downloadAvatarImage kept for the user, or null. */
    public static Bitmap getAvatarBitmap(Context context, String userId) {
        File file = AccountHelper.avatarFile(context, userId);
        return file.exists() ? android.graphics.BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
