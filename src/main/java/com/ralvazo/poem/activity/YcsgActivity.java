/*
 * Shows the original-poetry screen: a picture banner loaded from the server above a pager of four
 * poetry-category tabs. initView sets up the action bar, starts the banner request and fills the
 * tab list before giving it to the pager adapter. The search button passes the current tab's
 * category id to the search screen. The write button shows only for a user whose canWritePoetry is
 * 1. The banner turns only while the screen is in the foreground.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.YcsgPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.PoetryType;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.libs.NetworkImageHolderView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ycsg)
public class YcsgActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.btnRight)
    ImageButton btnRight;
    @ViewInject(R.id.btnWrite)
    TextView btnWrite;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    ViewPager pager;

    @ViewInject(R.id.banner)
    ConvenientBanner banner;
    /**
     * Banner page URLs, filled by the callback of initBanner.
     */
    private List<String> networkImages;


    private void initBanner() {
        networkImages = new ArrayList<>();
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "3", "", "0", "5", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(final List<ScrollPictureBean> list) {

                // A null or empty result becomes one empty URL, so the banner still gets a single
                // page; an error sets no pages.
                if (list != null && list.size() > 0) {
                    bindBanner(list);
                } else {
                    networkImages.add("");
                    showBanner();
                }
            }

            @Override
            public void error() {

            }
        });
    }

    private void bindBanner(List<ScrollPictureBean> list) {
        // Pages from all groups are flattened in order, each url prefixed with URL.ImageHost; a
        // group whose picture list throws adds no pages from that point on, and the other groups
        // are still read.
        for (ScrollPictureBean spb : list) {
            try {
                for (PictureBean pb : spb.getPicList()) {
                    networkImages.add(URL.ImageHost + pb.getUrl());
                }
            } catch (Exception e) {

            }
        }
        showBanner();
    }

    private void showBanner() {
        banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages)
                .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        // Turns every 5000 ms; turning is stopped in onPause and started again in onResume.
        banner.startTurning(5000);
    }


    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("原创诗歌");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.search);
        initBanner();
        // The order here fixes the tab order, and the pager position indexes this list for search;
        // tab 1, for example, is category id 30.
        titles.add(new PoetryType(10, "新诗"));
        titles.add(new PoetryType(30, "散文诗"));

        titles.add(new PoetryType(29, "诗词"));
        titles.add(new PoetryType(31, "诗评论"));
        FragmentPagerAdapter adapter = new YcsgPagerAdapter(getSupportFragmentManager(), titles, "");
        // With four tabs, a limit of 4 keeps every tab's page alive while switching.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // Expects a logged-in user; only a value of exactly 1 shows the write button.
        if (Applicationc.getInstance().getLoginUser().getCanWritePoetry() == 1) {
            btnWrite.setVisibility(View.VISIBLE);
        } else {
            btnWrite.setVisibility(View.GONE);
        }


    }


    @Event(value = {R.id.btnLeft, R.id.btnRight, R.id.btnWrite})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                // Passes the id of the visible tab's category, such as 29 for the third tab.
                startActivity(new Intent(getActivity(),
                        SearchYcsgActivity.class).
                        putExtra(Const.KEY,
                                titles.get(pager.getCurrentItem()).getId()));
                break;
            case R.id.btnWrite:
                startActivity(new Intent(getActivity(), CreatePoetryActivity.class));
                break;
        }
    }

    /**
     * Filled in initView, after this initializer has run at construction.
     */
    private List<PoetryType> titles = new ArrayList<PoetryType>();

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stopped the banner; before its pages arrive this turns nothing.
        banner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.stopTurning();
    }
}
