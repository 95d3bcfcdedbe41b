/*
 * Settings screen: it shows the app version, keeps three notification toggles in preferences, and
 * offers about, update check, terms, cache clearing and logout. initView reads the three toggle
 * keys, each defaulting to true, and sets the buttons from them. After that each toggle change
 * writes its own key straight away. Turning the system toggle off also unchecks the other two, and
 * through the same listener their keys are written false. Logout clears the stored account data
 * and any third-party session, then returns to MainActivity.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.VersionBean;
import com.ralvazo.poem.utils.AppUtil;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ThirdPartyLoginUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;

    /**
     * Rebuilt on every successful update check; nothing else uses it.
     */
    IOSCommonDialogUtil iosCommonDialogUtil ;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.mSysTogBtn)
    ToggleButton mSysTogBtn;
    @ViewInject(R.id.mFlowerTogBtn)
    ToggleButton mFlowerTogBtn;
    @ViewInject(R.id.mZanTogBtn)
    ToggleButton mZanTogBtn;

    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.version)
    TextView version;

    /**
     * Used only in initView to set the starting toggle states; the change handler writes
     * preferences directly and never updates these fields.
     */
    boolean push;
    boolean pushFlower,pushZan;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("设置");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);

        version.setText(AppUtil.getAppVersionName(getActivity()));

        // A default of true means each toggle starts on until the user has changed it once.
        push = PrefUtil.getInstance().getBoolean(getActivity(), "key_receive_jpush",true);
        pushFlower = PrefUtil.getInstance().getBoolean(getActivity(), "key_push_f",true);
        pushZan = PrefUtil.getInstance().getBoolean(getActivity(), "key_push_m",true);
        mSysTogBtn.setChecked(push);
        mFlowerTogBtn.setChecked(pushFlower);
        mZanTogBtn.setChecked(pushZan);

    }

    /**
     * Toggle states persist the moment they change; the screen has no separate save step.
     */
    @Event(value = {R.id.mSysTogBtn, R.id.mFlowerTogBtn,R.id.mZanTogBtn},type=CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.mSysTogBtn:
                PrefUtil.getInstance().putBoolean(getActivity(), "key_receive_jpush", isChecked);
                // The preference is written first. setSysPush then unchecks the other two buttons,
                // and CompoundButton.setChecked calls this handler again for each one, so
                // key_push_f and key_push_m are also written false. Turning the system toggle back
                // on does not re-check them.
                setSysPush(isChecked);
                break;
            case R.id.mFlowerTogBtn:
                PrefUtil.getInstance().putBoolean(getActivity(), "key_push_f", isChecked);
                break;
            case R.id.mZanTogBtn:
                PrefUtil.getInstance().putBoolean(getActivity(), "key_push_m", isChecked);
                break;
        }
    }

    private void setSysPush(boolean isChecked) {
        if (!isChecked){
            mFlowerTogBtn.setChecked(false);
            mZanTogBtn.setChecked(false);
        }
    }

    @Event({R.id.btnLeft, R.id.about, R.id.update, R.id.fuwu, R.id.clear, R.id.logout, 2131624214, 2131624215})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.update:
                checkUpdate();
                break;
            case R.id.fuwu:
                startActivity(new Intent(getActivity(),ServiceTermActivity.class));
                break;
            case R.id.clear:
                // The success toast runs only if both deletions finish without throwing; any
                // exception skips it and nothing is shown.
                try {
                    FileUtil.deleteDirectory("sdcard/ShiYuan/",false);
                    FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/photo/",false);

                    ToastUtil.show(getActivity(),"清理成功");
                }catch (Exception e){

                }
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    /**
     * On every success callback this method shows a confirm dialog without comparing versions
     * itself. Confirm opens CommDownloadActivity with the APK URL under Const.KEY and the version
     * under Const.KEY_VERSION. Cancel and error do nothing.
     */
    private void checkUpdate() {
        VersionBean.checkUpdate(getActivity(), new IObjectHttpResult<VersionBean>() {
            @Override
            public void success(final VersionBean object) {
                // Held in a final local so the dialog's Confirm callback can still read it after
                // success returns.
                final String downloadUrl = object.getApkUrl();

                iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),"下载并安装新版本?", new IOSCommonDialogUtil.IDialog() {
                    @Override
                    public void Confirm() {
                        startActivity(new Intent(getActivity(), CommDownloadActivity.class).putExtra(Const.KEY, downloadUrl).putExtra(Const.KEY_VERSION, object.getAppVersion()));
                    }

                    @Override
                    public void Cancel() {

                    }
                });
                iosCommonDialogUtil.show();
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Drops the in-memory login user and blanks the stored name, phone, password, user info and
     * focus list.
     */
    private void logout() {
        Applicationc.getInstance().setLoginUser(null);
        PrefUtil.getInstance().putString(getActivity(), Const.USER_NAME, "");
        PrefUtil.getInstance().putString(getActivity(), Const.MOBILE_NO, "");
        PrefUtil.getInstance().putString(getActivity(), Const.USER_PASSWORD, "");
        PrefUtil.getInstance().putString(getActivity(), Const.USER_INFO, "");
        PrefUtil.getInstance().putString(getActivity(), Const.FOCUS_USER, "");
        // A user id of 0 is the stored value after logout.
        PrefUtil.getInstance().putInt(getActivity(), Const.USER_ID, 0);

        // Const.PLATFORM is read but not cleared here, so a third-party logout runs whenever a
        // platform name was saved.
        String plat = PrefUtil.getInstance().getString(getActivity(),Const.PLATFORM,"");
        if(!TextUtils.isEmpty(plat)){
            ThirdPartyLoginUtil.logout(plat);
        }
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing after starting MainActivity keeps Back from returning to settings after
        // logout.
        finish();
    }


}
