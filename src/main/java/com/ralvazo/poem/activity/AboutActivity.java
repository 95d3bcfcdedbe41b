/*
 * A fixed about screen. initView titles and colours the bar, then fills the version view with the
 * installed app's version name. The only click it handles is the back button, which closes the
 * screen.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.utils.AppUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * About the app: its name and version.
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.version)
    TextView version;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("关于我们");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        version.setText(AppUtil.getAppVersionName(getActivity()));
    }

    /**
     * xUtils routes clicks on btnLeft to this private method through the annotation.
     */
    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        finish();
    }
}
