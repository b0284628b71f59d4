package com.norronor.app.api;

import com.norronor.app.api.requests.ActionSignUpRequest;
import com.norronor.app.api.responses.ActionComment;
import com.norronor.app.api.responses.ActionCustomer;
import com.norronor.app.api.responses.ActionDetailResponse;
import com.norronor.app.api.responses.ActionItemResponse;
import com.norronor.app.base.api.PageResponse;
import com.norronor.app.base.framework.InfoResult;

import com.norronor.app.api.requests.CommentRequestBody;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Activity endpoints. Every method takes a Continuation as its last parameter, typed to an
 * InfoResult around the payload, and returns Object. A path placeholder such as {id} must match
 * the Path string exactly. The Java parameter name does not matter, so actionId may be
 * renamed but "id" may not. The activity lists page by pageNum and pageSize. Comments page by
 * cursor instead: lastId is the id of the last comment already loaded, and limit is how many more
 * to fetch. The int parameters are primitives and always carry a value. The String and Double
 * parameters may be passed as null. collectSwitch sends no wanted state, only the id, so the
 * caller should read the Boolean in the result rather than assume it.
 */
public interface ActionApi {

    /**
     * 个人活动列表
     */
    @GET("api/personal/activity/page-list")
    Object actionPersonPageList(
            @Query("listType") String listType,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            Continuation<? super InfoResult<PageResponse<ActionItemResponse>>> continuation
    );

    /**
     * 活动列表
     *
     * @param latitude   当前latitude
     * @param longitude  当前longitude
     * @param city       当前定位的城市
     * @param searchKey  活动搜索条件
     * @param listType   HOT or NEW or 空，热门为HOT，最新为NEW，或者为空都为正常查询
     * @param pageNum    页码
     * @param pageSize   每页条数
     * @param continuation 返回结果
     */
    @GET("api/activity/page-list")
    Object actionsPageList(
            @Query("searchKey") String searchKey,
            @Query("listType") String listType,
            @Query("longitude") Double longitude,
            @Query("latitude") Double latitude,
            @Query("city") String city,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            Continuation<? super InfoResult<PageResponse<ActionItemResponse>>> continuation
    );

    /**
     * 活动详情
     *
     * @param actionId 活动id
     */
    @GET("api/activity/{id}")
    Object actionsDetail(
            @Path("id") String actionId,
            Continuation<? super InfoResult<ActionDetailResponse>> continuation
    );

    /**
     * 发送活动报名验证码
     *
     * @param actionId 活动id
     * @param phone  手机号
     */
    @POST("api/activity/{id}/sign-up/send-code")
    Object actionsSendCode(
            @Path("id") String actionId,
            @Query("phone") String phone,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 报名活动
     *
     * @param actionId 活动id
     * @param request  请求参数
     */
    @POST("api/activity/{id}/sign-up")
    Object actionsSignUp(
            @Path("id") String actionId,
            @Body ActionSignUpRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 活动报名列表
     *
     * @param actionId 活动id
     */
    @GET("api/activity/{id}/customers")
    Object actionsCustomers(
            @Path("id") String actionId,
            Continuation<? super InfoResult<List<ActionCustomer>>> continuation
    );


    /**
     * 活动收藏
     *
     * @param actionId 活动id
     */
    @PUT("api/activity/{id}/collect-switch")
    Object collectSwitch(
            @Path("id") String actionId,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 活动分享
     *
     * @param actionId 活动id
     */
    @POST("api/activity/{id}/share")
    Object actionsShare(
            @Path("id") String actionId,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 活动评论列表
     *
     * @param actionId 活动id
     * @param lastId   当前已加载的最后一条数据id
     * @param limit    加载条数
     */
    @GET("api/activity/{id}/comments")
    Object actionComments(
            @Path("id") String actionId,
            @Query("lastId") String lastId,
            @Query("limit") int limit,
            Continuation<? super InfoResult<PageResponse<ActionComment>>> continuation
    );

    /**
     * 发表活动评论
     *
     * @param actionId 活动id
     */
    @POST("api/activity/{id}/comments")
    Object sendActionComment(
            @Path("id") String actionId,
            @Body CommentRequestBody request,
            Continuation<? super InfoResult<ActionComment>> continuation
    );
}
