/*
 * Declares the Retrofit calls behind the home screen: index data for a located city, two paged
 * customer searches, a paged goods list and the caller's travel team. Each method is a Kotlin
 * suspend function seen from Java, so the trailing Continuation receives an InfoResult around the
 * payload.
 */
package com.norronor.app.api;

import com.norronor.amap.api.responses.TeamInfoResponse;
import com.norronor.app.api.responses.CustomerResponse;
import com.norronor.app.api.responses.HomeDataResponse;
import com.norronor.app.base.api.PageResponse;
import com.norronor.app.base.framework.InfoResult;
import com.norronor.category.api.responses.Goods;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The paths carry different prefixes (client/, api/ and travel-team/), and none starts with a
 * slash, so Retrofit resolves each against the configured base URL. pageNum and pageSize are
 * primitives and always appear in the query. Retrofit drops the boxed Double coordinates, the
 * Integer orderType and the String filters when they are null. For example, customerPageList with
 * null coordinates and a null searchKey sends only pageNum and pageSize.
 */
public interface HomeApi {

    /**
     * 首页数据
     *
     * @param location     定位城市
     */
    @GET("client/home/index")
    Object homeIndex(
            @Query("location") String location,
            Continuation<? super InfoResult<HomeDataResponse>> continuation
    );

    /**
     * 用户列表
     *
     * @param searchKey  搜索条件
     * @param pageNum    页码
     * @param pageSize   每页条数
     */
    @GET("api/customer/page-list")
    Object customerPageList(
            @Query("searchKey") String searchKey,
            @Query("longitude") Double longitude,
            @Query("latitude") Double latitude,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            Continuation<? super InfoResult<PageResponse<CustomerResponse>>> continuation
    );


    /**
     * 旅游服务搜索用户
     *
     * @param searchKey  搜索文字
     * @param pageNum 当前页码
     * @param pageSize   分页参数
     */
    @GET("api/customer/travel-star/page-list")
    Object travelStarPageList(
            @Query("searchKey") String searchKey,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            Continuation<? super InfoResult<PageResponse<CustomerResponse>>> continuation
    );

    /**
     * 商品列表
     *
     * @param goodsName     模糊搜索参数
     * @param vehicle       完整车型编码
     * @param orderBy       排序字段
     * @param pageNum       当前页码
     * @param pageSize      页面大小
     * @param orderType     排序方式
     */
    @GET("api/mall/goods/mfMall/page-list")
    Object goodsList(
            @Query("goodsName") String goodsName,
            @Query("vehicle") String vehicle,
            @Query("orderBy") String orderBy,
            @Query("orderType") Integer orderType,
            @Query("pageNum") int pageNum,
            @Query("pageSize") int pageSize,
            Continuation<? super InfoResult<PageResponse<Goods>>> continuation
    );

    /**
     * 我的旅行团
     */
    @GET("travel-team/my-team")
    Object myTravelTeam(
            Continuation<? super InfoResult<TeamInfoResponse>> continuation
    );
}
