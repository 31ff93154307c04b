/*
 * Supplies five tabs, each a PageFragment whose page index is its position. It keeps a list of the
 * fragments it hands out so callers can reach them. getItem records each new fragment, and
 * instantiateItem adds any returned fragment not already listed.
 */
package com.pelvevex.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    public String tabTitles[] = new String[]{"PLAYLISTS", "VIDEOS", "FOLDERS", "RECENT", "HIDE"};
    /**
     * Ordered by when each fragment was recorded, which need not match tab position.
     */
    private ArrayList<PageFragment> registeredFragments = new ArrayList<>();

    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = PageFragment.newInstance(position);
        registeredFragments.add(fragment);
        return fragment;
    }

    // a page the fragment manager restored (after a restart) skips getItem: it is kept as it is shown
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
        // For a new page, getItem has already added the fragment during the super call, so this
        // check prevents a second entry.
        if (!registeredFragments.contains(fragment)) {
            registeredFragments.add(fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * The index is a position in the recorded list, not a tab position; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public PageFragment getRegisteredFragment(int index) {
        return registeredFragments.get(index);
    }

    public int getRegisteredFragmentCount() {
        return registeredFragments.size();
    }
}
