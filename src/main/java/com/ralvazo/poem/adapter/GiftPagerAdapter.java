/*
 * Supplies the gift pages to a ViewPager, one page per title. getItem builds a GiftFragment for
 * the given user, in send mode at position 0 and receive mode at every other position.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.fragment.GiftFragment;

/**
 * The pages of GiftActivity: the gifts the user sent (page 0), then those the user received.
 */
public class GiftPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private String userId;

    /**
     * The length of titles sets the page count, and each title labels the page at the same index.
     */
    public GiftPagerAdapter(FragmentManager fm, String[] titles, String userId) {
        super(fm);
        this.titles = titles;
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 maps to RECEIVE, so three titles would give two received
        // pages.
        return GiftFragment.newInstance(position == 0 ? GiftFragment.SEND : GiftFragment.RECEIVE, userId);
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
