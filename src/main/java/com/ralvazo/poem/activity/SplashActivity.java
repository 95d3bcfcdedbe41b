/*
 * Builds a three-page swipeable splash out of two fragments and a guide fragment, in that order,
 * and ties a circle page indicator to the pager so the dots follow the current page. All setup
 * happens in initView. The adapter receives the support fragment manager and the fragment list.
 */
package com.ralvazo.poem.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.SplashAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.fragment.Fragment1;
import com.ralvazo.poem.fragment.Fragment2;
import com.ralvazo.poem.fragment.GuideFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页面
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    private Fragment1 mFragment1;
    private Fragment2 mFragment2;
    private GuideFragment mFragment3;
    private List<Fragment> mListFragment = new ArrayList<Fragment>();

    SplashAdapter mAdapter;
	@ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.indicator)
    PageIndicator mIndicator;

    @Override
    protected void initView() {
        super.initView();
        mFragment1 = new Fragment1();
        mFragment2 = new Fragment2();
        mFragment3 = new GuideFragment();
        // Pages appear in the order they are added here, so the guide fragment is always the third
        // page.
        mListFragment.add(mFragment1);
        mListFragment.add(mFragment2);
        mListFragment.add(mFragment3);

        mAdapter = new SplashAdapter(getSupportFragmentManager(), mListFragment);

        pager.setAdapter(mAdapter);

        // Replaces the injected indicator with a fresh lookup of the same id. The cast requires
        // the layout view to be a CirclePageIndicator.
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // This must come after pager.setAdapter, because ViewPagerIndicator's setViewPager throws
        // when the pager has no adapter.
        mIndicator.setViewPager(pager);
    }
}
