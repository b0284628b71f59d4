package com.norronor.category.api

import com.norronor.app.base.api.PageResponse
import com.norronor.app.base.framework.InfoResult
import com.norronor.category.api.responses.Brand
import com.norronor.category.api.responses.Category
import com.norronor.category.api.responses.Goods
import com.norronor.category.api.responses.GoodsDetail
import com.norronor.category.api.responses.HomeInfo
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The mall's goods endpoints (Kotlin: GoodsModel names the arguments). */
interface GoodsApi {
    /** 商城首页 */
    @GET("api/mall/home")
    suspend fun home(): InfoResult<HomeInfo>

    /** 品牌列表 */
    @GET("api/mall/brand/list")
    suspend fun brandList(@Query("type") type: String): InfoResult<List<Brand>>

    /** 分类树 */
    @GET("api/mall/category/tree")
    suspend fun categoryTree(@Query("type") type: String): InfoResult<List<Category>>

    /** 商品列表 */
    @GET("api/mall/goods/page-list")
    suspend fun goodsList(
        @Query("type") typeStr: String,
        @Query("goodsName") goodsName: String?,
        @Query("brandCode") brandCode: String?,
        @Query("microCategoryId") microCategoryId: String?,
        @Query("priceFrom") priceFrom: String?,
        @Query("priceTo") priceTo: String?,
        @Query("goodsType") goodsType: String,
        @Query("goodsSort") goodsSort: String?,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): InfoResult<PageResponse<Goods>>

    /** 商品详情 */
    @GET("api/mall/goods-detail/{type}/{goodsId}")
    suspend fun goodsCategoryDetail(@Path("type") type: String, @Path("goodsId") goodsId: String): InfoResult<GoodsDetail>
}
