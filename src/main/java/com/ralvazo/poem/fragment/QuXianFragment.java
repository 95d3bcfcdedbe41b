/*
 * Lets the user turn points into cash paid out through one of three channels (types 1, 2 and 3, as
 * commented on exchangeType). Requests run in a fixed chain. Creating the view disables submit and
 * asks for user info, then today's remaining cash limit, then the exchange strategy, after which
 * showInfo computes the convertible amount and enables submit. Each step starts only from the
 * previous one's success, so the chain ends at whichever request fails. Submitting runs
 * checkInput, then getOrderId, then applyCash in the same way. Bank name, codes and card number
 * come from two dialogs shown one after the other and are kept in fields between submits.
 */
package com.ralvazo.poem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.ExchangeResultActivity;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.IntegralStrategyBean;
import com.ralvazo.poem.bean.OrderBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.MathUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.math.RoundingMode;

@ContentView(R.layout.layout_quxian)
public class QuXianFragment extends BaseFragment {
    /**
     * Exchange strategy holding the points-to-cash rate. It is null until loadIntegralStrategy
     * succeeds, and submit stays disabled until then, so checkInput can read it.
     */
    IntegralStrategyBean isb;
    /**
     * Points of the logged-in user, read again from the application each time showInfo runs.
     */
    double score = 0;
    /**
     * Cash the current points are worth, which is score times the rate. checkInput refuses amounts
     * above it.
     */
    double money = 0;
    /**
     * Cash the user may still take out today, parsed from the server's text. It stays 0 when
     * parsing fails, and then checkInput refuses any amount above 0.
     */
    double maxExchangeLeft = 0;
    int exchangeType = 3;//1 支付宝，2 微信，3 银行
    String mobile;
    String orderId;
    /**
     * Payout targets sent with every request whatever the type. checkInput fills only the chosen
     * type's field, so the others keep their defaults or earlier values.
     */
    String account, aliAccount = "", weixinAccount = "";
    FormEditText cardForm;
    /**
     * Amount text as typed, sent unchanged by applyCash. dAmount is its parsed value and exScore
     * the points it costs.
     */
    String amount;
    double dAmount = 0;
    double exScore = 0;
    /**
     * Holds whichever dialog is showing, first the bank list and then the card-number dialog, so
     * each callback dismisses the current one.
     */
    IOSCommonDialogUtil commonDialogUtil;
    String cardNo;
    String bankName;
    /**
     * Filled by showCardList together with bankCodes and associatedCodes as parallel arrays, where
     * the same index gives one bank's name, code and associated code.
     */
    String[] bankNames;
    String bankCode;
    String[] bankCodes;
    String associatedCode;
    String[] associatedCodes;
    @ViewInject(R.id.zhifubaoLayout)
    View zhifubaoLayout;
    @ViewInject(R.id.weixinLayout)
    View weixinLayout;
    @ViewInject(R.id.bankLayout)
    View bankLayout;
    @ViewInject(R.id.balance)
    TextView txBalance;
    @ViewInject(R.id.aliInput)
    FormEditText aliInput;
    @ViewInject(R.id.weixinInput)
    FormEditText weixinInput;
    @ViewInject(R.id.accountInput)
    FormEditText accountInput;
    @ViewInject(R.id.amount)
    EditText etAmount;
    @ViewInject(R.id.mobileInput)
    FormEditText mobileInput;
    @ViewInject(R.id.card)
    TextView txCard;
    @ViewInject(R.id.submit)
    Button btnSubmit;
    @ViewInject(R.id.getAll)
    TextView txGetAll;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Submit stays disabled until showInfo has the rate and balance, so checkInput never runs
        // with isb still null.
        btnSubmit.setEnabled(false);
        initData();
    }

    /**
     * 获取最新用户信息，了解积分状况
     */
    private void initData() {
        // On success it reads the points from the application's login user rather than from the
        // returned object, then asks for today's limit. On error nothing further loads.
        UserBean.getUserInfo(mActivity, PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IObjectHttpResult<UserBean>() {
                    @Override
                    public void success(UserBean object) {
                        score = Applicationc.getInstance().getLoginUser().getIntegral();
                        loadTodayLeft();
                    }

                    @Override
                    public void error() {

                    }
                }
        );
    }

    /**
     * 获取今日剩余提现金额
     */
    private void loadTodayLeft() {
        UserBean.getLeftMaxExchangeCash(mActivity, PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IObjectHttpResult<String>() {
            @Override
            public void success(String object) {
                try {
                    // Double.valueOf throws on text that is not a number, which leaves the limit
                    // at its previous value, 0 at first. The strategy still loads either way.
                    maxExchangeLeft = Double.valueOf(object);
                } catch (Exception e) {

                }
                loadIntegralStrategy();
            }

            public void error() {

            }
        });
    }

    @Event(value = R.id.typeList, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows only the chosen channel's input area and sets the matching type, which checkInput
        // uses to decide what to validate. exchangeType starts at 3, the bank case.
        switch (checkedId) {
            case R.id.bank:
                exchangeType = 3;
                zhifubaoLayout.setVisibility(View.GONE);
                weixinLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.zhifubao:
                exchangeType = 1;
                zhifubaoLayout.setVisibility(View.VISIBLE);
                weixinLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.GONE);
                break;
            case R.id.weixin:
                exchangeType = 2;
                zhifubaoLayout.setVisibility(View.GONE);
                weixinLayout.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Event({R.id.submit, R.id.card, R.id.getAll, R.id.checkStatus})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.submit:
                checkInput();
                break;
            case R.id.card:
                showCardList();
                break;
            case R.id.getAll:
                // Fills in the whole convertible balance with two decimals, cut rather than
                // rounded up past it, e.g. money 3.5 gives "3.50" and 3.456 gives "3.45".
                etAmount.setText(BigDecimal.valueOf(money).setScale(2, RoundingMode.DOWN).toPlainString());
                break;
            case R.id.checkStatus:
                startActivity(new Intent(mActivity, ExchangeResultActivity.class));
                break;
        }
    }

    private void showCardList() {
        // The arrays and the list dialog are rebuilt on every tap of the card row.
        View v = View.inflate(getActivity(), R.layout.layout_listview, null);
        ListView lv = (ListView) v.findViewById(R.id.list);
        bankNames = new String[]{"中国建设银行", "中国农业银行", "中国工商银行", "中国银行", "中国民生银行", "招商银行", "兴业银行", "交通银行", "中国光大银行", "广东发展银行",
        };
        bankCodes = new String[]{"CCB", "ABC", "ICBC", "OBC", "CMBC", "CMB", "CIB", "BCM", "CEB", "GDB",};
        associatedCodes = new String[]{"105100098013", "103100000026", "102100099996", "104100006652", "305100001506", "308584000013", "309290000012",
                "301100000945", "303100000581", "306581000183",};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        adapter.addAll(bankNames);
        lv.setAdapter(adapter);
        ScreenTools.instance(getActivity()).setListViewHeightBasedOnChildren(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the three values at the tapped index, closes the list, and one second
                // later opens the card-number dialog, which replaces commonDialogUtil.
                bankName = bankNames[position];
                bankCode = bankCodes[position];
                associatedCode = associatedCodes[position];
                commonDialogUtil.dismiss();
                // A Handler made here binds to the current thread's looper, the main thread in a
                // click callback, so setCardNo runs on it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCardNo();
                    }
                }, 1000);
            }
        });
        commonDialogUtil = new IOSCommonDialogUtil(getActivity(), "选择银行", v);
        commonDialogUtil.show();
    }

    /**
     * 设置银行卡号
     */
    private void setCardNo() {

        View v = View.inflate(getActivity(), R.layout.layout_quxian_card_input, null);
        cardForm = (FormEditText) v.findViewById(R.id.card);
        // Prefills the last confirmed number, so picking another bank keeps it.
        cardForm.setText(cardNo);
        FormEditText[] allFields = new FormEditText[]{cardForm};
        commonDialogUtil = new IOSCommonDialogUtil(getActivity(), "", v, new IOSCommonDialogUtil.IDialog() {
            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity comes first so that every field is checked and shows its own
                    // error even after one has failed. Written the other way round, && would skip
                    // the later fields.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    commonDialogUtil.dismiss();
                    cardNo = cardForm.getText().toString();
                    // For example, bank name N and number 1234 show as "N(1234)". The dialog stays
                    // open until the number passes validation.
                    txCard.setText(String.format("%s(%s)", bankName, cardNo));
                }
            }

            @Override
            public void Cancel() {

            }
        });
        commonDialogUtil.show();
    }

    private void loadIntegralStrategy() {
        IntegralStrategyBean.GetIntegralStrategy(mActivity, new IObjectHttpResult<IntegralStrategyBean>() {
            @Override
            public void success(IntegralStrategyBean object) {
                isb = object;
                // showInfo needs isb, so it runs only after the strategy has arrived.
                showInfo();
            }

            @Override
            public void error() {

            }
        });
    }

    private void showInfo() {
        score = Applicationc.getInstance().getLoginUser().getIntegral();
        // The rate arrives as text. For example, 1000 points at rate "0.01" give 10.0, shown as
        // "10.00" because the format takes the second argument explicitly with two decimals.
        money = score * Double.valueOf(isb.getINTEGRAL_EXCHANGE_CASH_RATE());
        txBalance.setText(String.format("当前积分%s,可兑换%2$.2f元，", MathUtil.getDecimalFormat(score), money));
        btnSubmit.setEnabled(true);
    }

    private void checkInput() {
        amount = etAmount.getText().toString();
        // A lone decimal point is no amount either.
        if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
            ToastUtil.show(mActivity, "请先输入兑换金额");
        } else {
            double exchange = Double.valueOf(amount);
            // The daily limit is checked before the balance, so an amount above both gets the
            // limit message.
            if (exchange > maxExchangeLeft) {
                ToastUtil.show(mActivity, "您今天剩余的取现额度为" + maxExchangeLeft);
            } else if (exchange > money) {
                ToastUtil.show(mActivity, "取现金额超过零钱余额");
            } else {
                // Each invalid field makes the method return early without a toast.
                if (mobileInput.testValidity()) {
                    mobile = mobileInput.getText().toString();
                } else {
                    return;
                }
                // Only the chosen channel's fields are checked. Bank needs a chosen bank, a card
                // number and a valid accountInput, while the other two need only their own input.
                if (exchangeType == 3) {
                    if (TextUtils.isEmpty(bankName)) {
                        ToastUtil.show(mActivity, "请先选择银行");
                        return;
                    }
                    if (TextUtils.isEmpty(cardNo)) {
                        ToastUtil.show(mActivity, "请先输入银行卡号");
                        return;
                    }
                    if (!accountInput.testValidity()) {
                        return;
                    }
                    account = accountInput.getText().toString();
                } else if (exchangeType == 2) {
                    if (!weixinInput.testValidity()) {
                        return;
                    }
                    weixinAccount = weixinInput.getText().toString();
                } else if (exchangeType == 1) {
                    if (!aliInput.testValidity()) {
                        return;
                    }
                    aliAccount = aliInput.getText().toString();
                }

                dAmount = Double.valueOf(amount);
                // Points to deduct, which is the amount divided by the rate. For example, 5 at
                // rate "0.01" costs 500 points.
                exScore = dAmount / Double.valueOf(isb.getINTEGRAL_EXCHANGE_CASH_RATE());

                getOrderId();
            }

        }
    }

    private void getOrderId() {
        // On success it stores the order id and submits. On error the submission stops with
        // nothing shown.
        OrderBean.getOrderId(mActivity, 2, new IObjectHttpResult<String>() {
            @Override
            public void success(String object) {
                orderId = object;
                applyCash();
            }

            @Override
            public void error() {

            }
        });
    }

    private void applyCash() {
        // Sends every channel's fields along with the order id and the mobile number. On success
        // it subtracts exScore from the local points and asks the application to refresh the user.
        // It then calls showInfo, so the balance text shows the lower points at once.
        UserBean.addExchange(mActivity, PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", exScore + "",
                amount, exchangeType + "", aliAccount, weixinAccount, bankName, cardNo, bankCode, account, associatedCode,
                "C", "DE", "安卓客户端取现订单", orderId, mobile,
                new IHttpResult() {
                    @Override
                    public void success() {
                        Applicationc.getInstance().updateLoginUserIntegral(-exScore);
                        Applicationc.getInstance().updateLoginUserInfo();
                        showInfo();
                        ToastUtil.show(mActivity, "成功提交申请");
                        // The result screen opens only after this fresh user info arrives. If that
                        // request fails, the user stays here after the toast.
                        UserBean.getUserInfo(mActivity, PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IObjectHttpResult<UserBean>() {
                                    @Override
                                    public void success(UserBean object) {
                                        startActivity(new Intent(mActivity, ExchangeResultActivity.class));
                                    }

                                    @Override
                                    public void error() {

                                    }
                                }
                        );

                    }

                    @Override
                    public void error() {

                    }
                }
        );
    }
}
