/*
 * Shows a promotion screen whose share button opens the ShareSDK one-key share panel with a
 * referral link. The link is built from the logged-in user's id, and the user's nickname is put
 * into the share text.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_promote)
public class PromoteActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我要推广");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
    }

    @Event(value = {R.id.btnLeft,R.id.btnShare})
    private void ClickEvent(View view){
        switch(view.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnShare:
                share();
                break;
        }
    }

    private void share() {
        // Appending the logged-in user's id to the link ties sign-ups from it to this user.
        // getLoginUser() must not be null here.
        String url = "http://www.poem-promote.example/promote.php?a=reg&TuiJian="+ Applicationc.getInstance().getLoginUser().getId();
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // The share callbacks are all empty, so the result of a share is not tracked.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        oks.setTitle(getString(R.string.app_name));
// titleUrl是标题的网络链接
        oks.setTitleUrl(url);
// text是分享文本
        oks.setText(String.format("%s推荐你加入八步诗-诗歌龙脉，传承未来！%s",
                Applicationc.getInstance().getLoginUser().getNickName(),url ));
        //分享网络图片
        oks.setImageUrl("http://www.mob.com/files/apps/icon/1467104932.png");
        oks.setUrl(url);

// site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

// 启动分享GUI
        oks.show(getActivity());
    }
}
