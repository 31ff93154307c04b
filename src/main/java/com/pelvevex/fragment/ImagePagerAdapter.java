/*
 * Supplies a ViewPager with one ImagePageFragment per post, built from its position and image. The
 * state adapter drops fragments that scroll away and keeps their saved state, and with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches resumed.
 */
package com.pelvevex.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvevex.model.UserPostModel;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<UserPostModel> mData;

    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<UserPostModel> data) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mData = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new ImagePageFragment(position, mData.get(position).image);
    }

    @Override
    public int getCount() {
        return mData.size();
    }
}
