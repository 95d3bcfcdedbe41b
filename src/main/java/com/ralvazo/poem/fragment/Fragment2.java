package com.ralvazo.poem.fragment;

import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

/**
 * Page 2 of the first-launch guide.
 */
@ContentView(R.layout.fragment_guide2)
public class Fragment2 extends BaseFragment {
}
