package com.norronor.app.api.responses;

/**
 * A user in a list, with whether the current user follows them.
 */
public class CustomerResponse {

    private String id;
    private int followState;

    public String getId() {
        return id;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }
}
