package com.ralvazo.poem.bean;

/**
 * 擂台参与者: a user who joined an activity.
 */
public class ActivityParticipant {
    private UserBean userId;

    public UserBean getUserId() {
        return userId;
    }

    public void setUserId(UserBean userId) {
        this.userId = userId;
    }
}
