/*
 * Holds the app-wide state. onCreate stores the one instance and starts xUtils and ShareSDK. The
 * class then keeps the logged-in user and that user's follow list for the rest of the app.
 * setLoginUser replaces the user and starts an asynchronous fetch of the follow list.
 * updateLoginUserInfo fetches the user from the server again and routes the result back through
 * setLoginUser. The follow helpers and updateLoginUserIntegral read loginUser without a null
 * check, so a user must be set before they are called.
 */
package com.ralvazo.poem;

import android.app.Application;

import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.bean.FansBean;
import com.ralvazo.poem.bean.FocusBean;
import com.ralvazo.poem.bean.HttpBean;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.LogUtil;
import com.ralvazo.poem.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The application: starts xUtils and ShareSDK, and holds the login user with the users it follows
 * (UserBean.isFocus reads that list).
 */
public class Applicationc extends Application {
    /**
     * Set in onCreate; getInstance returns null until that runs.
     */
    private static Applicationc instance;
    private UserBean loginUser;

    public static Applicationc getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ShareSDK.initSDK(this);
    }

    public void initJpush() {
        JPushInterface.init(this);
    }

    public UserBean getLoginUser() {
        return loginUser;
    }

    /**
     * Sets the login user (null logs out) and fills its follow list from the server. A new record
     * of the same user keeps the current list until the server's arrives.
     */
    public void setLoginUser(UserBean user) {
        // When the id matches, the old follow list moves onto the new record, so isFocus keeps
        // answering from it until loadFocusUsers replaces it. A different user keeps whatever list
        // its own record holds.
        if (user != null && loginUser != null && loginUser.getId() == user.getId()) {
            user.setFocusUsers(loginUser.getFocusUsers());
        }
        loginUser = user;
        if (user != null) {
            loadFocusUsers(user);
        }
    }

    /**
     * success writes to the user object captured here, not to loginUser. A reply that arrives
     * after another setLoginUser call therefore only updates the earlier object. error leaves the
     * list as it was.
     */
    private void loadFocusUsers(final UserBean user) {
        FansBean.getAllMyFocus("" + user.getId(), new IListHttpResult<FocusBean>() {
            @Override
            public void success(List<FocusBean> data) {
                List<UserBean> users = new ArrayList<>();
                if (data != null) {
                    for (FocusBean focus : data) {
                        // Follow entries with no user are skipped, and a null data gives an empty
                        // list.
                        if (focus.getUser() != null) users.add(focus.getUser());
                    }
                }
                user.setFocusUsers(users);
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * Fetches the login user again by the id stored under Const.USER_ID and replaces it.
     */
    public void updateLoginUserInfo() {
        RequestParams params = new RequestParams(URL.GetUserInfo);
        params.setMethod(HttpMethod.POST);
        // When no id is stored, -1 is sent.
        params.addBodyParameter("userId", "" + PrefUtil.getInstance().getInt(this, Const.USER_ID, -1));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The user is parsed and installed only when the response code is nonzero. Any
                    // exception while parsing is logged and the current user stays.
                    if (HttpBean.parse(result).getCode() != 0) {
                        UserBean user = BaseBean.parseObject(result, UserBean.class);
                        if (user != null) setLoginUser(user);
                    }
                } catch (Exception e) {
                    LogUtil.d(e, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d(ex, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Adds delta (negative for a spend) to the login user's points. */
    public void updateLoginUserIntegral(double delta) {
        // For example, integral 100.0 with delta -30 becomes 70.0.
        loginUser.setIntegral(loginUser.getIntegral() + delta);
    }

    public void addFoucsUser(UserBean user) {
        // The user is added only when no entry with that id is already followed, so the list holds
        // no duplicates.
        if (!loginUser.isFocus(user.getId())) {
            loginUser.getFocusUsers().add(user);
        }
    }

    public void removeFocus(UserBean user) {
        // Removing through the iterator lets every entry with a matching id go without a
        // ConcurrentModificationException.
        Iterator<UserBean> it = loginUser.getFocusUsers().iterator();
        while (it.hasNext()) {
            if (it.next().getId() == user.getId()) it.remove();
        }
    }
}
