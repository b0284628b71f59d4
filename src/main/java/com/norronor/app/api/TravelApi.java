/*
 * Declares the Retrofit calls for travel notes: a filtered paged list, detail, create, edit and
 * delete, collect and praise toggles, and a three-level comment tree with its own praise toggle.
 * It also covers cursor-paged comment loading, topic search and reporting. Each method is a Kotlin
 * suspend function seen from Java, whose trailing Continuation receives an InfoResult around the
 * payload. Each path placeholder is filled from the @Path parameter of the same name.
 */
package com.norronor.app.api;

import com.norronor.app.api.requests.ReportRequest;
import com.norronor.app.api.requests.ShortTextRequest;
import com.norronor.app.api.requests.TravelCommentRequest;
import com.norronor.app.api.responses.ReportReason;
import com.norronor.app.api.responses.TravelComment;
import com.norronor.app.api.responses.TravelDetailResponse;
import com.norronor.app.api.responses.TravelListResponse;
import com.norronor.app.api.responses.TravelTopicResponse;
import com.norronor.app.base.api.PageResponse;
import com.norronor.app.base.framework.InfoResult;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Comment posts deepen by path: travelComment sends only commentCpId, the two-id
 * travelCommentChild adds commentCcpId, and the three-id overload adds commentRcpId, documented as
 * "0" or the ccpId. Overloads are told apart by parameter count. travelPublish pairs a POST
 * without an id to create with a PUT on the id to edit, both sending ShortTextRequest. The three
 * PATCH toggles send no wanted state, so the Boolean is the only state the caller gets back.
 * travelDetailComment pages by cursor: lastId is the last comment already loaded, and limit is how
 * many more to fetch.
 */
public interface TravelApi {

    /**
     * 游记列表
     *
     * @param listType   HOT or NEW or 空，热门为HOT，最新为NEW，或者为空都为正常查询
     * @param searchKey  搜索条件
     * @param pageNum    页码
     * @param pageSize   每页条数
     * @param continuation 返回结果
     */
    @GET("api/travels/page-list")
    Object travelPageList(
            @Query("listType") String listType,
            @Query("searchKey") String searchKey,
            @Query("groupId") String groupId,
            @Query("longitude") Double longitude,
            @Query("latitude") Double latitude,
            @Query("city") String city,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            @Query("userId") String userId,
            Continuation<? super InfoResult<PageResponse<TravelListResponse>>> continuation
    );

    /**
     * 游记收藏
     *
     * @param id 游记id
     */
    @PATCH("api/travels/{id}/collect-switch")
    Object travelCollectSwitch(
            @Path("id") String id,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 点赞开关
     *
     * @param id 游记id
     */
    @PATCH("api/travels/{id}/praise-switch")
    Object travelPraiseSwitch(
            @Path("id") String id,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 点赞评论开关
     *
     * @param commentCpId 所属父ID
     * @param commentId 评论ID
     */
    @PATCH("client/travels/{commentCpId}/comment/{commentId}/praise-switch")
    Object travelCommentPraiseSwitch(
            @Path("commentCpId") String commentCpId,
            @Path("commentId") String commentId,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 发表评论
     *
     * @param commentCpId 父类ID，游记或者权益模块ID
     * @param request 请求参数
     */
    @POST("client/travels/{commentCpId}/comment")
    Object travelComment(
            @Path("commentCpId") String commentCpId,
            @Body TravelCommentRequest request,
            Continuation<? super InfoResult<TravelComment>> continuation
    );

    /**
     * 发表评论
     *
     * @param commentCpId 所属评论表的父ID
     * @param commentCcpId  子评论表父ID
     * @param request 请求参数
     */
    @POST("client/travels/{commentCpId}/comment/{commentCcpId}/comment")
    Object travelCommentChild(
            @Path("commentCpId") String commentCpId,
            @Path("commentCcpId") String commentCcpId,
            @Body TravelCommentRequest request,
            Continuation<? super InfoResult<TravelComment>> continuation
    );

    /**
     * 发表评论
     *
     * @param commentCpId 所属评论表的父ID
     * @param commentCcpId  子回复父ID cccpId
     * @param commentRcpId  子评论父ID "0" or ccpId
     * @param request 请求参数
     */
    @POST("client/travels/{commentCpId}/comment/{commentCcpId}/comment/{commentRcpId}")
    Object travelCommentChild(
            @Path("commentCpId") String commentCpId,
            @Path("commentCcpId") String commentCcpId,
            @Path("commentRcpId") String commentRcpId,
            @Body TravelCommentRequest request,
            Continuation<? super InfoResult<TravelComment>> continuation
    );

    /**
     * 游记详情
     *
     * @param id 游记id
     */
    @GET("api/travels/{id}")
    Object travelDetail(
            @Path("id") String id,
            Continuation<? super InfoResult<TravelDetailResponse>> continuation
    );

    /**
     * 游记发表
     *
     * @param request 请求参数
     */
    @POST("api/travels")
    Object travelPublish(
            @Body ShortTextRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 游记修改
     *
     * @param id 游记id
     * @param request 请求参数
     */
    @PUT("api/travels/{id}")
    Object travelPublish(
            @Path("id") String id,
            @Body ShortTextRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 游记删除
     *
     * @param id 游记id
     */
    @DELETE("api/travels/{id}")
    Object travelDelete(
            @Path("id") String id,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 游记评论列表
     *
     * @param commentCpId 所属父ID，游记或者权益模块ID
     * @param lastId   当前已加载的最后一条数据id
     * @param limit    加载条数
     */
    @GET("client/travels/{commentCpId}/comment/list")
    Object travelDetailComment(
            @Path("commentCpId") String commentCpId,
            @Query("lastId") String lastId,
            @Query("limit") int limit,
            Continuation<? super InfoResult<PageResponse<TravelComment>>> continuation
    );

    /**
     * 游记话题列表
     *
     * @param limit    加载条数
     * @param searchKey  搜索关键词
     */
    @GET("api/travels/topic/list")
    Object travelTopicList(
            @Query("limit") int limit,
            @Query("searchKey") String searchKey,
            Continuation<? super InfoResult<List<TravelTopicResponse>>> continuation
    );

    /**
     * 举报原因
     */
    @GET("api/travels/tip-off/reason")
    Object travelsTipOff(
            Continuation<? super InfoResult<List<ReportReason>>> continuation
    );
    /**
     * 上传举报
     */
    @PUT("api/travels/{id}/tip-off")
    Object uploadTravelsTipOff(
            @Path("id") String id,
            @Body ReportRequest request,
            Continuation<? super InfoResult<?>> continuation
    );
}
