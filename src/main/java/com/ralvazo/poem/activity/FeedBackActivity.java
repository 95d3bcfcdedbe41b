/*
 * Sends the user's feedback text to the server. A tap on submit runs doSubmit, which checks the
 * text, shows a progress indicator and posts the user id, the text and the current time with
 * xUtils. The callback hides the indicator and reports the outcome with a toast, closing the
 * screen once the server accepts the feedback.
 */
package com.ralvazo.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.HttpBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.commit_feedback_content)
    EditText content;

    /**
     * Text read from the input box at the last submit.
     */
    String contentStr;

    @Override
    protected void initView() {
        super.initView();
        //设置标题
        txTitle.setText("意见反馈");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
    }

    @Event({R.id.btnLeft, R.id.commit_feedback_btn})
    private void ClickEvent(View v) {//按钮监听
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.commit_feedback_btn:
                doSubmit();
                break;
        }
    }

    private void doSubmit() {
        contentStr = content.getText().toString();

        // Empty text and text longer than 140 are rejected before any request; length counts Java
        // chars, so 140 Chinese characters pass and 141 do not.
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.show(getActivity(), "内容不能为空");
        } else if (contentStr.length() > 140) {
            ToastUtil.show(getActivity(), "内容不能超过140字");
        } else {
            showProgress(R.string.toast_doing);
            String url = URL.SubmitFeedback;
            RequestParams params = new RequestParams(url);
            params.setMethod(HttpMethod.POST);
            // The user id comes from preferences and is sent as "-1" when none is stored.
            params.addBodyParameter("userId", PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "");
            params.addBodyParameter("content", contentStr);
            params.addBodyParameter("time", System.currentTimeMillis() + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Progress is dismissed in both onSuccess and onError, since onFinished does
                    // nothing.
                    dismissProgress();
                    try {
                        HttpBean httpBean = HttpBean.parse(result);
                        // A code of 0 shows the server's message and keeps the screen open; any
                        // other code thanks the user and closes it.
                        if (httpBean.getCode() == 0) {
                            ToastUtil.show(getActivity(), httpBean.getMessage());
                        } else {
                            ToastUtil.show(getActivity(), "谢谢反馈");
                            finish();
                        }
                    } catch (Exception e) {
                        // A parse failure shows the exception message as a toast and logs it; the
                        // screen stays open.
                        ToastUtil.show(getActivity(), e.getMessage());
                        LogUtil.d(e, e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure logs the error and shows a generic failure toast; the text
                    // stays in the box for another try.
                    dismissProgress();
                    LogUtil.d(ex, ex.getMessage());
                    ToastUtil.show(getActivity(), "提交失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

            });
        }
    }
}
