/*
 * Links a third-party login to an account. It receives an openId under Const.KEY and a login type
 * under Const.LOGIN_KEY, validates the account, mobile and password fields, and sends all of them
 * through UserBean.updateUsersOpenid. On success it posts a UserBean with the entered name, mobile
 * and password on the default EventBus, then closes so a subscriber can act on it. The jump button
 * instead hands the openId and login type to RegisterOpenIdActivity.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.UserBean;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 第三方登录，绑定手机号
 */
@ContentView(R.layout.activity_third_login)
public class ThirdLoginActivity extends BaseActivity {

     @ViewInject(R.id.txTitle) TextView txTitle;
     @ViewInject(R.id.actionbar) View actionbar;
     @ViewInject(R.id.btnLeft) ImageButton btnLeft;
     @ViewInject(R.id.pwd_et) FormEditText pwdForm;
     @ViewInject(R.id.acount_et) FormEditText accountForm;
     @ViewInject(R.id.phone_et) FormEditText mobileForm;

    int loginType;
    String openId;

    String account;
    String mobile;
    String pwd;
    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("绑定手机号");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        // Both extras are required. A login type read back as -1, the default, or an empty openId
        // also closes the screen. Because there is no return after that second finish, initView
        // still ends normally.
        if (!getIntent().hasExtra(Const.LOGIN_KEY) || !getIntent().hasExtra(Const.KEY)) {
            finish();
            return;
        }
        openId = getIntent().getExtras().getString(Const.KEY);
        loginType = getIntent().getExtras().getInt(Const.LOGIN_KEY, -1);
        if (TextUtils.isEmpty(openId) || loginType == -1) {
            finish();
        }
    }

     @Event({R.id.btnLeft, R.id.tie_on_tv, R.id.jump_btn})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tie_on_tv: // 绑定手机号
                checkInput();
                break;
            case R.id.jump_btn: // 注册绑定手机号
                // The screen is finished before the register screen starts, so going back from
                // registration does not return here.
                finish();
                startActivity(new Intent(getActivity(), RegisterOpenIdActivity.class).putExtra(Const.KEY,
                        openId).putExtra(Const.LOGIN_KEY, loginType));
                break;
        }
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        boolean allValid = true;
        FormEditText[] allFields = { accountForm, mobileForm, pwdForm };
        // validate the form
        for (FormEditText field : allFields) {
            // testValidity is called first so every field is checked and shows its own error.
            // Written as allValid && field.testValidity(), the && would stop checking after the
            // first invalid field.
            allValid = field.testValidity() && allValid;
        }
        if (allValid) {
            // The values are stored in fields so the anonymous callback below can read them after
            // the request returns.
            account = accountForm.getText().toString();
            pwd = pwdForm.getText().toString();
            mobile = mobileForm.getText().toString();
            UserBean.updateUsersOpenid(getActivity(), account, mobile, pwd, openId, loginType, new IHttpResult() {
                @Override
                public void success() {
                    // The posted bean carries only these three values and no user id. On error()
                    // the screen stays open with its input intact.
                    UserBean ub = new UserBean();
                    ub.setNickName(account);
                    ub.setMobileNo(mobile);
                    ub.setPassword(pwd);
                    EventBus.getDefault().post(ub);
                    finish();
                }

                @Override
                public void error() {

                }
            });
        }
    }
}
