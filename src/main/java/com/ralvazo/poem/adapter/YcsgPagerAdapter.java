/*
 * Supplies one page per poetry type, each a fragment built from that type's id and the shared user
 * id, with the type's Chinese text as the tab title. The page count is the list size, so the list
 * must not change size without the pager being told.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.bean.PoetryType;
import com.ralvazo.poem.fragment.YcsgFragment;

import java.util.List;

public class YcsgPagerAdapter extends FragmentPagerAdapter {

    private List<PoetryType> titles ;
    private String userId;

    public YcsgPagerAdapter(FragmentManager fm, List<PoetryType> titles, String userId) {
        super(fm);
        this.titles = titles ;
        this.userId = userId ;
    }

    @Override
    public Fragment getItem(int position) {
        return YcsgFragment.newInstance(titles.get(position).getId(), userId);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the list; with an empty list it throws
        // ArithmeticException.
        return titles.get(position % titles.size()).getCnText() ;
    }

    @Override
    public int getCount() {
        return titles.size();
    }
}
