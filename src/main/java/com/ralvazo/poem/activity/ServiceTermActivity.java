/*
 * A fixed terms-of-service page. initView sets the bar's title, theme colour and back icon, and
 * the single click handler closes the screen when back is pressed.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The terms of service, a page of text.
 */
@ContentView(R.layout.activity_service_term)
public class ServiceTermActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("服务条款");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
    }

    /**
     * xUtils wires this private method to btnLeft through the annotation; no other views are
     * routed here.
     */
    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        finish();
    }
}
