/*
 * Shows the activity_ttlt_desc layout, bound by xUtils through @ContentView, and adds nothing to
 * BaseActivity's initView.
 */
package com.ralvazo.poem.activity;

import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_ttlt_desc)
public class TtltDescActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
    }
}
