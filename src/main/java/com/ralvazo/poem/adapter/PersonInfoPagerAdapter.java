/*
 * Supplies the profile editor's pages to a ViewPager. The strings array sets the page count and
 * the tab titles. getItem creates the basic-information fragment at position 0 and the intro
 * fragment at every other position.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.fragment.PersonInfoBaseFragment;
import com.ralvazo.poem.fragment.PersonInfoMemoFragment;

/**
 * The pages of the profile editor: position 0 the basic information, 1 the intro.
 */
public class PersonInfoPagerAdapter extends FragmentPagerAdapter {
    private String CONTENT[];

    public PersonInfoPagerAdapter(FragmentManager fm, String[] strings) {
        super(fm);
        CONTENT = strings;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so a
        // new instance here is not made on every swipe.
        return position == 0 ? new PersonInfoBaseFragment() : new PersonInfoMemoFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range; with two titles, position 2 would read title 0.
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
