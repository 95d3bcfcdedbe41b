package com.ralvazo.poem.fragment;

import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

/**
 * Page 1 of the first-launch guide.
 */
@ContentView(R.layout.fragment_guide1)
public class Fragment1 extends BaseFragment {
}
