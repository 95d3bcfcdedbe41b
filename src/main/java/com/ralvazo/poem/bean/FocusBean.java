package com.ralvazo.poem.bean;

/**
 * One follow: focusUser follows user. The follows list shows user, the fans list focusUser.
 */
public class FocusBean {
    private UserBean user;
    private UserBean focusUser;

    public UserBean getUser() {
        return user;
    }

    public UserBean getFocusUser() {
        return focusUser;
    }
}
