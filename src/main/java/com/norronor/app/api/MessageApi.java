package com.norronor.app.api;

import com.norronor.app.base.framework.InfoResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;

/**
 * Message endpoints: the signed-in user's total count of unread messages.
 */
public interface MessageApi {

    /**
     * 未读消息总数
     */
    @GET("api/message/unread-count")
    Object messageUnRead(
            Continuation<? super InfoResult<Integer>> continuation
    );
}
