/*
 * Feeds the home pager with one HomeFragment per entry of KeyUtils.PAGE_LIST_ICON, all created up
 * front and indexed by page number. Only the current page is resumed. Titles come from
 * KeyUtils.PAGE_LIST at the same index, so that array must be at least as long as the icon list.
 */
package com.pelvevex.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvevex.util.KeyUtils;

import java.util.ArrayList;

public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<HomeFragment> registeredFragments = new ArrayList<>();

    public HomeFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < KeyUtils.PAGE_LIST_ICON.length; i++) {
            registeredFragments.add(new HomeFragment(i));
        }
    }

    @Override
    public int getCount() {
        return KeyUtils.PAGE_LIST_ICON.length;
    }

    public HomeFragment getFragment(int position) {
        return registeredFragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the pre-built instance, so getItem and getFragment give the same object for a
        // position.
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return KeyUtils.PAGE_LIST[position];
    }
}
