package com.ralvazo.poem.fragment;

import android.content.Intent;
import android.view.View;

import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.MainActivity;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.utils.PrefUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * The last page of the first-launch guide: its button ends the guide for good (LoadingActivity
 * reads "firstload") and opens the home screen.
 */
@ContentView(R.layout.fragment_guide)
public class GuideFragment extends BaseFragment {

    @Event(R.id.btnStart)
    private void start(View v) {
        PrefUtil.getInstance().putBoolean(mActivity, "firstload", false);
        startActivity(new Intent(mActivity, MainActivity.class));
        mActivity.finish();
    }
}
