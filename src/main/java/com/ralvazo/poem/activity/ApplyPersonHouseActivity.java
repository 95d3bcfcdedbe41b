/*
 * Collects the options for an application to open a personal hall and sends it. Two fixed option
 * lists pair display labels with the codes sent to the server. initView preselects the first entry
 * of each, and the dialogs update both the label and the code by the same position. Submitting
 * checks both codes and the remark field, then sends the request with the stored user id. On
 * success it posts a refresh event on EventBus and closes.
 */
package com.ralvazo.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.bigkoo.alertview.OnItemClickListener;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.SpinnerData;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_apply_person_house)
public class ApplyPersonHouseActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.house_type)
    TextView txHouse;
    @ViewInject(R.id.poem_type)
    TextView txPoem;

    @ViewInject(R.id.remark)
    FormEditText remarkForm;
    String strHouse;
    String strPoem;

    String strRemark;

    /**
     * Label and code pairs; their order must match the menus and houses arrays, because one dialog
     * position indexes both.
     */
    List<SpinnerData> spPoemType;
    List<SpinnerData> spHouseType;
    /**
     * Dialog labels; position i here must name the same entry as position i in spHouseType and
     * spPoemType.
     */
    String[] houses = {"现代诗人", "近代诗人", "古典诗人"};
    String[] menus = {"新诗", "散文诗", "古诗词", "诗评论"};
    IOSCommonDialogUtil commonDialogUtil;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("申请开通个人馆");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        spPoemType = new ArrayList<>();
        spHouseType = new ArrayList<>();
        spPoemType.add(new SpinnerData("新诗", "10"));
        spPoemType.add(new SpinnerData("散文诗", "30"));
        spPoemType.add(new SpinnerData("古诗词", "29"));
        spPoemType.add(new SpinnerData("诗评论", "31"));
        spHouseType.add(new SpinnerData("现代诗人", "12"));
        spHouseType.add(new SpinnerData("近代诗人", "22"));
        spHouseType.add(new SpinnerData("古典诗人", "23"));

        // These defaults mirror the first entry of each list, so a submit without opening either
        // dialog still sends codes from the lists.
        txPoem.setText("新诗");
        txHouse.setText("现代诗人");
        strPoem = "10";
        strHouse = "12";

    }

    @Event(value = {R.id.btnLeft, R.id.poem_type, R.id.house_type, R.id.btnSubmit})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.poem_type:
                showPoemTypeDialog();
                break;
            case R.id.house_type:
                showHouseTypeDialog();
                break;
            case R.id.btnSubmit:
                checkInput();
                break;

        }
    }

    private void showHouseTypeDialog() {
        commonDialogUtil = new IOSCommonDialogUtil(getActivity(), "工作室类别", houses, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                txHouse.setText(houses[position]);
                strHouse = spHouseType.get(position).getValue();
            }
        });
        commonDialogUtil.show();
    }

    private void showPoemTypeDialog() {
        commonDialogUtil = new IOSCommonDialogUtil(getActivity(), "诗歌类型", menus, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                txPoem.setText(menus[position]);
                strPoem = spPoemType.get(position).getValue();
            }
        });
        commonDialogUtil.show();
    }

    private void checkInput() {
        // Both codes start with defaults in initView, and the dialogs only replace them with
        // values from the lists.
        if (TextUtils.isEmpty(strPoem)) {
            ToastUtil.show(getActivity(), "请先选择诗歌类型");
        } else if (TextUtils.isEmpty(strHouse)) {
            ToastUtil.show(getActivity(), "请先选择工作室类别");
        } else if (remarkForm.testValidity()) {
            strRemark = remarkForm.getText().toString();
            // The user id from preferences falls back to -1 when none is stored and is sent as
            // text, together with the two selected codes and the remark.
            UserBean.famousApply(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", strHouse, strPoem, strRemark, new IHttpResult() {
                @Override
                public void success() {
                    // Subscribers listening for this string event refresh before this screen
                    // closes.
                    EventBus.getDefault().post("zmsr_refresh_hourse");
                    finish();
                }

                @Override
                public void error() {

                }
            });
        }
    }
}
