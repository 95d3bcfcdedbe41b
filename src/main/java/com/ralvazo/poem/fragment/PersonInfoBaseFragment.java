/*
 * Draws the user's basic profile fields from the screen's shared bean on every resume and sends
 * each row's tap to its editor. Because the editors are separate activities, their changes appear
 * when this page resumes. The birthday is picked in place instead, and the chosen value is written
 * straight into the bean. The avatar shows the bean's icon until a new picture is chosen; after
 * that the chosen image stays on screen and its file path waits in the screen's avaterUrl.
 */
package com.ralvazo.poem.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.CommPhotoActivity;
import com.ralvazo.poem.activity.FinishNameActivity;
import com.ralvazo.poem.activity.FinishNicknameActivity;
import com.ralvazo.poem.activity.FinishPhoneActivity;
import com.ralvazo.poem.activity.FinishQQActivity;
import com.ralvazo.poem.activity.FinishSignActivity;
import com.ralvazo.poem.activity.FinishWeixinActivity;
import com.ralvazo.poem.activity.PersonInfoActivity;
import com.ralvazo.poem.activity.ProvinceActivity;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.DateTimePickerUtil;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The "基本信息" page of PersonInfoActivity. Each row opens the field editor that writes into the
 * login user, which is the screen's bean, and is redrawn on resume. A new avatar is picked through
 * CommPhotoActivity, started by the screen itself (which forwards the result to its pages), and its
 * local path goes to the screen's avaterUrl for the upload on submit.
 */
@ContentView(R.layout.fragment_person_info_base)
public class PersonInfoBaseFragment extends BaseFragment {
    @ViewInject(R.id.avater)
    RoundImageView avater;
    @ViewInject(R.id.name)
    TextView name;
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
    /**
     * Created on the first birthday tap and reused for later taps.
     */
    DateTimePickerUtil calendarUtil;

    /**
     * Casts the host activity, so this page only works inside PersonInfoActivity.
     */
    private PersonInfoActivity screen() {
        return (PersonInfoActivity) mActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserBean bean = screen().bean;
        // Once a new avatar is picked, the old icon is not reloaded on resume, so it cannot cover
        // the picked image.
        if (TextUtils.isEmpty(screen().avaterUrl)) {
            ImageUtil.getInstance().showAvater(avater, bean.getIcon());
        }
        show(name, bean.getUserName());
        show(nick, bean.getNickName());
        show(birth, bean.getBirthday());
        show(phone, bean.getMobileNo());
        // The address shows only when province, city and county are all non-empty, and the parts
        // are joined with no separator, e.g. parts A, B and C read ABC. If any part is missing,
        // the row shows 未设置.
        show(address, TextUtils.isEmpty(bean.getProvince()) || TextUtils.isEmpty(bean.getCity())
                || TextUtils.isEmpty(bean.getCounty()) ? null : bean.getProvince() + bean.getCity() + bean.getCounty());
        show(weixin, bean.getWeixin());
        show(qq, bean.getQq());
        show(sign, bean.getSignature());
    }

    private void show(TextView view, String value) {
        // Both null and empty values show 未设置.
        view.setText(TextUtils.isEmpty(value) ? "未设置" : value);
    }

    @Event({R.id.setAvater, R.id.name, R.id.nickname, R.id.birth, R.id.phone, R.id.address, R.id.weixin,
            R.id.qq, R.id.sign})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.setAvater:
                // Calling the activity's startActivityForResult keeps request code 1 as is. The
                // fragment's own method would add the fragment's index to it, and onActivityResult
                // checks for exactly 1 after the screen forwards it.
                mActivity.startActivityForResult(new Intent(mActivity, CommPhotoActivity.class)
                        .putExtra("path_photo", "/data/com.ralvazo.poem/cache/")
                        .putExtra("userCrop", true).putExtra("type", "avater"), 1);
                break;
            case R.id.name:
                startActivity(new Intent(mActivity, FinishNameActivity.class));
                break;
            case R.id.nickname:
                startActivity(new Intent(mActivity, FinishNicknameActivity.class));
                break;
            case R.id.birth:
                // The picker is built lazily on the first tap.
                if (calendarUtil == null) {
                    calendarUtil = new DateTimePickerUtil(mActivity);
                }
                // The tapped row is handed to the picker. The chosen date string goes straight
                // into the bean, not through an editor activity.
                calendarUtil.show((TextView) v, false, new DateTimePickerUtil.onValueSetListener() {
                    @Override
                    public void getValue(String str) {
                        screen().bean.setBirthday(str);
                    }
                });
                break;
            case R.id.phone:
                startActivity(new Intent(mActivity, FinishPhoneActivity.class));
                break;
            case R.id.address:
                // The address is chosen through ProvinceActivity rather than typed.
                startActivity(new Intent(mActivity, ProvinceActivity.class));
                break;
            case R.id.weixin:
                startActivity(new Intent(mActivity, FinishWeixinActivity.class));
                break;
            case R.id.qq:
                startActivity(new Intent(mActivity, FinishQQActivity.class));
                break;
            case R.id.sign:
                startActivity(new Intent(mActivity, FinishSignActivity.class));
                break;
        }
    }

    /**
     * Request code 1 is the avatar pick: a gallery Uri is resolved to its file, a camera or crop
     * file:// address is made a path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1 is handled. A cancel leaves both avaterUrl
        // and the shown image as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The gallery answer is a Uri. It is shown directly and resolved to a file path for
            // the later upload.
            if (data.hasExtra("BitmapUri")) {
                Uri uri = (Uri) data.getExtras().get("BitmapUri");
                Picasso.with(mActivity).load(uri).into(avater);
                screen().avaterUrl = FileUtil.getRealPathFromURI(mActivity, uri);
            } else if (data.hasExtra("BitmapUrl")) {
                String imageUrl = data.getExtras().getString("BitmapUrl");
                Picasso.with(mActivity).load(imageUrl).into(avater);
                screen().avaterUrl = imageUrl.replace("file:///", "/");
            }
        }
    }
}
