package com.ralvazo.poem.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base of the fragments: its view is the injected @ContentView layout, with @ViewInject fields and
 * @Event handlers bound. mActivity is the hosting screen.
 */
public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
}
