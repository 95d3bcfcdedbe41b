/*
 * Supplies the fragments of a two-tab pager, taking the tab titles and the page count from the
 * given array.
 */
package com.ralvazo.poem.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvazo.poem.fragment.KeDuFragment;
import com.ralvazo.poem.fragment.LangSongFragment;

/**
 * The recitation hub's two pages, one per title: all recitations, then the readable works.
 */
public class SglsPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public SglsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives a LangSongFragment and every other position a KeDuFragment, so a titles
        // array longer than two repeats KeDuFragment pages.
        return position == 0 ? new LangSongFragment() : new KeDuFragment();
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
