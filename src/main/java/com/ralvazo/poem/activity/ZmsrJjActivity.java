/*
 * Shows a profile introduction for a UserBean passed as a Parcelable intent extra: avatar,
 * nickname in two places, the memo rendered from HTML in two places, and a follow button. The
 * button's look comes from the logged-in user's locally kept follow list. A tap sends cancelFans
 * or addFans depending on that same check. On success the local list is updated and setFocusStatus
 * redraws the button. On error nothing changes.
 */
package com.ralvazo.poem.activity;

import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zmsr_jj)
public class ZmsrJjActivity extends BaseActivity {


    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.btnGuanZhu)
    TextView btnGuanZhu;
    @ViewInject(R.id.avater)
    ImageView avater;
    @ViewInject(R.id.intro)
    TextView intro;
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.icon1)
    TextView icon1;
    @ViewInject(R.id.icon2)
    TextView icon2;
    @ViewInject(R.id.icon3)
    TextView icon3;
    @ViewInject(R.id.icon4)
    TextView icon4;
    @ViewInject(R.id.icon5)
    TextView icon5;
    @ViewInject(R.id.icon6)
    TextView icon6;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.name2)
    TextView name2;

    /**
     * Profile shown on this page, set once in initView; the page finishes when it is missing.
     */
    UserBean bean;

    @Override
    protected void initView() {
        super.initView();


        if (!getIntent().hasExtra(Const.KEY)) {

            finish();
            return;
        }
        bean = getIntent().getExtras().getParcelable(Const.KEY);
        if (bean == null) {
            finish();
            return;
        }


        txTitle.setText("TA的简介");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        // A failure loading the avatar is swallowed so the name, button and memo are still filled
        // in.
        try {
            ImageUtil.getInstance().showAvater(avater, bean.getIcon());
        } catch (Exception e) {
        }

        name.setText(bean.getNickName());

        // Runs before the memo is set, so the button reflects the follow state even if the memo
        // fails.
        setFocusStatus();
        name2.setText(bean.getNickName());
        // Html.fromHtml runs once per view; if the first call throws, neither intro nor content
        // gets text.
        try {
            intro.setText(Html.fromHtml(bean.getMemo()));
            content.setText(Html.fromHtml(bean.getMemo()));
        } catch (Exception e) {
        }

    }

    private void setFocusStatus() {
        // Reads the local follow list, not the server, so the label changes only after
        // addFoucsUser or removeFocus has run.
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getId())) {
            btnGuanZhu.setBackgroundColor(getResources().getColor(R.color.colorPink));
            btnGuanZhu.setText("取消关注");
            btnGuanZhu.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            btnGuanZhu.setBackgroundColor(getResources().getColor(R.color.colorOrange));
            btnGuanZhu.setText("   +关注   ");
            btnGuanZhu.setTextColor(getResources().getColor(R.color.colorTabFontNormal));
        }

    }

    @Event({R.id.btnLeft, R.id.btnGuanZhu})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;


            case R.id.btnGuanZhu:

                changeFocusStatus();
                break;

            default:
                break;
        }
    }

    private void changeFocusStatus() {
        // Uses the same local check as setFocusStatus, so the request sent always matches the
        // label on the button.
        if (Applicationc.getInstance().getLoginUser().isFocus(bean.getId())) {
            // The current user id comes from preferences, -1 when none is stored.
            UserBean.cancelFans(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", bean.getId() + "", new IHttpResult() {
                @Override
                public void success() {
                    // The local follow list changes only after the server confirms, and the button
                    // is redrawn from that list.
                    Applicationc.getInstance().removeFocus(bean);
                    setFocusStatus();
                }

                @Override
                public void error() {

                }
            });
        } else {
            UserBean.addFans(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", bean.getId() + "", new IHttpResult() {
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
}
