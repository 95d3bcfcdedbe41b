/*
 * Decides where the app goes at launch. A first launch, flagged by the "firstload" preference that
 * defaults to true, goes to SplashActivity. Otherwise checkStatus tries a silent login with stored
 * credentials. It opens FinishInfoActivity when the returned profile is incomplete and
 * MainActivity in every other case, including a failed login. Every branch finishes this activity.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.AppUtil;
import com.ralvazo.poem.utils.NetUtil;
import com.ralvazo.poem.utils.PrefUtil;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_loading)
public class LoadingActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        AppUtil.getTopActivity(getActivity());
        Applicationc.getInstance().initJpush();
        boolean firstload= PrefUtil.getInstance().getBoolean(getActivity(),"firstload",true);
        if(firstload) {
            // finish() only marks the activity to close, so the startActivity call after it still
            // runs.
            finish();
            startActivity(new Intent(getActivity(), SplashActivity.class));
        }else {
            checkStatus();
        }
    }

    private void checkStatus(){
        boolean autoLogin=PrefUtil.getInstance().getBoolean(this, Const.AUTO_LOGIN,false);
        boolean netConnect= NetUtil.isNetOk(this);
        String userName= PrefUtil.getInstance().getString(this, Const.USER_NAME,"");
        String mobileNo= PrefUtil.getInstance().getString(this,Const.MOBILE_NO,"");
        String password= PrefUtil.getInstance().getString(this, Const.USER_PASSWORD,"");
        // Auto-login needs the AUTO_LOGIN flag, a network connection, a stored user name or mobile
        // number, and a stored password; if any is missing the user goes straight to MainActivity.
        if(autoLogin && netConnect && (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(mobileNo)) && !TextUtils.isEmpty(password)){//检查自动登录、网络状态、用户名和密码
            UserBean.login(getActivity(), mobileNo, userName, password, new IObjectHttpResult<UserBean>() {
                @Override
                public void success(UserBean user) {

                    // KEY_FINISH_INFO defaults to true, so the profile check runs unless that flag
                    // was stored as false.
                    if(PrefUtil.getInstance().getBoolean(getActivity(), Const.KEY_FINISH_INFO,true)) {
                        // An empty icon, nick name, province, city or county sends the user to
                        // complete the profile instead of the main screen.
                        if (TextUtils.isEmpty(user.getIcon()) || TextUtils.isEmpty(user.getNickName()) || TextUtils.isEmpty(user.getProvince()) || TextUtils.isEmpty(user.getCity()) || TextUtils.isEmpty(user.getCounty())) {
                            finish();
                            startActivity(new Intent(getActivity(), FinishInfoActivity.class));
                            return;
                        }
                    }

                    finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                @Override
                public void error() {
                    // A failed login still opens the main screen.
                    finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
            });
        }else{
            finish();
            startActivity(new Intent(this,MainActivity.class));
        }
    }

}
