/*
 * Wraps the goods API so each public method hands one of its private MutableLiveData holders, plus
 * a request block, to the inherited launch helper; callers trigger a request and observe the
 * matching read-only LiveData rather than receiving a return value. The goods list request also
 * records a non-empty search name in the local keyword table and stamps every returned record with
 * the request's category state. The detail request builds an ordered banner list from the VR,
 * video and image fields and stores it in the detail's attachList inside the request block.
 */
package com.norronor.category.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.api.PageResponse
import com.norronor.app.base.api.responses.Banner
import com.norronor.app.base.api.responses.BannerTypeEnum
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.base.model.repository.DBHelper
import com.norronor.app.base.model.repository.Keywords
import com.norronor.category.api.CartApi
import com.norronor.category.api.GoodsApi
import com.norronor.category.api.responses.Brand
import com.norronor.category.api.responses.Category
import com.norronor.category.api.responses.Goods
import com.norronor.category.api.responses.GoodsDetail
import com.norronor.category.api.responses.HomeInfo
import com.norronor.category.model.enums.CategoryTypeEnum
import com.norronor.category.model.enums.GoodsFilterTypeEnum
import com.norronor.category.model.enums.GoodsPriceSortEnum

class GoodsModel : AppModel() {

    /**
     * Both API proxies are built through the inherited create call only on first access, not when
     * the model is constructed.
     */
    private val cartApi by lazy { create(CartApi::class.java) }
    private val goodsApi by lazy { create(GoodsApi::class.java) }

    /**
     * Each private mutable holder is exposed through a read-only LiveData view, so outside code
     * can observe results but only this model can set them.
     */
    private val _homeInfoLiveData = MutableLiveData<InfoResult<HomeInfo>?>()
    val homeInfoLiveData: LiveData<InfoResult<HomeInfo>?> = _homeInfoLiveData

    private val _categoryLiveData = MutableLiveData<InfoResult<List<Category>>?>()
    val categoryLiveData: LiveData<InfoResult<List<Category>>?> = _categoryLiveData

    private val _goodsListLiveData = MutableLiveData<InfoResult<PageResponse<Goods>>?>()
    val goodsListLiveData: LiveData<InfoResult<PageResponse<Goods>>?> = _goodsListLiveData

    private val _brandListLiveData = MutableLiveData<InfoResult<List<Brand>>?>()
    val brandListLiveData: LiveData<InfoResult<List<Brand>>?> = _brandListLiveData

    private val _goodsDetailLiveData = MutableLiveData<InfoResult<GoodsDetail>?>()
    val goodsDetailLiveData: LiveData<InfoResult<GoodsDetail>?> = _goodsDetailLiveData

    fun home() {
        launch(_homeInfoLiveData) {
            goodsApi.home()
        }
    }

    /**
     * The enum's state value, not the enum itself, is what the API receives.
     */
    fun brandList(type: CategoryTypeEnum) {
        launch(_brandListLiveData) {
            goodsApi.brandList(type.state)
        }
    }

    fun categoryTree(
        categoryType: CategoryTypeEnum
    ) {
        launch(_categoryLiveData) {
            goodsApi.categoryTree(categoryType.state)
        }
    }

    /**
     * These objects are process-wide singletons, shared by every GoodsModel instance rather than
     * owned by one.
     */
    object CategoryLiveData : MutableLiveData<List<Category>>()

    object BannerLiveData : MutableLiveData<List<Banner>>()

    /**
     * 多个参数分次在不同的位置Model支持
     * 1、商品分类
     */
    fun goodsList(
        categoryType: CategoryTypeEnum,
        filterType: GoodsFilterTypeEnum,
        goodsName: String?,
        brandCode: String?,
        microCategoryId: String?,
        priceFrom: String?,
        priceTo: String?,
        goodsPriceSortEnum: GoodsPriceSortEnum?,
        pageNum: Int,
        pageSize: Int
    ) {
        launch(_goodsListLiveData) {
            goodsApi.goodsList(
                typeStr = categoryType.state,
                goodsName = goodsName,
                brandCode = brandCode,
                microCategoryId = microCategoryId,
                priceFrom = priceFrom,
                priceTo = priceTo,
                goodsType = filterType.type,
                goodsSort = goodsPriceSortEnum?.type,
                pageNum = pageNum,
                pageSize = pageSize
            ).apply {
                // 记录搜索关键字：已存在则刷新时间，否则新增
                val keyword = goodsName ?: ""
                // A null or empty name records nothing. An existing keyword only gets its
                // updateTime refreshed, so searching "shoe" twice inserts one row and then updates
                // it. This runs whatever the result's success state is.
                if (keyword.isNotEmpty()) {
                    val keywordsDao = DBHelper.keywordsDao
                    keywordsDao.findByText(keyword)?.apply {
                        updateTime = System.currentTimeMillis()
                        keywordsDao.update(this)
                    } ?: keywordsDao.insert(
                        Keywords(
                            text = keyword,
                            time = System.currentTimeMillis()
                        )
                    )
                }
            }.apply {
                // A null data or records list skips the stamping. Otherwise every record on this
                // page receives the category state sent in the request.
                data?.records?.forEach {
                    it.type = categoryType.state
                }
            }
        }
    }

    fun goodsDetail(
        type: CategoryTypeEnum,
        goodsId: String
    ) {
        launch(_goodsDetailLiveData) {
            // apply returns the same result object, so the detail with its filled attachList is
            // what the launch block yields.
            goodsApi.goodsCategoryDetail(type.state, goodsId).apply {
                parseGoodsDetail(this)
            }
        }
    }

    /**
     * Banners are ordered as at most one VR item, then one item per video, then pictures. For
     * example, a set vrUrl, two videos and no images give four banners: VR, video, video, cover.
     */
    private fun parseGoodsDetail(result: InfoResult<GoodsDetail>) {
        // A failed result or null data returns early, so attachList is left as the API returned
        // it.
        if (!result.isSuccess) return
        val info = result.data ?: return
        val images = info.images
        val vrs = info.vrs
        val videos = info.videos
        val banners = mutableListOf<Banner>()
        // The VR banner takes the first vrs entry's url, or null when vrs is null or empty,
        // alongside the vrUrl itself.
        info.vrUrl?.run {
            banners += Banner(
                vrs?.getOrNull(0)?.url,
                this,
                info.goodsName,
                type = BannerTypeEnum.VR.type
            )
        }
        videos?.forEach {
            banners += Banner(
                it.url,
                type = BannerTypeEnum.Video.type
            )
        }
        when {
            // When there are no images, the cover becomes the single picture banner.
            images == null || images.isEmpty() -> {
                banners += Banner(
                    info.cover,
                    type = BannerTypeEnum.Picture.type
                )
            }
            else -> {
                images.forEach {
                    banners += Banner(
                        it.url,
                        type = BannerTypeEnum.Picture.type
                    )
                }
            }
        }
        // The assignment replaces any existing attachList rather than adding to it.
        info.attachList = banners
    }
}
