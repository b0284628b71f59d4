/*
 * A user in a list, filled from the server's JSON. Only followState can be changed, so a follow
 * can be toggled locally with the 1 or 0 that followSwitch answers.
 */
package com.norronor.app.api.responses;

/**
 * A user in a list, with whether the current user follows them (followState 1).
 */
public class CustomerResponse {

    private String id;
    private String nickName;
    private String avatar;
    private int followState;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }
}
