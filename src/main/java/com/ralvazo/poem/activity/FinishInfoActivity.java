/*
 * Shows the logged-in user's profile as a form and submits it to the server. Each row opens an
 * editor screen, the date picker or the photo screen, and each of these writes one value into the
 * login user. onResume redraws every label from bean through initInfo, so the display follows
 * those edits each time this screen comes back to the front. The submit button runs checkInput,
 * which may upload a new avatar first and then calls updateInfo. A successful update refreshes the
 * app's login user, clears the photo cache and moves on to MainActivity.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.DateTimePickerUtil;
import com.ralvazo.poem.utils.DateUtil;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;
import com.ralvazo.poem.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_finish_info)
public class FinishInfoActivity extends BaseActivity {
    /**
     * Date picker for the birth row, created once in initView with this activity.
     */
    DateTimePickerUtil calendarUtil;
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.avater)
    RoundImageView avater;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.sex)
    TextView sex;
    @ViewInject(R.id.nickname)
    TextView nick;
    @ViewInject(R.id.birth)
    TextView birth;
    @ViewInject(R.id.phone)
    TextView phone;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.weixin)
    TextView weixin;
    @ViewInject(R.id.qq)
    TextView qq;
    @ViewInject(R.id.sign)
    TextView sign;
    @ViewInject(R.id.memo)
    TextView memo;
    @ViewInject(R.id.gender)
    RadioGroup rgGender;
    @ViewInject(R.id.agree)
    CheckBox agree;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    /**
     * avaterUrl is the local file path of an avatar picked on this screen; it is empty until
     * onActivityResult sets it, and only a non-empty value makes checkInput upload. uuid is the id
     * that upload returns; it stays null until an upload succeeds, and updateInfo then sends null.
     */
    String avaterUrl, uuid;
    /**
     * Profile being edited, taken from the application's login user in initView; every label and
     * the final request read from it.
     */
    UserBean bean;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("完善资料");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        calendarUtil = new DateTimePickerUtil(getActivity());
        bean = Applicationc.getInstance().getLoginUser();
        if (bean == null) {
            finish();
        }
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Male maps to 0 and female to 1, the same codes initInfo reads back; any other id
                // leaves gender unchanged.
                switch (checkedId) {
                    case R.id.male:
                        bean.setGender(0);
                        break;
                    case R.id.female:
                        bean.setGender(1);
                        break;
                }
            }
        });

        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is the inverse of the box: checking it saves false under
                // KEY_FINISH_INFO, and unchecking saves true.
                PrefUtil.getInstance().putBoolean(getActivity(), Const.KEY_FINISH_INFO,
                        !isChecked);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume, not just once, picks up values the editor screens wrote while
        // this one was in the background.
        initInfo();
    }

    /**
     * Fills each label from bean and shows "未设置" when the value is null or empty, since
     * TextUtils.isEmpty treats both the same.
     */
    private void initInfo() {
        if (TextUtils.isEmpty(bean.getUserName()))
            name.setText("未设置");
        else
            name.setText(bean.getUserName());

        if (TextUtils.isEmpty(bean.getNickName()))
            nick.setText("未设置");
        else
            nick.setText(bean.getNickName());
        // Any value other than 0 selects female. When the selection changes, check fires the
        // listener set in initView, so a stored value such as 2 can be rewritten to 1 on bean.
        if (bean.getGender() == 0)
            rgGender.check(R.id.male);
        else
            rgGender.check(R.id.female);
        if (TextUtils.isEmpty(bean.getBirthday())) {
            birth.setText("未设置");
        } else {
            try {
                // Parses and formats with the same pattern, so "1990-01-05" is shown as
                // "1990-01-05". If DateUtil throws, the exception is only printed and the label
                // keeps its previous text.
                birth.setText(DateUtil.dateToString(
                        DateUtil.parseDate(bean.getBirthday(), "yyyy-MM-dd"), "yyyy-MM-dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(bean.getMobileNo()))
            phone.setText("未设置");
        else
            phone.setText(bean.getMobileNo());
        // The address counts as set only when province, city and county are all non-empty, and the
        // three are joined with no separator.
        if (TextUtils.isEmpty(bean.getProvince()) || TextUtils.isEmpty(bean.getCity())
                || TextUtils.isEmpty(bean.getCounty()))
            address.setText("未设置");
        else
            address.setText(bean.getProvince() + bean.getCity() + bean.getCounty());
        if (TextUtils.isEmpty(bean.getWeixin()))
            weixin.setText("未设置");
        else
            weixin.setText(bean.getWeixin());
        if (TextUtils.isEmpty(bean.getQq()))
            qq.setText("未设置");
        else
            qq.setText(bean.getQq());
        if (TextUtils.isEmpty(bean.getSignature()))
            sign.setText("未设置");
        else
            sign.setText(bean.getSignature());
        if (TextUtils.isEmpty(bean.getMemo()))
            memo.setText("未设置");
        else
            memo.setText(bean.getMemo());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one setAvater uses for the photo screen; other codes and non-OK
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data.hasExtra("BitmapUri")) {
                Uri uri = (Uri) data.getExtras().get("BitmapUri");
                Picasso.with(getActivity()).load(uri).into(avater);
                avaterUrl = FileUtil.getRealPathFromURI(getActivity(), uri);
                bean.setIcon(avaterUrl);
            } else if (data.hasExtra("BitmapUrl")) {
                String imageUrl = data.getExtras().getString("BitmapUrl");
                Picasso.with(getActivity()).load(imageUrl).into(avater);
                bean.setIcon(imageUrl);
                avaterUrl = imageUrl.replace("file:///", "/");
            }
        }
    }

    /**
     * xUtils routes clicks on every listed id to this method, which switches on the clicked view's
     * id.
     */
    @Event({R.id.phone, R.id.btnLeft, R.id.btnSubmit, R.id.name, R.id.setAvater, R.id.nickname,
            R.id.birth, R.id.address, R.id.weixin, R.id.qq, R.id.sign, R.id.memo, R.id.btnCancel})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.phone:
                startActivity(new Intent(getActivity(), FinishPhoneActivity.class));
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnSubmit:
                checkInput();
                break;
            case R.id.name:
                startActivity(new Intent(getActivity(), FinishNameActivity.class));
                break;
            case R.id.setAvater:
                // The result comes back with request code 1 in onActivityResult; the extras give
                // the photo screen a path, a crop flag and a type.
                startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class)
                        .putExtra("path_photo", "/data/com.ralvazo.poem/cache/")
                        .putExtra("userCrop", true).putExtra("type", "avater"), 1);
                break;
            case R.id.nickname:
                startActivity(new Intent(getActivity(), FinishNicknameActivity.class));
                break;
            case R.id.birth:
                // The clicked birth label is handed to the picker, and the chosen string is stored
                // on bean as given; initInfo does not redraw from bean until the next resume.
                calendarUtil.show((TextView) v, false,
                        new DateTimePickerUtil.onValueSetListener() {

                            @Override
                            public void getValue(String str) {
                                bean.setBirthday(str);
                            }
                        });
                break;
            case R.id.address:
                startActivity(new Intent(getActivity(), ProvinceActivity.class));
                break;
            case R.id.weixin:
                startActivity(new Intent(getActivity(), FinishWeixinActivity.class));
                break;
            case R.id.qq:
                startActivity(new Intent(getActivity(), FinishQQActivity.class));
                break;
            case R.id.sign:
                startActivity(new Intent(getActivity(), FinishSignActivity.class));
                break;
            case R.id.memo:
                startActivity(new Intent(getActivity(), FinishMemoActivity.class));
                break;
            // Unlike btnLeft, this also opens MainActivity after finishing, so the user moves on
            // without submitting.
            case R.id.btnCancel:
                finish();
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
        }
    }

    /**
     * Avatar, nickname and a full address are required, and only the first missing one is
     * reported. A newly chosen avatar is uploaded before the profile update because the update
     * needs the uuid the upload returns; a user who keeps the icon they have sends the update at
     * once.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(bean.getIcon()))
            ToastUtil.show(getActivity(), "请先选择头像");
        else if (TextUtils.isEmpty(bean.getNickName()))
            ToastUtil.show(getActivity(), "请填写昵称");
        else if (TextUtils.isEmpty(bean.getProvince()) || TextUtils.isEmpty(bean.getCity())
                || TextUtils.isEmpty(bean.getCounty()))
            ToastUtil.show(getActivity(), "请先选择出生地");
        else if (TextUtils.isEmpty(avaterUrl))
            updateInfo();
        else
            UploadBean.UploadPhoto(getActivity(), avaterUrl, "", pw,
                    new IObjectHttpResult<String>() {

                        // The returned string becomes uuid, and the profile update starts only
                        // after it arrives.
                        @Override
                        public void success(String object) {
                            uuid = object;
                            updateInfo();
                        }

                        @Override
                        public void error() {
                        }
                    });
    }

    private void updateInfo() {
        // Numeric fields become strings by concatenation, so gender 1 is sent as "1". uuid is null
        // when no upload has succeeded on this screen.
        UserBean.updateInfo(getActivity(), "" + bean.getId(), uuid, bean.getUserName(),
                bean.getNickName(), "" + bean.getGender(), bean.getBirthday(), bean.getMobileNo(),
                "" + bean.getProvinceId(), "" + bean.getCityId(), "" + bean.getCountyId(),
                bean.getSignature(), bean.getQq(), bean.getWeixin(), bean.getMemo(),
                new IHttpResult() {

                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "用户资料完善成功");
                        // Refreshes the application's login user before leaving. The cache
                        // directory cleared next ends in the same path as the path_photo given to
                        // the photo screen.
                        Applicationc.getInstance().updateLoginUserInfo();
                        FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/cache/", false);
                        finish();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }

                    @Override
                    public void error() {
                    }
                });
    }
}
