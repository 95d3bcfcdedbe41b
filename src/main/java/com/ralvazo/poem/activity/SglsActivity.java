/*
 * Shows a self-scrolling picture banner above two tabs of content. initBanner requests the banner
 * pictures. bindBanner joins URL.ImageHost with each picture path into networkImages, and
 * showBanner installs those pages and starts turning them every five seconds. The right button
 * opens a different search screen depending on which tab is showing. onPause stops the banner and
 * onResume starts it again.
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
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.SglsPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.libs.NetworkImageHolderView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sgls)
public class SglsActivity extends BaseActivity {

    /**
     * Tab titles passed to SglsPagerAdapter; the index order matters, because ClickEvent sends tab
     * 0 to SearchSglsActivity and any other tab to SearchKdzpActivity.
     */
    private static final String[] CONTENT = new String[]{"朗诵作品", "可读作品"};

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.btnRight)
    ImageButton btnRight;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.banner)
    ConvenientBanner banner;
    /**
     * Created fresh in initBanner and filled only from the request callback.
     */
    private List<String> networkImages;


    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    ViewPager pager;


    private void initBanner(){
        networkImages = new ArrayList<>();

        // On error nothing is installed, so the banner stays without pages.
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "5", "", "0", "5", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(List<ScrollPictureBean> list) {
                if(list!=null&&list.size()>0){
                    bindBanner(list);
                }else{
                    // A single empty entry still gives the banner one page when no pictures come
                    // back.
                    networkImages.add("");
                    showBanner();
                }

            }

            @Override
            public void error() {

            }
        });
    }

    private void bindBanner(List<ScrollPictureBean> list){
        for(ScrollPictureBean spb : list){
            // The try covers one ScrollPictureBean at a time: if that bean fails, for example with
            // a null picture list, its remaining pictures are skipped and the next bean is still
            // read. With two beans where the first fails, only the second's URLs are shown.
            try{
                for (PictureBean pb : spb.getPicList()){
                    networkImages.add(URL.ImageHost + pb.getUrl());
                }
            }catch (Exception e){

            }
        }
        showBanner();
    }

    private void showBanner(){
        //网络加载例子
        this.banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages)
                //设置页面切换的动画，这里是单页移动的动画.
                .setPageIndicator(new int[]{R.drawable.ban_circle, R.drawable.ban_circleh})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

        // 5000 ms per page.
        this.banner.startTurning(5000);
    }

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("诗歌朗诵");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.search);

        initBanner();

        FragmentPagerAdapter adapter = new SglsPagerAdapter(getSupportFragmentManager(), CONTENT);
        pager.setAdapter(adapter);
        // Keeps pages within two of the current one attached.
        pager.setOffscreenPageLimit(2);
        indicator.setViewPager(pager);
    }

    @Event({R.id.btnLeft, R.id.btnRight})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                // Uses the pager's current item at tap time to choose the search target.
                if(pager.getCurrentItem()==0){
                    startActivity(new Intent(getActivity(),SearchSglsActivity.class));
                }else{
                    startActivity(new Intent(getActivity(),SearchKdzpActivity.class));
                }

                break;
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
        // Stopping here pairs with the restart in onResume.
        super.onPause();
        //停止翻页
        banner.stopTurning();
    }
}
