/*
 * Builds and publishes a new event from a form screen: each row opens a modal dialog whose
 * validated input is stored in a string field, a rich-text editor holds the body, and pictures go
 * into the pics list through a separate photo activity. Submitting runs a callback chain,
 * uploadCover then uploadPhoto then submit, and each step continues only from the success of the
 * step before it. The ids returned by the uploads are sent with the event. When isCharge is 1, the
 * event id the server returns is then used to send the price tiers held in strategyBeanList.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.StrategyAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.ActivityType;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LeiTaiBean;
import com.ralvazo.poem.bean.Strategy;
import com.ralvazo.poem.bean.StrategyBean;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.utils.DateTimePickerUtil;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.GsonUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageLayoutUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.TimeUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.validator.GreaterThanValidate;
import com.ralvazo.poem.widget.FixGridLayout;
import com.ralvazo.poem.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ttlt_create)
public class TtltCreateActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.strategyLayout)
    View strategyLayout;


    /**
     * The body is read from this editor as HTML only when submit runs, and it is stored in content
     * at that point.
     */
    @ViewInject(R.id.content)
    RichEditor contentInput;
    String content;

    @ViewInject(R.id.name)//name
    TextView vName;
    /**
     * Each string paired with a row stays null until that row's dialog is confirmed with valid
     * input; the check methods treat null and empty text alike.
     */
    String name;

    @ViewInject(R.id.time)
    TextView vTime;
    /**
     * Both hold the date-time text exactly as the picker wrote it, and submit converts them to
     * milliseconds only when it sends the event.
     */
    String start;
    String end;

    @ViewInject(R.id.address)//address
    TextView vAddress;
    String address;

    @ViewInject(R.id.jiangli)
    TextView vAward;
    String award;

    @ViewInject(R.id.desc)
    TextView vDesc;
    String desc;

    @ViewInject(R.id.tiaojian)
    TextView vTiaojian;
    String tiaojian;

    @ViewInject(R.id.activity_type)
    TextView vType;

    @ViewInject(R.id.org)
    TextView vOrg;
    String org;

    @ViewInject(R.id.other)//other
    TextView vOther;
    /**
     * Holds the participant limit entered through the row with id other, not a tier's upper bound;
     * the tier bound goes into maxnum1 instead.
     */
    String maxnum;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.txRight)
    TextView txRight;

    @ViewInject(R.id.imageLayout)
    FixGridLayout imageLayout;

    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;


    /**
     * Owns the picture grid over pics, and it is built once in showPhoto.
     */
    ImageLayoutUtil imageLayoutUtil;

    /**
     * The first entry is uploaded as the cover in uploadCover. The getImages callback can replace
     * this list with another instance, so code should not keep its own reference to it.
     */
    List<String> pics = new ArrayList<>();

    /**
     * These are rebound every time a dialog is inflated, so each one points at the field in the
     * most recently built dialog. maxForm is shared by the tier dialog and the participant-limit
     * dialog.
     */
    FormEditText nameForm, addressForm, priceForm, awardForm, orgForm, maxForm, descForm, startTime, endTime, tiaojianForm, minForm;

    DateTimePickerUtil calendarUtil;
    Bitmap bitmap;
    /**
     * Holds whichever dialog was built last, and every Confirm callback closes its dialog through
     * this field.
     */
    IOSCommonDialogUtil iosCommonDialogUtil;
    RadioGroup rgType;

    /**
     * Both stay empty when there are no pictures and are then sent empty. Otherwise uploadCover
     * sets coverUuid and uploadPhoto sets uuid, each from its upload's success value.
     */
    String uuid = "";
    String coverUuid = "";

    /**
     * Holds the id of a titles entry as a string; "11" is the id of entry 0, which matches the
     * label set in initView.
     */
    String activity_type = "11";

    /**
     * 0 means free and 1 means charged, and only the strategy radio group sets it. It decides
     * which types the type dialog offers, whether uploadCover demands at least one tier, and
     * whether submit goes on to submitStrategy.
     */
    int isCharge = 0;

    /**
     * Price tiers in order. Only their upper bounds and prices come from the user, because
     * showStrategy derives every lower bound from the tier before it.
     */
    List<StrategyBean> strategyBeanList;
    StrategyAdapter mAdapter;

    /**
     * The values of the tier confirmed last; the same values are also copied into the StrategyBean
     * that is added to the list.
     */
    String minnum;
    String maxnum1;
    String priceStr;

    @ViewInject(R.id.strategyDetailLayout)
    LinearLayout strategyDetailLayout;


    @Override
    protected void initView() {
        // The base activity's setup runs first, before any of the screen-specific changes below.
        super.initView();
        txTitle.setText("发布活动");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);


        // Created here because the start and end fields of the time dialog call show on it when
        // they are tapped.
        calendarUtil = new DateTimePickerUtil(getActivity());

        // The grid is built over pics once; later changes come back through onActivityResult and
        // the getImages callback.
        showPhoto();
        // Every type switch reads this list by index, so the order is fixed: 0 online free (id
        // 11), 1 online charged (25), 2 offline free (26), 3 offline charged (27).
        titles.add(new ActivityType(11, "线上免费活动"));
        titles.add(new ActivityType(25, "线上收费活动"));
        titles.add(new ActivityType(26, "线下免费活动"));
        titles.add(new ActivityType(27, "线下收费活动"));
        vType.setText("线上免费活动");


        contentInput.setPlaceholder("请输入活动内容");

        strategyBeanList = new ArrayList<>();
        // The adapter is given this same list. Its remove callback deletes the tier and then calls
        // showStrategy, so the lower bounds are re-derived and the rows are redrawn.
        mAdapter = new StrategyAdapter(getActivity(), strategyBeanList, new StrategyAdapter.IClick() {
            @Override
            public void remove(int index) {
                strategyBeanList.remove(index);
                showStrategy();
            }
        });


    }


    /**
     * Switching back to free hides the tier panel but keeps the tiers already entered. With
     * isCharge at 0 they are neither required nor sent. Either switch sets the type to the online
     * type of its pair, as the type dialog then preselects it.
     */
    @Event(value = R.id.strategyRadioGroup, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.free:
                isCharge = 0;
                strategyLayout.setVisibility(View.GONE);
                activity_type = titles.get(0).getId() + "";
                vType.setText(titles.get(0).getCnText());
                break;
            case R.id.charge:
                isCharge = 1;
                strategyLayout.setVisibility(View.VISIBLE);
                activity_type = titles.get(1).getId() + "";
                vType.setText(titles.get(1).getCnText());
                break;
        }
    }

    /**
     * xUtils sends clicks on these ids here. Submit starts the upload chain rather than calling
     * submit directly, so the pictures are uploaded before the event is created.
     */
    @Event(value = {R.id.btnLeft, R.id.submit, R.id.name, R.id.address, R.id.time, R.id.desc, R.id.org,
            R.id.activity_type, R.id.tiaojian, R.id.jiangli, R.id.other, R.id.btnAdd})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                showAddStrategyLayout();
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.submit:
                uploadCover();
                break;
            case R.id.name:
                showNameDialog();
                break;
            case R.id.address:
                showAddressDialog();
                break;
            case R.id.time:
                showAddTimeDialog();
                break;
            case R.id.tiaojian:
                showTiaoJianDialog();
                break;
            case R.id.activity_type:
                showSelectActivityType();
                break;
            case R.id.org:
                showOrgDialog();
                break;
            case R.id.jiangli:
                showJiangLiDialog();
                break;
            case R.id.desc:
                showDescDialog();
                break;
            case R.id.other:
                showOtherDialog();
                break;
        }
    }

    /**
     * Opens the type picker with only the two types that match isCharge visible, and applies each
     * pick straight to activity_type and the row label.
     */
    private void showSelectActivityType() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_type_input, null);
        rgType = (RadioGroup) v.findViewById(R.id.rg_type);

        RadioButton rbOnlineFree = (RadioButton) v.findViewById(R.id.online_free);
        RadioButton rbOnlineCharge = (RadioButton) v.findViewById(R.id.online_charge);
        RadioButton rbOfflineFree = (RadioButton) v.findViewById(R.id.offline_free);
        RadioButton rbOfflineCharge = (RadioButton) v.findViewById(R.id.offline_charge);

        // isCharge limits the choice to the two charged or the two free types and resets the label
        // and activity_type to the online type of that pair.
        if (isCharge == 1) {
            rbOnlineFree.setVisibility(View.GONE);
            rbOfflineFree.setVisibility(View.GONE);

            rbOfflineCharge.setVisibility(View.VISIBLE);
            rbOnlineCharge.setVisibility(View.VISIBLE);
            rgType.check(R.id.online_charge);

            activity_type = titles.get(1).getId() + "";
            vType.setText("线上收费活动");
        } else if (isCharge == 0) {

            rbOnlineFree.setVisibility(View.VISIBLE);
            rbOfflineFree.setVisibility(View.VISIBLE);

            rbOfflineCharge.setVisibility(View.GONE);
            rbOnlineCharge.setVisibility(View.GONE);

            rgType.check(R.id.online_free);
            activity_type = titles.get(0).getId() + "";
            vType.setText("线上免费活动");
        }

        // Selects the button that matches the label just set above; an empty label falls back to
        // online free.
        String t = vType.getText().toString();
        switch (t) {
            case "线上免费活动":
            case "":
                rgType.check(R.id.online_free);
                break;
            case "线上收费活动":
                rgType.check(R.id.online_charge);
                break;
            case "线下免费活动":
                rgType.check(R.id.offline_free);
                break;
            case "线下收费活动":
                rgType.check(R.id.offline_charge);
                break;
        }

        // The listener is attached after the check() calls above, which set activity_type
        // themselves; from here it changes when the user picks a button.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.online_free:
                        activity_type = titles.get(0).getId() + "";
                        vType.setText(titles.get(0).getCnText());
                        break;
                    case R.id.online_charge:
                        activity_type = titles.get(1).getId() + "";
                        vType.setText(titles.get(1).getCnText());
                        break;
                    case R.id.offline_free:
                        activity_type = titles.get(2).getId() + "";
                        vType.setText(titles.get(2).getCnText());
                        break;
                    case R.id.offline_charge:
                        activity_type = titles.get(3).getId() + "";
                        vType.setText(titles.get(3).getCnText());
                        break;
                }
            }
        });


        // Picks are already applied by the listener as they happen, so Confirm only closes the
        // dialog, and nothing here restores the earlier type on Cancel.
        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "活动类型", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                iosCommonDialogUtil.dismiss();


            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Opens the dialog for one new price tier with its start count prefilled; only input that
     * passes validation becomes a StrategyBean.
     */
    private void showAddStrategyLayout() {

        View v = View.inflate(getActivity(), R.layout.layout_fabu_strategy_input, null);
        minForm = (FormEditText) v.findViewById(R.id.lessnum);
        maxForm = (FormEditText) v.findViewById(R.id.maxnum);
        maxForm.setError(null);
        // The validator compares against minForm's text, so a tier's upper bound must be greater
        // than its start count; with a start of 21, a max of 21 is rejected.
        maxForm.addValidator(new GreaterThanValidate(minForm, "必须大于起始人数"));

        priceForm = (FormEditText) v.findViewById(R.id.price);

        final FormEditText[] allFields = {maxForm, minForm, priceForm};

        // The first tier starts at 1; after a last tier with max "20", the next one starts at
        // "21".
        if (strategyBeanList == null || strategyBeanList.size() == 0) {
            minForm.setText("1");
        } else {
            minForm.setText("" + (Integer.valueOf(strategyBeanList.get(strategyBeanList.size() - 1).getMax()) + 1));
        }


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "",
                v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the && so that every field is tested and shows
                    // its own error, even after an earlier field has already failed.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {

                    minnum = minForm.getText().toString();
                    maxnum1 = maxForm.getText().toString();
                    priceStr = priceForm.getText().toString();

                    StrategyBean sb = new StrategyBean();
                    sb.setMin(minnum);
                    sb.setMax(maxnum1);
                    sb.setPrice(priceStr);

                    strategyBeanList.add(sb);

                    // showStrategy re-derives every lower bound, so a start count edited in the
                    // dialog is replaced by the derived value.
                    showStrategy();


                    iosCommonDialogUtil.dismiss();
                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();

    }

    /**
     * Clears the tier rows, renumbers the lower bounds, and has the adapter draw the list again.
     * With tiers 1-10, 11-20 and 21-30, removing index 1 leaves 1-10 and 11-30.
     */
    private void showStrategy() {
        strategyDetailLayout.removeAllViews();
        // each tier starts one above the previous tier's maximum
        for (int i = 0; i < strategyBeanList.size(); i++) {
            if (i == 0) {
                strategyBeanList.get(i).setMin("1");
            } else {
                strategyBeanList.get(i).setMin("" + (Integer.valueOf(strategyBeanList.get(i - 1).getMax()) + 1));
            }
        }
        // The adapter rebuilds the rows inside the layout cleared above from the current list.
        mAdapter.make(strategyDetailLayout);
    }

    /**
     * The org, limit, description, condition, award and address dialogs below follow the same
     * pattern. Each prefills the stored value, and on Confirm it tests all fields. Only when all
     * of them pass does it close, store the text, update the row label and refresh every row's
     * icon; an invalid Confirm leaves the dialog open with its errors shown.
     */
    private void showNameDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_name_input, null);
        nameForm = (FormEditText) v.findViewById(R.id.name);
        nameForm.setText(name);
        final FormEditText[] allFields = {nameForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "活动名称", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    name = nameForm.getText().toString();
                    vName.setText(name);

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    private void showOrgDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_org_input, null);

        orgForm = (FormEditText) v.findViewById(R.id.org);
        orgForm.setText(org);

        final FormEditText[] allFields = {orgForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "组织", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    org = orgForm.getText().toString();
                    vOrg.setText(org);

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Writes the participant limit into maxnum. It rebinds maxForm, the same field the tier dialog
     * uses.
     */
    private void showOtherDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_num_input, null);

        maxForm = (FormEditText) v.findViewById(R.id.maxnum);

        maxForm.setText(maxnum);

        final FormEditText[] allFields = {maxForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "人数限制", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    maxnum = maxForm.getText().toString();
                    vOther.setText(maxnum);
                    inputStatus();

                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    private void showDescDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_desc_input, null);

        descForm = (FormEditText) v.findViewById(R.id.desc);
        descForm.setText(desc);

        final FormEditText[] allFields = {descForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "活动描述", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    desc = descForm.getText().toString();
                    vDesc.setText(desc);

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    private void showTiaoJianDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_tiaojian_input, null);

        tiaojianForm = (FormEditText) v.findViewById(R.id.tiaojian);
        tiaojianForm.setText(tiaojian);

        final FormEditText[] allFields = {tiaojianForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "参与条件", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    tiaojian = tiaojianForm.getText().toString();
                    vTiaojian.setText(tiaojian);

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    private void showJiangLiDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_award_input, null);

        awardForm = (FormEditText) v.findViewById(R.id.award);
        awardForm.setText(award);

        final FormEditText[] allFields = {awardForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "填写奖励", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    award = awardForm.getText().toString();
                    vAward.setText(award);

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    private void showAddressDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_fabu_address_input, null);

        addressForm = (FormEditText) v.findViewById(R.id.address);
        addressForm.setText(address);

        final FormEditText[] allFields = {addressForm};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "填写地址", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    address = addressForm.getText().toString();
                    vAddress.setText(address);

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Both fields are required. Their text comes from the date-time picker, which opens when a
     * field is tapped.
     */
    private void showAddTimeDialog() {

        View v = View.inflate(getActivity(), R.layout.layout_fabu_time_input, null);

        startTime = (FormEditText) v.findViewById(R.id.startTime);
        endTime = (FormEditText) v.findViewById(R.id.endTime);
        startTime.setText(start);
        endTime.setText(end);

        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped field is passed to the picker as its target, and the picker's result
                // becomes that field's text.
                calendarUtil.show((TextView) v, true);
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarUtil.show((TextView) v, true);
            }
        });

        final FormEditText[] allFields = {startTime, endTime};


        iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(),
                "时间", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    iosCommonDialogUtil.dismiss();
                    start = startTime.getText().toString();
                    end = endTime.getText().toString();
                    // The row label joins both values; start and end keep the separate strings
                    // that submit later converts with TimeUtil.strTomillis.
                    vTime.setText(String.format("%s 至 %s", start, end));

                    inputStatus();


                }
            }

            @Override
            public void Cancel() {
            }
        });
        iosCommonDialogUtil.show();
    }

    /**
     * Refreshes the icon on every row, not only the row just edited; the boolean results are not
     * used here.
     */
    private void inputStatus() {
        checkAddress();
        checkAddTime();

        checkDesc();
        checkJiangLi();
        checkOther();
        checkTiaoJian();
        checkOrg();
        checkName();
    }

    /**
     * Each check method sets the row's icon to a check mark or an unchecked mark and returns
     * whether its value is non-empty. submit reuses them to decide whether publishing may go
     * ahead.
     */
    private boolean checkName() {
        boolean b = false;
        if (!TextUtils.isEmpty(name)) {
            vName.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vName.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private boolean checkOrg() {
        boolean b = false;
        if (!TextUtils.isEmpty(org)) {
            vOrg.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vOrg.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private Drawable getCheck() {
        Drawable checkMark = getResources().getDrawable(R.drawable.check_right);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size; a drawable without bounds set would have zero size.
        checkMark.setBounds(0, 0, checkMark.getMinimumWidth(), checkMark.getMinimumHeight());
        return checkMark;
    }

    private Drawable getUnCheck() {
        // Bounds are set for the same reason as in getCheck.
        Drawable checkMark = getResources().getDrawable(R.drawable.fabu_ico1);
        checkMark.setBounds(0, 0, checkMark.getMinimumWidth(), checkMark.getMinimumHeight());
        return checkMark;
    }

    private boolean checkOther() {
        boolean b = false;
        if (!TextUtils.isEmpty(maxnum)) {
            vOther.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vOther.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private boolean checkDesc() {
        boolean b = false;
        if (!TextUtils.isEmpty(desc)) {
            vDesc.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vDesc.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private boolean checkTiaoJian() {
        boolean b = false;
        if (!TextUtils.isEmpty(tiaojian)) {
            vTiaojian.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vTiaojian.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private boolean checkJiangLi() {
        boolean b = false;
        if (!TextUtils.isEmpty(award)) {
            vAward.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vAward.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private boolean checkAddress() {
        boolean b = false;
        if (!TextUtils.isEmpty(address)) {
            vAddress.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vAddress.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    private boolean checkAddTime() {
        boolean b = false;
        // Both start and end must be present for the time row to count as filled.
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            vTime.setCompoundDrawables(null, null, getCheck(), null);
            b = true;
        } else {
            vTime.setCompoundDrawables(null, null, getUnCheck(), null);

        }
        return b;
    }

    /**
     * First link of the submit chain. A charged event with no tiers stops here with a message.
     * Otherwise, when pictures exist, the first one is uploaded as the cover before uploadPhoto
     * runs; without pictures the chain skips straight to uploadPhoto.
     */
    private void uploadCover() {
        if (isCharge == 1 && (strategyBeanList == null || strategyBeanList.size() == 0)) {
            ToastUtil.show(getActivity(), "请先输入收费条件");
        } else if (pics.size() > 0 && imageLayoutUtil != null) {
            UploadBean.UploadPhoto(getActivity(), pics.get(0), "", pw, new IObjectHttpResult<String>() {
                @Override
                public void success(String object) {
                    // The upload's success value becomes the cover id sent by submit.
                    coverUuid = object;
                    uploadPhoto();
                }

                @Override
                public void error() {

                }
            });
        } else {
            uploadPhoto();
        }
    }

    /**
     * Second link of the chain. It uploads the whole pics list in one call, including the picture
     * already sent as the cover, and stores the returned value in uuid before calling submit.
     */
    private void uploadPhoto() {
        if (pics.size() > 0 && imageLayoutUtil != null) {
            UploadBean.UploadPhoto(getActivity(), pics, "", pw, new IObjectHttpResult<String>() {
                @Override
                public void success(String object) {
                    uuid = object;

                    submit();
                }

                @Override
                public void error() {

                }
            });
        } else {
            submit();
        }

    }


    /**
     * Each toolbar button maps to one RichEditor command applied to contentInput; the heading
     * buttons pass levels 1 to 6.
     */
    @Event(value = {R.id.action_undo,
            R.id.action_redo,
            R.id.action_bold,
            R.id.action_italic,
            R.id.action_underline,
            R.id.action_heading1,
            R.id.action_heading2,
            R.id.action_heading3,
            R.id.action_heading4,
            R.id.action_heading5,
            R.id.action_heading6,
            R.id.action_indent,
            R.id.action_outdent,
            R.id.action_align_left,
            R.id.action_align_center,
            R.id.action_align_right})
    private void editorEvent(View v) {

        switch (v.getId()) {
            case R.id.action_undo:
                contentInput.undo();
                break;
            case R.id.action_redo:
                contentInput.redo();
                break;
            case R.id.action_bold:
                contentInput.setBold();
                break;
            case R.id.action_italic:
                contentInput.setItalic();
                break;
            case R.id.action_underline:
                contentInput.setUnderline();
                break;
            case R.id.action_heading1:
                contentInput.setHeading(1);
                break;
            case R.id.action_heading2:
                contentInput.setHeading(2);
                break;
            case R.id.action_heading3:
                contentInput.setHeading(3);
                break;
            case R.id.action_heading4:
                contentInput.setHeading(4);
                break;
            case R.id.action_heading5:
                contentInput.setHeading(5);
                break;
            case R.id.action_heading6:
                contentInput.setHeading(6);
                break;
            case R.id.action_indent:
                contentInput.setIndent();
                break;
            case R.id.action_outdent:
                contentInput.setOutdent();
                break;
            case R.id.action_align_left:
                contentInput.setAlignLeft();
                break;
            case R.id.action_align_center:
                contentInput.setAlignCenter();
                break;
            case R.id.action_align_right:
                contentInput.setAlignRight();
                break;
        }
    }


    /**
     * Last link of the chain. The field checks run here, after any uploads have succeeded, in the
     * fixed order shown, so the user sees only the first missing item. Only when all of them pass
     * is the event created.
     */
    private void submit() {
        content = contentInput.getHtml();

        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), "请先输入活动内容");
        } else if (!checkOther()) {
            ToastUtil.show(getActivity(), "请输入参数人数");
        } else if (!checkAddTime()) {
            ToastUtil.show(getActivity(), "请输入活动时间");
        } else if (!checkAddress()) {
            ToastUtil.show(getActivity(), "请输入活动地址");
        } else if (!checkTiaoJian()) {
            ToastUtil.show(getActivity(), "请输入参与条件");
        } else if (!checkJiangLi()) {
            ToastUtil.show(getActivity(), "请输入奖励");
        } else if (!checkDesc()) {
            ToastUtil.show(getActivity(), "请输入描述");
        } else if (!checkOrg()) {
            ToastUtil.show(getActivity(), "请输入组织");
        } else if (!checkName()) {
            ToastUtil.show(getActivity(), "请输入活动名称");
        } else {

            // The ids from both uploads, the type and isCharge are sent together with the text
            // fields entered through the dialogs.
            LeiTaiBean.create(getActivity(),
                    name, org, address, "0",
                    "" + TimeUtil.strTomillis(start),
                    "" + TimeUtil.strTomillis(end),
                    content,
                    "" + PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1),
                    maxnum,
                    tiaojian,
                    award,
                    activity_type,
                    uuid,
                    coverUuid,
                    isCharge,
                    new IObjectHttpResult<String>() {
                        @Override
                        public void success(String object) {
                            // The success value is the new event's id. A charged event still needs
                            // its tiers sent before the screen closes, while a free one finishes
                            // now.
                            if (isCharge == 1) {
                                submitStrategy(object);
                            } else {
                                ToastUtil.show(getActivity(), "活动发布成功");
                                // The "ttlt_refresh" event is posted to the default bus before the
                                // activity closes.
                                EventBus.getDefault().post("ttlt_refresh");
                                finish();
                            }
                        }

                        @Override
                        public void error() {

                        }
                    });
        }

    }

    /**
     * Sends every tier for the event whose id is given, in one request.
     */
    private void submitStrategy(String id) {
        List<Strategy> data = new ArrayList<>();
        for (StrategyBean bean : strategyBeanList) {
            // The event id, the bounds and the price are all parsed as integers, so each one must
            // be whole-number text.
            data.add(new Strategy(Integer.valueOf(id), Integer.valueOf(bean.getMin()), Integer.valueOf(bean.getMax()), Integer.valueOf(bean.getPrice())));
        }
        // The tier list is serialized to a JSON string, and that string is what addStrategy sends.
        String val = GsonUtil.createGsonString(data);

        Strategy.addStrategy(getActivity(), val, new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(getActivity(), "活动发布成功");
                EventBus.getDefault().post("ttlt_refresh");
                finish();
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Builds the picture grid over pics. Its add action opens the photo activity, and its
     * getImages callback hands back the grid's current list.
     */
    private void showPhoto() {
        imageLayoutUtil = new ImageLayoutUtil(getActivity(), imageLayout, pics, true,
                new ImageLayoutUtil.IClick() {
                    @Override
                    public void addImage() {
                        // Request code 1 is the only code onActivityResult handles; cropping is
                        // turned off for these pictures.
                        startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class)
                                        .putExtra("path_photo", "/data/com.ralvazo.poem/cache/")
                                        .putExtra("userCrop", false)
                                        .putExtra("type", "content")
                                , 1);
                    }

                    @Override

                    public void getImages(List<String> images) {
                        // Replaces the field with the grid's list, so later uploads send what the
                        // grid currently shows.
                        pics = images;
                    }
                });
        imageLayoutUtil.showImages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 changes pics.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data.hasExtra("BitmapUri")) {

                        // A content Uri is resolved to a file path through FileUtil, because the
                        // upload calls take paths.
                        Uri uri = (Uri) data.getExtras().get("BitmapUri");
                        String imageUrl = FileUtil.getRealPathFromURI(getActivity(), uri);
                        pics.add(imageUrl);
                    } else if (data.hasExtra("BitmapUrl")) {
                        // A plain path or URL string is added to pics as it is.
                        String imageUrl = data.getExtras().getString("BitmapUrl");
                        pics.add(imageUrl);
                    }

                    // Redraws the grid so the newly added picture appears.
                    imageLayoutUtil.showImages();
                    break;
            }
        }
        // The base class still receives every result, including ones that are not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created when the field initializers run, so the list already exists when initView fills it;
     * the index order set in initView must be kept.
     */
    private List<ActivityType> titles = new ArrayList<>();

}
