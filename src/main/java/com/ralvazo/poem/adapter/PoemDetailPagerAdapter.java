/*
 * Builds a tab pager whose tab count and titles come from the string array. Every page is a
 * PoemDetailFragment made from the same PoemBean, whatever its position.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.fragment.PoemDetailFragment;

/**
 * The tabs of a poem, one per title; each page shows the poem.
 */
public class PoemDetailPagerAdapter extends FragmentPagerAdapter {
    private String CONTENT[];
    private PoemBean bean;

    public PoemDetailPagerAdapter(FragmentManager fm, String[] strings, PoemBean bean) {
        super(fm);
        CONTENT = strings;
        this.bean = bean;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is ignored, so every tab is built from the one bean and shows the same poem
        // data.
        return PoemDetailFragment.newInstance(bean);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getCount returns CONTENT.length, so a valid position is already below it and the modulo
        // leaves it unchanged; for example, position 2 of three titles gives CONTENT[2].
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
