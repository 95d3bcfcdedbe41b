/*
 * Shows the current user's gifts in two swipeable tabs titled from CONTENT, with a
 * TabPageIndicator bound to the ViewPager. The user id is read from preferences and handed to
 * GiftPagerAdapter as a string.
 */
package com.ralvazo.poem.activity;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.GiftPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.utils.PrefUtil;
import com.viewpagerindicator.TabPageIndicator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gift)
public class GiftActivity  extends BaseActivity {

    /**
     * Tab titles passed to GiftPagerAdapter.
     */
    private static final String[] CONTENT = new String[] { "我送的谁", "谁送的我"};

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


    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的礼物");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        // A missing USER_ID gives the default -1, which is passed on as the string "-1".
        FragmentPagerAdapter adapter = new GiftPagerAdapter(getSupportFragmentManager(),CONTENT,PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID,-1)+"");
        // With two tabs, a limit of 2 keeps every page alive while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, because it builds its tabs from the
        // pager's adapter.
        indicator.setViewPager(pager);
    }

    @Event({R.id.btnLeft})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }
}
