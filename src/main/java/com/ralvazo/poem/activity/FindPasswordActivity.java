/*
 * Resets a password by phone number. The send button validates the mobile field and requests an
 * SMS code, starting the countdown button only after the request succeeds. Confirm validates all
 * four fields and checks that the two passwords match. It then verifies the code with the server
 * and, only after that succeeds, submits the new password for the number and closes the screen.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.TimeButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.mobile)
    FormEditText mobileForm;
    @ViewInject(R.id.code)
    FormEditText codeForm;
    @ViewInject(R.id.pwd)
    FormEditText pwdForm;
    @ViewInject(R.id.repwd)
    FormEditText repwdForm;
    @ViewInject(R.id.btnSend)
    TimeButton timeButton;


    /**
     * Values are copied from the forms in checkCode and read by updatePassword; sendMsn also
     * writes mobile.
     */
    String mobile, code, pwd, repwd;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("找回密码");
        txTitle.setTextColor(getResources().getColor(R.color.colorBlack));
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        btnLeft.setImageResource(R.drawable.login_arrow);
    }

    @Event(value = {R.id.btnLeft, R.id.btnSend, R.id.btnConfirm}, type = View.OnClickListener.class)
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnSend:
                sendMsn();
                break;
            case R.id.btnConfirm:
                checkCode();
                break;
        }
    }

    private void checkCode() {
        FormEditText[] allFields = new FormEditText[]{codeForm, mobileForm, pwdForm, repwdForm};
        boolean allValid = true;
        for (FormEditText field : allFields) {
            // testValidity is evaluated before the && so every field is tested and shows its own
            // error, even after an earlier field has failed.
            allValid = field.testValidity() && allValid;
        }

        if (allValid) {
            mobile = mobileForm.getText().toString();
            code = codeForm.getText().toString();
            pwd = pwdForm.getText().toString();
            repwd = repwdForm.getText().toString();
            // A mismatch stops here with a toast, before any server call.
            if (!pwd.equals(repwd)) {
                ToastUtil.show(getActivity(), "两次输入的密码不一致");
                return;
            }
            // The password change is chained after code verification; on either error the screen
            // simply stays open.
            UserBean.checkMsn(getActivity(), mobile, code, new IHttpResult() {
                @Override
                public void success() {
                    updatePassword();
                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void updatePassword() {
        UserBean.changePwd(getActivity(), mobile, pwd, new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(getActivity(),"密码修改成功");
                finish();
            }

            @Override
            public void error() {

            }
        });
    }

    private void sendMsn() {
        if (mobileForm.testValidity()) {
            mobile = mobileForm.getText().toString();
            UserBean.requestMsn(getActivity(), mobile, new IHttpResult() {
                @Override
                public void success() {
                    // The countdown starts only after the server accepts the request; an invalid
                    // mobile number sends no request.
                    timeButton.start();
                }

                @Override
                public void error() {

                }
            });
        }
    }
}
