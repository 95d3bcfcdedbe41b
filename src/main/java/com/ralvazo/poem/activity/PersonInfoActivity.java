/*
 * Lets the user edit their profile on two pager tabs and submit it. The logged-in UserBean is held
 * in a public field and reloaded from the application on each onResume, together with a public
 * avaterUrl and the current icon uuid. submit checks the nickname and mobile number and, if a new
 * avatar path is set, uploads it first to get a new uuid. It then sends every profile field in one
 * update call. On success it refreshes the stored login user, clears a cache directory and closes.
 * Activity results are passed on to every hosted fragment.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.PersonInfoPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑个人资料
 */
@ContentView(R.layout.activity_person_info)
public class PersonInfoActivity extends BaseActivity {
    /**
     * Tab titles for PersonInfoPagerAdapter. With two pages, setOffscreenPageLimit(2) keeps both
     * fragments alive when switching tabs.
     */
    private static final String[]CONTENT = new String[] { "基本信息", "简介"};
    /**
     * When non-empty, submit uploads this path and uses the returned uuid. Null or empty keeps the
     * existing avatar.
     */
    public String avaterUrl;
    public UserBean bean;
    /**
     * Starts as the user's current icon uuid and is replaced only by a successful avatar upload.
     */
    String uuid;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.txRight)
    TextView txRight;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;

    @ViewInject(R.id.actionbar)
    View actionbar;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("个人资料");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        txRight.setVisibility(View.VISIBLE);
        txRight.setText("提交");

        FragmentPagerAdapter adapter = new PersonInfoPagerAdapter(getSupportFragmentManager(), CONTENT);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    /**
     * Runs on every onResume, so bean is null until the first resume and then points to whatever
     * the application returns as the login user.
     */
    private void initInfo(){
        bean = Applicationc.getInstance().getLoginUser();
        uuid = bean.getIconUuid();
    }

    @Event({R.id.btnLeft, R.id.txRight})
    private void ClickEvent(View v){
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.txRight:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit(){
        // The checks run in order: nickname, then mobile number, then avatar. Only the first
        // failing check shows a toast, and nothing is sent.
        if(TextUtils.isEmpty(bean.getNickName())){
            ToastUtil.show(getActivity(), "请先输入昵称");
        }
        else if(TextUtils.isEmpty(bean.getMobileNo())){
            ToastUtil.show(getActivity(), "请先输入手机号");
        }
        else if(!TextUtils.isEmpty(avaterUrl)){
            // The upload shows progress on pw. On success the new uuid is stored before updateInfo
            // runs. On error nothing further is sent, so a failed upload stops the whole submit.
            UploadBean.UploadPhoto(getActivity(), avaterUrl, "", pw, new IObjectHttpResult<String>() {
                @Override
                public void success(String object) {
                    uuid = object;
                    updateInfo();
                }

                @Override
                public void error() {
                }
            });
        }
        else{
            updateInfo();
        }
    }

    private void updateInfo(){
        // Numeric fields are turned into strings by concatenating with "", so a gender of 1 is
        // sent as "1".
        UserBean.updateInfo(getActivity(), bean.getId()+"", uuid, bean.getUserName(),
                bean.getNickName(), bean.getGender()+"", bean.getBirthday(), bean.getMobileNo(),
                bean.getProvinceId()+"", bean.getCityId()+"", bean.getCountyId()+"",
                bean.getSignature(), bean.getQq(), bean.getWeixin(), bean.getMemo(), new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "用户资料更新成功");
                        // The application's stored login user is refreshed before the activity
                        // finishes.
                        Applicationc.getInstance().updateLoginUserInfo();
                        FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/cache/", false);
                        finish();
                    }

                    @Override
                    public void error() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to each hosted fragment, so each fragment must check requestCode
        // itself. The null check covers a FragmentManager with no fragments to return.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment f : fragments){
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
