/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.app.Fragment;
import android.app.FragmentManager;

public class FriendlyFragmentUtils {
    public static void addFragment(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /** Adds the fragment unless the container already holds one; answers the one that shows. */
    public static Fragment addFragmentIfNonExist(FragmentManager fm, int containerId, Fragment fragment) {
        Fragment existing = fm.findFragmentById(containerId);
        if (existing != null) {
            return existing;
        }
        addFragment(fm, containerId, fragment);
        return fragment;
    }
}
