/*
 * Pages through a list of fragments supplied by the caller. Each page is returned by its index,
 * and the page count is the list's size; the list is kept as given.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the first-launch guide, in the order of the list.
 */
public class SplashAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public SplashAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
