/*
 * Supplies the two pages of the registration flow to a ViewPager2: RegisterChoseCountryFragment,
 * then RegisterCheckFragment. Each page is created by reflection from the class array the first
 * time its position is asked for. It is then cached in the SparseArray, and later calls for that
 * position return the cached instance.
 */
package com.ralvalia.groot.user.adapters;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ralvalia.groot.user.ui.fragment.RegisterCheckFragment;
import com.ralvalia.groot.user.ui.fragment.RegisterChoseCountryFragment;

public class RegisterAdapter extends FragmentStateAdapter {
    public final SparseArray<Fragment> fragments = new SparseArray<>();
    public final Class<Fragment>[] fragmentClasses = new Class[]{RegisterChoseCountryFragment.class, RegisterCheckFragment.class};

    public RegisterAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // A position outside the array throws ArrayIndexOutOfBoundsException here, before the
            // try block.
            Class<Fragment> fragmentClass = fragmentClasses[position];
            try {
                // Needs a public no-argument constructor. If newInstance throws, the error is
                // printed, nothing is cached, and null is returned.
                fragment = fragmentClass.newInstance();
                fragments.put(position, fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The page count follows the class array, so adding a class adds a page.
        return fragmentClasses.length;
    }
}
