/*
 * Shows the signed-in user's poems as four swipeable tabs, one per poetry type, with a tab strip
 * kept in step with the pager. The type list and the stored user id go to YcsgPagerAdapter, which
 * supplies the page for each tab.
 */
package com.ralvazo.poem.activity;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.YcsgPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.PoetryType;
import com.ralvazo.poem.utils.PrefUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_poem)
public class MyPoemActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;

    /**
     * Tab order follows insertion order; each entry pairs a numeric type id with its tab title.
     */
    private List<PoetryType> titles = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的诗歌");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        titles.add(new PoetryType(10, "新诗"));
        titles.add(new PoetryType(30, "散文诗"));
        titles.add(new PoetryType(29, "古诗词"));
        titles.add(new PoetryType(31, "诗评论"));

        // With no user id saved, the adapter receives the string "-1".
        FragmentPagerAdapter adapter = new YcsgPagerAdapter(getSupportFragmentManager(), titles, "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1));
        // A limit of 4 covers the other three tabs, so every tab's page stays alive while swiping
        // instead of being rebuilt.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        // Called after setAdapter because the indicator builds its tabs from the pager's adapter.
        indicator.setViewPager(pager);
    }

    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }
}
