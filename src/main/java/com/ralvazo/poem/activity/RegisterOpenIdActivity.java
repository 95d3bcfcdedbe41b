/*
 * Creates a new account for a third-party login and binds the openId to it. initView needs both
 * the openId (Const.KEY) and the login type (Const.LOGIN_KEY) as extras, and closes otherwise.
 * Send requests a texted code for a valid mobile number and starts the countdown on success.
 * Register validates four fields, calls register, and then bind sends the account, mobile number,
 * password, openId and type. After a successful bind, a UserBean is posted on the default EventBus
 * and the screen closes.
 */
package com.ralvazo.poem.activity;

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
import com.ralvazo.poem.widget.TimeButton;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 第三方登录，注册新账号: registers an account with a texted code, binds the QQ/WeChat openId to it
 * and hands the user back on EventBus, as ThirdLoginActivity does, for the login screen to log in.
 */
@ContentView(R.layout.activity_register_open_id)
public class RegisterOpenIdActivity extends BaseActivity {

    @ViewInject(R.id.txTitle) TextView txTitle;
    @ViewInject(R.id.actionbar) View actionbar;
    @ViewInject(R.id.btnLeft) ImageButton btnLeft;
    @ViewInject(R.id.acount_et) FormEditText accountForm;
    @ViewInject(R.id.phone_et) FormEditText mobileForm;
    @ViewInject(R.id.code) FormEditText codeForm;
    @ViewInject(R.id.pwd_et) FormEditText pwdForm;
    @ViewInject(R.id.btnSend) TimeButton timeButton;

    /**
     * Holds -1 when the extra is absent.
     */
    int loginType;
    String openId;

    String account;
    String mobile;
    String pwd;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("注册");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Checking hasExtra first means getExtras below cannot be null.
        if (!getIntent().hasExtra(Const.LOGIN_KEY) || !getIntent().hasExtra(Const.KEY)) {
            finish();
            return;
        }
        openId = getIntent().getExtras().getString(Const.KEY);
        loginType = getIntent().getExtras().getInt(Const.LOGIN_KEY, -1);
        // Extras that are present but hold an empty openId or no int type also close the screen.
        if (TextUtils.isEmpty(openId) || loginType == -1) {
            finish();
        }
    }

    @Event({R.id.btnLeft, R.id.btnSend, R.id.btnRegister})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnSend:
                sendMsn();
                break;
            case R.id.btnRegister:
                checkInput();
                break;
        }
    }

    private void sendMsn() {
        if (mobileForm.testValidity()) {
            UserBean.requestMsn(getActivity(), mobileForm.getText().toString(), new IHttpResult() {
                @Override
                public void success() {
                    timeButton.start();
                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void checkInput() {
        boolean allValid = true;
        FormEditText[] allFields = { accountForm, mobileForm, codeForm, pwdForm };
        for (FormEditText field : allFields) {
            // Same ordering as RegisterActivity: each field is tested even after one fails, so all
            // errors show at once.
            allValid = field.testValidity() && allValid;
        }
        if (allValid) {
            // Kept in fields because bind and the posted user need them after the asynchronous
            // register call returns.
            account = accountForm.getText().toString();
            mobile = mobileForm.getText().toString();
            pwd = pwdForm.getText().toString();
            UserBean.register(getActivity(), mobile, codeForm.getText().toString(), pwd, new IHttpResult() {
                @Override
                public void success() {
                    bind();
                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void bind() {
        UserBean.updateUsersOpenid(getActivity(), account, mobile, pwd, openId, loginType, new IHttpResult() {
            @Override
            public void success() {
                // The posted object carries only the nickname, mobile number and password, with no
                // id or openId.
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
