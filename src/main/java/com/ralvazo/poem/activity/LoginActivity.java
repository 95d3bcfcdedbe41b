/*
 * Handles sign-in in three ways: by mobile number and password, by QQ or WeChat through ShareSDK,
 * and by a UserBean posted on the EventBus. The password and EventBus logins end the same way: an
 * incomplete profile opens FinishInfoActivity, otherwise MainActivity. Third-party results reach
 * the PlatformActionListener pal and are forwarded through handler. goLoginByThird then asks the
 * server whether the open id is known, and checkBind chooses between loading the account and
 * opening ThirdLoginActivity. The fields openid, platform and loginType carry state between these
 * steps, and the EventBus registration made in initView is released in onDestroy.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ThirdPartyLoginUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.mobile)
    FormEditText mobile;
    @ViewInject(R.id.pwd)
    FormEditText pwd;
    @ViewInject(R.id.mTogBtn)
    ToggleButton mAutoLogin;


    IOSCommonDialogUtil iosCommonDialogUtil;
    /**
     * Hold the last mobile number and password, first from preferences and later from the form or
     * an EventBus event.
     */
    String phone,pass;

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // exists.
        EventBus.getDefault().register(this);
        txTitle.setText("已有账号登录");
        txTitle.setTextColor(getResources().getColor(R.color.colorBlack));
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        btnLeft.setImageResource(R.drawable.login_arrow);
        phone= PrefUtil.getInstance().getString(this, Const.MOBILE_NO,"");
        pass=PrefUtil.getInstance().getString(this,Const.USER_PASSWORD,"");
        // Prefills the form with the stored mobile number and password, or empty strings when none
        // are stored.
        mobile.setText(phone);
        pwd.setText(pass);
        // Turns auto-login on the first time this screen is shown, so LoadingActivity will try a
        // silent login later unless the user switches it off.
        if(!PrefUtil.getInstance().has(getActivity(),Const.AUTO_LOGIN))
            PrefUtil.getInstance().putBoolean(getActivity(),Const.AUTO_LOGIN,true);
        mAutoLogin.setChecked(PrefUtil.getInstance().getBoolean(getActivity(),Const.AUTO_LOGIN,true));
    }

    @Event(value = R.id.mTogBtn,type=CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Saves every toggle change immediately; LoadingActivity reads this flag at the next
        // launch.
        PrefUtil.getInstance().putBoolean(getActivity(),Const.AUTO_LOGIN,isChecked);
    }

    @Event(value = {R.id.btnLeft,R.id.forget,R.id.btnLogin,R.id.register_phone, R.id.register,R.id.QQ_login,R.id.wx_login},type = View.OnClickListener.class)
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.forget:
                startActivity(new Intent(getActivity(), FindPasswordActivity.class));
                break;
            case R.id.btnLogin:
                doLogin();
                break;
            case R.id.register_phone:
                // Asks for confirmation before opening the dialer; the Cancel callback does
                // nothing here.
                iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "您是否要拨打客服电话进行注册",
                        new IOSCommonDialogUtil.IDialog() {
                            @Override
                            public void Confirm() {
                                iosCommonDialogUtil.dismiss();
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:00000000000"));
                                    getActivity().startActivity(intent);
                            }

                            @Override
                            public void Cancel() {
                            }
                        });
                iosCommonDialogUtil.show();
                break;
            case R.id.register:
                // This screen is closed before registration opens, so leaving registration does
                // not return here.
                finish();
                startActivity(new Intent(getActivity(),RegisterActivity.class));
                break;
            case R.id.QQ_login:
                qqLogin();
                break;
            case R.id.wx_login:
                wxLogin();
                break;
        }
    }

    /**
     * openid and platform are set before each server call and read in its callbacks; platform is
     * saved to preferences after a successful third-party login.
     */
    String openid,platform;

    /**
     * 1 for QQ and any other platform, 2 for WeChat; it is sent to the server and passed on to
     * ThirdLoginActivity.
     */
    int loginType=1;

    private void goLoginByThird(String openId,String type){
        openid=openId;
        if (type.equals(Wechat.NAME))
            loginType=2;
        else
            loginType=1;
        // A success means the open id is already linked to an account. An error is treated as
        // unlinked and opens ThirdLoginActivity with the open id and login type.
        UserBean.checkOpenId(getActivity(), openId, loginType, new IObjectHttpResult<UserBean>() {
            @Override
            public void success(UserBean object) {
                checkBind(object);
            }
            @Override
            public void error() {
                startActivity(new Intent(getActivity(),ThirdLoginActivity.class).putExtra(Const.KEY,openid).putExtra(Const.LOGIN_KEY,loginType));
            }
        });
    }

    private void checkBind(UserBean object){
        // The account counts as bound only when both nick name and mobile number are set;
        // otherwise the user is sent to ThirdLoginActivity.
        if(!TextUtils.isEmpty(object.getNickName()) && !TextUtils.isEmpty(object.getMobileNo())){
            UserBean.getUserInfo(getActivity(), object.getId() + "", new IObjectHttpResult<UserBean>() {
                @Override
                public void success(UserBean object) {
                    PrefUtil.getInstance().putString(getActivity(), Const.PLATFORM, platform);
                    PrefUtil.getInstance().putString(getActivity(), Const.USER_NAME, object.getNickName());
                    PrefUtil.getInstance().putString(getActivity(), Const.MOBILE_NO, object.getMobileNo());
                    // Stores the identity that LoadingActivity and other screens read from
                    // preferences; no password is stored on this path.
                    PrefUtil.getInstance().putInt(getActivity(), Const.USER_ID, object.getId());
                    finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }

                @Override
                public void error() {

                }
            });
        }else{
            startActivity(new Intent(getActivity(),ThirdLoginActivity.class).putExtra(Const.KEY,openid).putExtra(Const.LOGIN_KEY,loginType));
        }
    }

    private void wxLogin(){
        platform= Wechat.NAME;
        // The result comes back through pal, not as a return value.
        ThirdPartyLoginUtil.requestLogin(getActivity(), Wechat.NAME, pal);
    }

    private void qqLogin(){
        platform= QQ.NAME;
        ThirdPartyLoginUtil.requestLogin(getActivity(), QQ.NAME, pal);
    }


    private void doLogin(){
        phone=mobile.getText().toString();
        pass=pwd.getText().toString();
        FormEditText[] allFields = { mobile,pwd };
        boolean allValid = true;
        for (FormEditText field: allFields) {
            // testValidity is called before the &&, so every field is checked and shows its own
            // error even after an earlier one fails.
            allValid = field.testValidity() && allValid;
        }
        if (allValid) {
            // Logs in by mobile number only, passing an empty user name.
            UserBean.login(getActivity(), phone, "", pass, new IObjectHttpResult<UserBean>() {
                @Override
                public void success(UserBean user) {

                    // Same profile check as the other login paths: KEY_FINISH_INFO defaults to
                    // true, and any empty profile field opens FinishInfoActivity.
                    if(PrefUtil.getInstance().getBoolean(getActivity(), Const.KEY_FINISH_INFO,true)) {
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

                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(UserBean bean){
        phone=bean.getMobileNo();
        pass=bean.getPassword();
        UserBean.login(getActivity(), phone, "", pass, new IObjectHttpResult<UserBean>() {
            @Override
            public void success(UserBean user) {
                if(PrefUtil.getInstance().getBoolean(getActivity(), Const.KEY_FINISH_INFO,true)) {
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

            }
        });
    }

    /**
     * Created with the default constructor while the activity is built, so it handles messages on
     * the main thread's looper. pal hands its results to it, so the UI work runs on the main
     * thread whatever thread pal is called on.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 100 carries the authorised Platform, whose stored user id becomes the open id.
                case 100:
                    Platform pm= (Platform) msg.obj;
                    goLoginByThird(pm.getDb().getUserId().toString(),pm.getName());
                    break;
                // 101 is sent for every error, but obj is set only for the three client
                // exceptions, so other errors show no message.
                case 101:
                    // on error the message carries a hint text, if any
                    if (msg.obj instanceof String)
                        ToastUtil.show(getActivity(), (String) msg.obj);
                    break;
            }
        }
    };
    private PlatformActionListener pal=new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Message message=new Message();
            message.obj=platform;
            message.what=100;
            handler.sendMessage(message);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Message message=new Message();
            message.what=101;
            // A missing or outdated WeChat or QQ client gets its own message; any other Throwable
            // leaves obj null.
            if(throwable instanceof WechatClientNotExistException){
                message.obj="目前您的微信版本过低或未安装，需要安装微信才能使用";
            } else if (throwable instanceof WechatTimelineNotSupportedException) {
                message.obj="目前您的微信版本过低或未安装，需要安装微信才能使用";
            } else if (throwable instanceof QQClientNotExistException) {
                message.obj="目前您的QQ版本过低或未安装，需要安装QQ才能使用";
            }
            handler.sendMessage(message);
        }
        @Override
        public void onCancel(Platform platform, int i) {
            // A cancelled authorisation only prints the platform name and sends no message.
            System.out.print(platform.getName());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
