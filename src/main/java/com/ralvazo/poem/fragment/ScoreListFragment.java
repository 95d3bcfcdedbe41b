/*
 * Hosts three child pages in a tabbed pager and shows the total points reported over the default
 * EventBus. It registers when the view is created and unregisters when the view is destroyed, so
 * events reach it only while its views exist. Only an event keyed ScoreListFragment_update changes
 * the total label.
 */
package com.ralvazo.poem.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.EventAction;
import com.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The points records tab of MyScoreActivity: pages of all records, income and spending
 * (ScoreFragment types 0, 1 and 2), under the total that the "all" page reports.
 */
@ContentView(R.layout.fragment_score_list)
public class ScoreListFragment extends BaseFragment {

    /**
     * Tab titles and page count. Index i is passed to ScoreFragment.newInstance as its type.
     */
    private static final String[] CONTENT = new String[]{"全部", "收入", "支出"};

    @ViewInject(R.id.total)
    TextView total;
    @ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // A limit of 2 keeps both other pages alive, so all three stay loaded while switching
        // tabs.
        pager.setOffscreenPageLimit(2);
        // Uses the child fragment manager, since the pages are nested inside this fragment.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ScoreFragment.newInstance(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return CONTENT[position];
            }

            @Override
            public int getCount() {
                return CONTENT.length;
            }
        });
        indicator.setViewPager(pager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventAction action) {
        // Every EventAction posted arrives here, and events with other keys are ignored.
        if ("ScoreListFragment_update".equals(action.getKey())) {
            total.setText(String.format("总积分：%d", action.getCount()));
        }
    }
}
