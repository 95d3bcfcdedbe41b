/*
 * Holds one chat message between a sender and a receiver, and offers three static POST calls: send
 * a message, fetch the messages between two users, and fetch one user's message list. None of them
 * shows a progress dialog before posting. Each reply is parsed as HttpBean first. Code 0 shows the
 * server message and calls error(); any other code counts as success, and the two list calls then
 * parse the same raw reply into MessageBean objects.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息实体
 */

public class MessageBean extends BaseBean {
    private int id;
    private String content;
    private String time;
    /**
     * Sender and receiver are held as whole UserBean objects, not as numeric ids.
     */
    private UserBean userId;
    private UserBean receiveUserId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public UserBean getUserId() {
        return userId;
    }

    public void setUserId(UserBean userId) {
        this.userId = userId;
    }

    public UserBean getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(UserBean receiveUserId) {
        this.receiveUserId = receiveUserId;
    }


    /**
     * 发送消息
     * @param context
     * @param userId
     * @param receiveUserId
     * @param content
     * @param httpResult
     */
    public static void sendMsg(final BaseActivity context, String userId, String receiveUserId, String content, final IHttpResult  httpResult){
        // No progress dialog is shown, so a caller that wants one must show and dismiss it.
        String url= URL.SendMessage;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);

        params.addBodyParameter("userId",userId);
        params.addBodyParameter("receiveUserId",receiveUserId);
        params.addBodyParameter("content",content);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    // Code 0 shows the server message and calls error(). Any other code calls
                    // success() without passing on anything from the reply.
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context,httpBean.getMessage());
                        httpResult.error();
                    } else {
                        httpResult.success();
                    }
                } catch (Exception e) {
                    LogUtil.d(e,e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are logged and passed on through error(); unlike the two list
                // calls, no toast is shown here.
                LogUtil.d(ex,ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 获取两人的聊天记录
     * @param context
     * @param userId
     * @param receiveUserId
     * @param httpResult
     */
    public static void getContactsMessage(final BaseActivity  context, String userId, String receiveUserId, final IListHttpResult<MessageBean> httpResult){
        String url= URL.ContactsMessage;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);

        params.addBodyParameter("userId",userId);
        params.addBodyParameter("receiveUserId",receiveUserId);
        // Only the two user ids are posted; the order of the pair follows the parameters as given.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context,httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // parseArray gets the whole raw reply rather than httpBean, and
                        // MessageBean[].class names the element type of the list.
                        httpResult.success(parseArray(result,MessageBean[].class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e,e.getMessage());
                    // A reply that cannot be parsed, either as HttpBean or as the array, ends here
                    // and is reported through error().
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                LogUtil.d(ex,ex.getMessage());
                // The exception text is shown to the user as a toast, then error() is called.
                ToastUtil.show(context, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 获取聊天记录列表
     * @param context
     * @param userId
     * @param httpResult
     */
    public static void getMessageList(final BaseActivity  context, String userId, final IListHttpResult<MessageBean> httpResult){
        // Same flow as getContactsMessage, with only the user's id as body. On code 0 the server
        // message is shown and error() is called.
        String url= URL.MessageList;
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);

        params.addBodyParameter("userId",userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HttpBean httpBean = HttpBean.parse(result);
                    if (httpBean.getCode() == 0) {
                        ToastUtil.show(context,httpBean.getMessage());
                        httpResult.error();
                    } else {
                        // The raw reply string goes to parseArray, so httpBean is used only for
                        // its code and message.
                        httpResult.success(parseArray(result,MessageBean[].class));
                    }
                } catch (Exception e) {
                    LogUtil.d(e,e.getMessage());
                    httpResult.error();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                context.dismissProgress();
                LogUtil.d(ex,ex.getMessage());
                ToastUtil.show(context, ex.getMessage());
                httpResult.error();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
}
