/*
 * Supplies the pages of a tabbed pager for one user. The page count and titles come from the given
 * string array, and each fragment is created with its position and the user id.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.fragment.ShiRenDetailSglsFragment;
import com.ralvazo.poem.fragment.ShiRenDetailYcsgFragment;
import com.ralvazo.poem.fragment.ShiRenDetailYiyanFragment;

public class ShiRenDetailPagerAdapter extends FragmentPagerAdapter {
    private String CONTENT[];
    private  int userId = 0;

    public ShiRenDetailPagerAdapter(FragmentManager fm ,String[] strings, int userId) {
        super(fm);
        CONTENT = strings;
        this.userId = userId;

    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 get their own fragment types. Every other position, such as 2, gets
        // ShiRenDetailYiyanFragment.
        return position == 0 ? ShiRenDetailYcsgFragment.newInstance(position, userId) : position == 1 ? ShiRenDetailSglsFragment.newInstance(position, userId) : ShiRenDetailYiyanFragment.newInstance(position, userId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array, e.g. with three titles position 4 would
        // read title 1.
        return CONTENT[position % CONTENT.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
