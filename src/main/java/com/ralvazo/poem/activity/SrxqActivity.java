/*
 * Shows one user's profile page. It reads a UserBean from the Const.KEY extra, fills in the name,
 * avatar, fan count and following count, and sets up three tabs in a pager keyed by that user's
 * id. The follow button toggles: changeFocusStatus calls the server through UserBean, and only on
 * success updates the application's login-user state and redraws the button through
 * setFocusStatus. onResume redraws the button again, so a change made on another screen shows when
 * the user returns. Two more buttons open the user's intro screen and a message screen, and both
 * receive the same bean.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.ShiRenDetailPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.widget.RoundImageView;
import com.viewpagerindicator.TabPageIndicator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_srxq)
public class SrxqActivity extends BaseActivity {

    /**
     * ShiRenDetailPagerAdapter takes its tab count and titles from this array, so adding a title
     * adds a tab.
     */
    private static final String[] CONTENT = new String[]{"原创", "朗诵", "艺演"};

    @ViewInject(R.id.txTitle) TextView txTitle;
    @ViewInject(R.id.actionbar) View actionbar;
    @ViewInject(R.id.btnLeft) ImageButton btnLeft;
    @ViewInject(R.id.name) TextView name;
    @ViewInject(R.id.fans) TextView fans;
    @ViewInject(R.id.guanzhu) TextView guanzhu;
    @ViewInject(R.id.avater) RoundImageView avater;
    @ViewInject(R.id.indicator) TabPageIndicator indicator;
    @ViewInject(R.id.pager) ViewPager pager;
    @ViewInject(R.id.txRight) TextView txRight;
    @ViewInject(R.id.btnGuanZhu) TextView btnGuanZhu;
    @ViewInject(R.id.btnMsg) TextView btnMsg;

    @Override
    protected void initView() {
        super.initView();

        // finish() does not stop this method. Only the else branches keep the rest from running
        // without a bean, both when the extra is missing and when it parses to null.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
        } else {
            bean = getIntent().getExtras().getParcelable(Const.KEY);
            if (bean == null) {
                finish();
            } else {
                // When the nickname is empty, the title keeps whatever the layout sets.
                if (!TextUtils.isEmpty(bean.getNickName())) {
                    txTitle.setText(String.format("%s的主页", bean.getNickName()));
                }
                actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
                btnLeft.setImageResource(R.drawable.back);
                txRight.setVisibility(View.VISIBLE);
                txRight.setText("TA的简介");

                FragmentPagerAdapter adapter = new ShiRenDetailPagerAdapter(getSupportFragmentManager(), CONTENT, bean.getId());
                // With exactly three tabs, a limit of 3 keeps every tab fragment alive once it has
                // loaded, so switching tabs does not rebuild them.
                pager.setOffscreenPageLimit(3);
                pager.setAdapter(adapter);

                indicator.setViewPager(pager);

                // A failed avatar load is swallowed so that the names and counts below still get
                // filled.
                try {
                    ImageUtil.getInstance().showAvater(avater, bean.getIcon());
                } catch (Exception e) {

                }
                name.setText(bean.getNickName());
                // %d needs an integer count. For example, 12 fans shows as "12粉丝".
                fans.setText(String.format("%d粉丝", bean.getFansCount()));
                guanzhu.setText(String.format("%dTA关注的", bean.getConcernCount()));

                setFocusStatus();
            }
        }

    }

    /**
     * 设置关注状态
     */
    private void setFocusStatus() {
        // The state comes from the login user held by the application, not from the server. The
        // button therefore shows whatever addFoucsUser or removeFocus last left there.
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getId())) {
            btnGuanZhu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_theme));
            btnGuanZhu.setText("取消关注");
            btnGuanZhu.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            btnGuanZhu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_orange));
            btnGuanZhu.setText("   +关注   ");
            btnGuanZhu.setTextColor(getResources().getColor(R.color.colorTabFontNormal));
        }
    }

    @Event({R.id.btnLeft, R.id.txRight, R.id.btnGuanZhu, R.id.btnMsg})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.txRight:
                startActivity(new Intent(getActivity(), ZmsrJjActivity.class).putExtra(Const.KEY, bean));
                break;
            case R.id.btnGuanZhu:
                changeFocusStatus();
                break;
            case R.id.btnMsg:
                startActivity(new Intent(getActivity(), MessageActivity.class).putExtra(Const.KEY, bean));
                break;
        }
    }

    /**
     * Set only in initView when a non-null extra arrives. All click handlers and changeFocusStatus
     * assume it is non-null.
     */
    UserBean bean;

    private void changeFocusStatus() {
        // The current local state decides which request to send. The viewer id comes from PrefUtil
        // with a default of -1, so when no id is stored the server receives "-1". Both ids are
        // turned into strings by concatenating them with "".
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getId())) {
            UserBean.cancelFans(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1), "" + bean.getId(), new IHttpResult() {
                @Override
                public void success() {
                    // The local follow set has to change before setFocusStatus runs, because that
                    // method reads it. On error() nothing changes and the button keeps its old
                    // look.
                    Applicationc.getInstance().removeFocus(bean);
                    setFocusStatus();
                }

                @Override
                public void error() {

                }
            });
        } else {
            UserBean.addFans(getActivity(), "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1), "" + bean.getId(), new IHttpResult() {
                @Override
                public void success() {
                    Applicationc.getInstance().addFoucsUser(bean);
                    setFocusStatus();
                }

                @Override
                public void error() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If initView closed the screen without a bean, setFocusStatus would throw on
        // bean.getId(). The catch keeps onResume from crashing in that case.
        try {
            setFocusStatus();
        } catch (Exception e) {

        }
    }
}
