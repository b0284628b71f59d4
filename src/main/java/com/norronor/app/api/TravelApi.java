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

import l.o.Continuation;

import v.i0.Body;
import v.i0.HttpDelete;
import v.i0.HttpGet;
import v.i0.HttpPatch;
import v.i0.HttpPost;
import v.i0.HttpPut;
import v.i0.PathParam;
import v.i0.QueryParam;

/**
 * Travel note endpoints. Notes live under "api/travels", while comments and comment praise live
 * under "client/travels". A comment's place is given by a chain of path ids. commentCpId is the
 * owning note or benefit module. commentCcpId is the parent comment. commentRcpId is the reply's
 * parent. The two travelCommentChild overloads differ only by that last segment. Adjacent String
 * parameters compile in any order, so swapping commentCpId and commentCcpId would go unnoticed.
 * The same applies to listType and searchKey in travelPageList, which come in the reverse order
 * from ActionApi.actionsPageList. travelPublish is also overloaded on the same ShortTextRequest
 * body. Without an id it POSTs a new note; with an id it PUTs over an existing one. Collect and
 * praise use PATCH and return a Boolean. Comment lists page by lastId and limit, while the topic
 * list takes only limit. travelsTipOff supplies the reasons, and uploadTravelsTipOff sends a
 * ReportRequest for one note.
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
    @HttpGet("api/travels/page-list")
    Object travelPageList(
            @QueryParam("listType") String listType,
            @QueryParam("searchKey") String searchKey,
            @QueryParam("groupId") String groupId,
            @QueryParam("longitude") Double longitude,
            @QueryParam("latitude") Double latitude,
            @QueryParam("city") String city,
            @QueryParam("pageNum") int pageNum,
            @QueryParam("pageSize") int pageSize,
            @QueryParam("userId") String userId,
            Continuation<? super InfoResult<PageResponse<TravelListResponse>>> continuation
    );

    /**
     * 游记收藏
     *
     * @param id 游记id
     */
    @HttpPatch("api/travels/{id}/collect-switch")
    Object travelCollectSwitch(
            @PathParam("id") String id,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 点赞开关
     *
     * @param id 游记id
     */
    @HttpPatch("api/travels/{id}/praise-switch")
    Object travelPraiseSwitch(
            @PathParam("id") String id,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 点赞评论开关
     *
     * @param commentCpId 所属父ID
     * @param commentId 评论ID
     */
    @HttpPatch("client/travels/{commentCpId}/comment/{commentId}/praise-switch")
    Object travelCommentPraiseSwitch(
            @PathParam("commentCpId") String commentCpId,
            @PathParam("commentId") String commentId,
            Continuation<? super InfoResult<Boolean>> continuation
    );

    /**
     * 发表评论
     *
     * @param commentCpId 父类ID，游记或者权益模块ID
     * @param request 请求参数
     */
    @HttpPost("client/travels/{commentCpId}/comment")
    Object travelComment(
            @PathParam("commentCpId") String commentCpId,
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
    @HttpPost("client/travels/{commentCpId}/comment/{commentCcpId}/comment")
    Object travelCommentChild(
            @PathParam("commentCpId") String commentCpId,
            @PathParam("commentCcpId") String commentCcpId,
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
    @HttpPost("client/travels/{commentCpId}/comment/{commentCcpId}/comment/{commentRcpId}")
    Object travelCommentChild(
            @PathParam("commentCpId") String commentCpId,
            @PathParam("commentCcpId") String commentCcpId,
            @PathParam("commentRcpId") String commentRcpId,
            @Body TravelCommentRequest request,
            Continuation<? super InfoResult<TravelComment>> continuation
    );

    /**
     * 游记详情
     *
     * @param id 游记id
     */
    @HttpGet("api/travels/{id}")
    Object travelDetail(
            @PathParam("id") String id,
            Continuation<? super InfoResult<TravelDetailResponse>> continuation
    );

    /**
     * 游记发表
     *
     * @param request 请求参数
     */
    @HttpPost("api/travels")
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
    @HttpPut("api/travels/{id}")
    Object travelPublish(
            @PathParam("id") String id,
            @Body ShortTextRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 游记删除
     *
     * @param id 游记id
     */
    @HttpDelete("api/travels/{id}")
    Object travelDelete(
            @PathParam("id") String id,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 游记评论列表
     *
     * @param commentCpId 所属父ID，游记或者权益模块ID
     * @param lastId   当前已加载的最后一条数据id
     * @param limit    加载条数
     */
    @HttpGet("client/travels/{commentCpId}/comment/list")
    Object travelDetailComment(
            @PathParam("commentCpId") String commentCpId,
            @QueryParam("lastId") String lastId,
            @QueryParam("limit") int limit,
            Continuation<? super InfoResult<PageResponse<TravelComment>>> continuation
    );

    /**
     * 游记话题列表
     *
     * @param limit    加载条数
     * @param searchKey  搜索关键词
     */
    @HttpGet("api/travels/topic/list")
    Object travelTopicList(
            @QueryParam("limit") int limit,
            @QueryParam("searchKey") String searchKey,
            Continuation<? super InfoResult<List<TravelTopicResponse>>> continuation
    );

    /**
     * 举报原因
     */
    @HttpGet("api/travels/tip-off/reason")
    Object travelsTipOff(
            Continuation<? super InfoResult<List<ReportReason>>> continuation
    );
    /**
     * 上传举报
     */
    @HttpPut("api/travels/{id}/tip-off")
    Object uploadTravelsTipOff(
            @PathParam("id") String id,
            @Body ReportRequest request,
            Continuation<? super InfoResult<?>> continuation
    );
}
