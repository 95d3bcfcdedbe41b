/*
 * Shows one category page for the ShiRenType passed as a Parcelable intent extra. The page has a
 * picture banner fetched for that category, a two-tab pager of lists for the category id, and an
 * apply button. The button's label and tap action follow a status string fetched from the server.
 * initView registers with EventBus, reads the type (finishing when it is absent), then starts the
 * banner request and the status request, which both answer later through callbacks. grgStatus is
 * shared between the status callback and doApply, and a REFRESH string posted on EventBus fetches
 * the status again.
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
import com.ralvazo.poem.adapter.ShiRenPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.bean.ShiRenType;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.libs.NetworkImageHolderView;
import com.ralvazo.poem.utils.PrefUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zmsr)
public class ZmsrActivity extends BaseActivity {


    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.btnRight)
    ImageButton btnRight;
    @ViewInject(R.id.btnApply)
    TextView btnApply;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    /**
     * Tab titles for the pager; their count also sets the pager's offscreen limit in initView.
     */
    private final static String[] CONTENT = new String[]{"最新", "全部",};

    @ViewInject(R.id.banner)
    ConvenientBanner banner;
    /**
     * Page URLs for the banner, created fresh in initBanner and filled either by bindBanner or
     * with one empty entry.
     */
    private List<String> networkImages;

    ShiRenType srType;
    /**
     * Last status string from the server; it stays "-2" until the first success, so a tap on apply
     * before then opens the application screen.
     */
    String grgStatus = "-2";
    /**
     * Banner category sent with the picture request; it keeps "8" unless the type id is 22 or 23.
     */
    String bannerType = "8";

    /**
     * EventBus string that makes this page fetch the apply status again; any other string is
     * ignored.
     */
    public static final String REFRESH = "zmsr_refresh_hourse";


    private void initBanner() {
        networkImages = new ArrayList<>();

        // Type ids 12, 22 and 23 map to banner types "8", "9" and "10"; any other id keeps the
        // field's initial "8".
        if (srType.getId() == 12) {
            bannerType = "8";
        } else if (srType.getId() == 22) {
            bannerType = "9";
        } else if (srType.getId() == 23) {
            bannerType = "10";
        }
        // On error nothing is added and showBanner is never called, so the banner gets no pages.
        ScrollPictureListResultBean.
                getScrollPictures(getActivity(),
                        bannerType, "", "0", "5", new IListHttpResult<ScrollPictureBean>() {
                    @Override
                    public void success(List<ScrollPictureBean> t) {
                        if (t != null && t.size() > 0) {
                            bindBanner(t);
                        } else {
                            // An empty or null result still gives the banner one page, with an
                            // empty URL, so it is set up and shown.
                            networkImages.add("");
                            showBanner();
                        }
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    private void bindBanner(List<ScrollPictureBean> t) {


        // One entry may carry several pictures, and each becomes its own page URL prefixed with
        // URL.ImageHost; if reading an entry throws, one empty URL stands in for it, after any
        // URLs already added from that entry.
        for (ScrollPictureBean spb : t) {
            try {
                for (PictureBean pb : spb.getPicList()) {
                    networkImages.add(URL.ImageHost + pb.getUrl());
                }
            } catch (Exception e) {
                networkImages.add("");
            }
        }

        showBanner();
    }

    private void showBanner() {
        // Two drawables serve as the page dots, and the banner is handed the networkImages list
        // built above.
        banner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)

                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                        //设置翻页的效果
                        .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);


        // Auto-turns every 5000 ms. onPause stops it and onResume starts it again.
        banner.startTurning(5000);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, which runs before the intent checks, so an
        // activity that finished early is still unregistered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered before the extra checks so onDestroy's unregister always has a matching
        // registration.
        EventBus.getDefault().register(this);


        // Without a ShiRenType extra the page cannot build its tabs or banner, so it closes at
        // once.
        if (!getIntent().hasExtra(Const.KEY)) {

            finish();
            return;
        }
        srType = getIntent().getExtras().getParcelable(Const.KEY);
        if (srType == null) {
            finish();
            return;
        }


        txTitle.setText(srType.getCnText());
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.search);


        // Banner and status requests run independently; neither waits for the other.
        initBanner();

        checkFamousApplyStatus();

        // The adapter gets the tab titles and the type id as a string, for example 12 becomes
        // "12".
        FragmentPagerAdapter adapter = new ShiRenPagerAdapter(getSupportFragmentManager(), CONTENT, srType.getId() + "");
        // With two titles the limit is 1, so the tab that is not shown is kept alive instead of
        // being rebuilt on each swipe.
        pager.setOffscreenPageLimit(CONTENT.length - 1);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

    }


    private void checkFamousApplyStatus() {
        // The user id comes from preferences, -1 when none is stored, and is sent as a string such
        // as "-1".
        UserBean.getFamousApplyResult(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IObjectHttpResult<String>() {
            @Override
            public void success(String t) {
                grgStatus = t;

                // The button becomes visible only after a successful answer; on error it stays as
                // the layout left it.
                btnApply.setVisibility(View.VISIBLE);
                // Status "-2", "0" and "-1" each get their own label; any other value gets the
                // label for entering the user's page.
                if (t.equals("-2")) {
                    btnApply.setText("开通个人馆");
                } else if (t.equals("0")) {
                    btnApply.setText("个人馆申请中");
                } else if (t.equals("-1")) {
                    btnApply.setText("个人馆未通过");
                } else {
                    btnApply.setText("进入个人馆");
                }

            }

            @Override
            public void error() {

            }
        });
    }

    @Event({R.id.btnLeft, R.id.btnRight, R.id.btnApply})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            case R.id.btnRight:
                // The search screen gets the category id as a string extra.
                startActivity(new Intent(getActivity(), SearchZmsrActivity.class).putExtra(Const.KEY, srType.getId() + ""));

                break;

            case R.id.btnApply:
                doApply();
                break;

            default:
                break;
        }
    }

    private void doApply() {
        // Mirrors the labels: "-2" opens the application form, "0" or "-1" do nothing, and any
        // other value opens SrxqActivity with the logged-in user.
        if (grgStatus.equals("-2")) {
            startActivity(new Intent(getActivity(), ApplyPersonHouseActivity.class));
        } else if (grgStatus.equals("0") || grgStatus.equals("-1")) {

        } else {
            startActivity(new Intent(getActivity(), SrxqActivity.class).putExtra(Const.KEY, Applicationc.getInstance().getLoginUser()));
        }

    }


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


    @Subscribe
    public void onEventMainThread(String code) {
        switch (code) {
            case REFRESH:
                checkFamousApplyStatus();
                break;

            default:
                break;
        }
    }
}
