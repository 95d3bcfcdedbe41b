/*
 * Gives a pager one ShiRenFragment per title, each built from its own position and the shared ppt
 * string. The tab titles and the count both come from the titles array.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.fragment.ShiRenFragment;

/**
 * One ShiRenFragment page per title, each listing the poets of the category ppt.
 */
public class ShiRenPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private String ppt;

    public ShiRenPagerAdapter(FragmentManager fm, String[] titles, String ppt) {
        super(fm);
        this.titles = titles;
        this.ppt = ppt;
    }

    @Override
    public Fragment getItem(int position) {
        // The page index itself is passed on, so the page at position 2 receives 2 along with the
        // same ppt as every other page.
        return ShiRenFragment.newInstance(position, ppt);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
