/*
 * Runs GoodsModel against AppServer, with await blocking until each LiveData emits. It covers a
 * keyword search in the mall category, the keyword store behind DBHelper.keywordsDao, and the
 * order of attachments in a goods detail.
 */
package com.norronor.category.model

import com.motuofans.server.AppServer
import com.norronor.app.base.api.await
import com.norronor.app.base.api.responses.BannerTypeEnum
import com.norronor.app.base.model.repository.DBHelper
import com.norronor.app.ui.startServer
import com.norronor.category.model.enums.CategoryTypeEnum
import com.norronor.category.model.enums.GoodsFilterTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsModelTest {
    private val server = AppServer()

    @Before
    fun setUp() = startServer(server)

    @After
    fun tearDown() = server.stop()

    // A keyword search stamps each record with the mall type and keeps the
    // keyword, a repeated search moves it up; the detail's banners are VR, videos, then pictures
    // (the cover when there are none)
    @Test
    fun goodsListKeywordsAndDetailBanners() {
        // g1 is a mall item with a cover, a VR page, no pictures and one video; g2 is an integral
        // item with the same title and no media.
        server.addGoods("g1", "mall", "头盔", "cover.png", "vr.html", listOf(), listOf("v1.mp4"))
        server.addGoods("g2", "integral", "头盔", null, null, listOf(), listOf())
        fun search() = await(GoodsModel().apply {
            // The search is for mall goods with no filter, the keyword, no price or other bounds,
            // page 1 and a page size of 10.
            goodsList(CategoryTypeEnum.Mall, GoodsFilterTypeEnum.All, "头盔", null, null, null, null, null, 1, 10)
        }.goodsListLiveData)!!
        val page = search()
        // Only g1 comes back, typed "mall"; g2 shares the keyword but belongs to the integral
        // category.
        assertEquals(listOf("mall"), page.data.records!!.map { it.type })
        val first = DBHelper.keywordsDao.findByText("头盔")!!.updateTime
        // The short sleep makes sure that the repeated search is stamped with a later updateTime
        // than the first.
        Thread.sleep(5)
        search()
        assertTrue(DBHelper.keywordsDao.findByText("头盔")!!.updateTime > first)

        val detail = await(GoodsModel().apply { goodsDetail(CategoryTypeEnum.Mall, "g1") }.goodsDetailLiveData)!!
        assertTrue(detail.msg, detail.isSuccess)
        // With no pictures stored, the cover fills the picture slot, so the order is VR, video,
        // picture with the URLs vr.html, v1.mp4 and cover.png.
        assertEquals(listOf(BannerTypeEnum.VR.type, BannerTypeEnum.Video.type, BannerTypeEnum.Picture.type),
            detail.data.attachList!!.map { it.type })
        assertEquals(listOf("vr.html", "v1.mp4", "cover.png"), detail.data.attachList!!.map { it.url })
    }
}
