/*
 * Registers a phone account. Send asks the server to text a code to a valid mobile number, and
 * starts the countdown button only when that request succeeds. Register validates all three fields
 * and calls register. On success it logs in with the same mobile number and password, and the
 * returned profile decides which screen opens next.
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
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.widget.TimeButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册: a new account for a mobile number with the texted code, then logged in as the login screen
 * does it (that screen has closed): to the profile completion while the profile lacks what it asks
 * for, else home.
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.txTitle) TextView txTitle;
    @ViewInject(R.id.actionbar) View actionbar;
    @ViewInject(R.id.btnLeft) ImageButton btnLeft;
    @ViewInject(R.id.mobile) FormEditText mobileForm;
    @ViewInject(R.id.code) FormEditText codeForm;
    @ViewInject(R.id.pwd) FormEditText pwdForm;
    @ViewInject(R.id.btnSend) TimeButton timeButton;

    /**
     * Saved when Register is pressed, so the login after registration uses exactly the values that
     * were submitted, even if the fields change while the request runs.
     */
    String mobile;
    String pwd;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("注册");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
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
        FormEditText[] allFields = { mobileForm, codeForm, pwdForm };
        for (FormEditText field : allFields) {
            // testValidity is called before the && so every field is checked and shows its own
            // error. Written the other way round, the && would short-circuit and skip the fields
            // after the first invalid one.
            allValid = field.testValidity() && allValid;
        }
        if (allValid) {
            mobile = mobileForm.getText().toString();
            pwd = pwdForm.getText().toString();
            UserBean.register(getActivity(), mobile, codeForm.getText().toString(), pwd, new IHttpResult() {
                @Override
                public void success() {
                    login();
                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void login() {
        UserBean.login(getActivity(), mobile, "", pwd, new IObjectHttpResult<UserBean>() {
            @Override
            public void success(UserBean user) {
                // Defaults to true when the preference has never been saved.
                boolean askFinishInfo = PrefUtil.getInstance().getBoolean(getActivity(), Const.KEY_FINISH_INFO, true);
                // This screen closes first; the screen started next takes its place.
                finish();
                // For example, with the prompt on and an empty nickname, FinishInfoActivity opens.
                // With the prompt off, MainActivity opens even if every profile field is empty.
                if (askFinishInfo && (TextUtils.isEmpty(user.getIcon()) || TextUtils.isEmpty(user.getNickName())
                        || TextUtils.isEmpty(user.getProvince()) || TextUtils.isEmpty(user.getCity())
                        || TextUtils.isEmpty(user.getCounty()))) {
                    startActivity(new Intent(getActivity(), FinishInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
            }

            @Override
            public void error() {

            }
        });
    }
}
