/*
 * Switches among three fragments in one content container according to a three-button radio group.
 * Each fragment is created the first time its tab is chosen and afterwards only hidden and shown,
 * so its state survives tab changes. An optional int extra under Const.KEY picks the starting tab.
 * The BeeCloud library's WeChat Pay support is initialised with this activity before any fragment
 * appears.
 */
package com.ralvazo.poem.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beecloud.BCPay;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.fragment.ChongZhiFragment;
import com.ralvazo.poem.fragment.QuXianFragment;
import com.ralvazo.poem.fragment.ScoreListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_score)
public class MyScoreActivity extends BaseActivity{

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.group1)
    RadioGroup menu;

    FragmentManager fragmentManager;

    /**
     * Each stays null until its tab is first selected; setSelectFragment and hideFragment rely on
     * null meaning not yet added.
     */
    ScoreListFragment scoreListFragment;
    ChongZhiFragment chongZhiFragment;
    QuXianFragment quXianFragment;
    /**
     * Starting tab, 0 by default; 0, 1 and 2 correspond to radio_01, radio_02 and radio_03.
     */
    int index = 0;

    @Override
    protected void initView() {
        super.initView();
        BCPay.initWechatPay(this,"YOUR_WECHAT_APP_ID");

        txTitle.setText("我的积分");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        fragmentManager = getSupportFragmentManager();

        if (getIntent().hasExtra(Const.KEY)) {
            index = getIntent().getExtras().getInt(Const.KEY,0);
            // Maps 0 to radio_01 and 2 to radio_03, and any other value checks radio_02, though
            // only 0, 1 and 2 make setSelectFragment add or show a fragment.
            menu.check(index == 0 ? R.id.radio_01 : index == 2 ? R.id.radio_03 : R.id.radio_02);
        }
        // Harmless even if checking the radio button already switched tabs: a repeat for the same
        // index hides the existing fragment and shows it again within one transaction.
        setSelectFragment(index);

    }

    @Event(value = {R.id.group1}, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_01:
                setSelectFragment(0);
                break;
            case R.id.radio_02:
                setSelectFragment(1);
                break;
            case R.id.radio_03:
                setSelectFragment(2);
                break;
        }
    }

    /**
     * Builds a single transaction that first hides every fragment already added, then adds or
     * shows the chosen one, so only that one is visible after commit. Example: choosing 1 twice
     * adds ChongZhiFragment the first time and only re-shows it the second. An index outside 0 to
     * 2 hides every fragment and shows none.
     */
    public void setSelectFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        switch (index) {
            case 0:
                if (scoreListFragment == null) {
                    scoreListFragment = new ScoreListFragment();
                    transaction.add(R.id.content, scoreListFragment);
                } else {
                    transaction.show(scoreListFragment);
                }
                break;
            case 1:
                if (chongZhiFragment == null) {
                    chongZhiFragment = new ChongZhiFragment();
                    transaction.add(R.id.content, chongZhiFragment);
                } else {
                    transaction.show(chongZhiFragment);
                }
                break;
            case 2:
                if (quXianFragment == null) {
                    quXianFragment = new QuXianFragment();
                    transaction.add(R.id.content, quXianFragment);
                } else {
                    transaction.show(quXianFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Null checks skip tabs that have never been opened.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (scoreListFragment != null) {
            transaction.hide(scoreListFragment);
        }
        if (chongZhiFragment != null) {
            transaction.hide(chongZhiFragment);
        }
        if (quXianFragment!= null) {
            transaction.hide(quXianFragment);
        }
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
