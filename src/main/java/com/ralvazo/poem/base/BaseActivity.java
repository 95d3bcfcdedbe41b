package com.ralvazo.poem.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * Base of the screens: injects the @ContentView layout, @ViewInject fields and @Event handlers,
 * then calls initView(). Holds one progress dialog for the requests the screen starts.
 */
public class BaseActivity extends FragmentActivity {
    protected final String TAG = getClass().getSimpleName();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    protected void initView() {
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
