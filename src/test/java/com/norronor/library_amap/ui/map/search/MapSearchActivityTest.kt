/*
 * Runs MapSearchActivity under Robolectric with PoiSearch seeded and a fixed current location,
 * then checks the result rows, the returned points and the stored keyword history. open() builds
 * the activity with a search type, the current points (home and an end placeholder without a
 * location) and per-test extras. search() types a keyword and lays out the list, and tap() sends a
 * real down and up touch to a row. History lives in MapLocalStorage under one key that the
 * activity reads when created and writes on a pick, so tests that seed it do so before open().
 */
package com.norronor.library_amap.ui.map.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.Gson
import com.norronor.library_amap.R
import com.norronor.library_amap.common.Constants
import com.norronor.library_amap.model.bean.MapInfoResult
import com.norronor.library_amap.model.bean.SdkInfoResult
import com.norronor.library_amap.model.enums.MapSearchTypeEnum
import com.norronor.library_amap.service.MapService
import com.norronor.library_amap.ui.map.search.history.style1.MapKeywordsFragment
import com.norronor.library_amap.utils.MapLocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapSearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val home = PoiItem("", LatLonPoint(30.27, 120.13), "家", "")
    private val end = PoiItem("", null, "请选择终点", "")
    /**
     * Province, city and address are all set because the row's address line joins them.
     */
    private val westLake = PoiItem("B1", LatLonPoint(30.25, 120.14), "西湖", "龙井路1号").apply { provinceName = "浙江省"; cityName = "杭州市" }

    @Before
    fun setUp() {
        MapService.INSTANCE.init(app, "key")
        // Seeded so that searching 西湖 finds westLake and searching 雷峰塔 finds nothing.
        PoiSearch.putPois("西湖景区", listOf(westLake))
        // The current fix; westLake lies about 2.22 km north and 0.96 km east of it, roughly 2.42
        // km away.
        Constants.curLocationLatitude = 30.27
        Constants.curLocationLongitude = 120.13
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(type: MapSearchTypeEnum, extra: Intent.() -> Unit) = Robolectric.buildActivity(MapSearchActivity::class.java,
        Intent(app, MapSearchActivity::class.java).putExtra("type", type)
            .putParcelableArrayListExtra("data", arrayListOf(home, end)).apply(extra)).setup().get().also { idle() }

    private fun search(activity: Activity, keyword: String): RecyclerView {
        activity.findViewById<EditText>(R.id.etKeyword).setText(keyword)
        // Idled so anything the text change posted runs before the list is read.
        idle()
        // Measure and layout at 1080 by 1920 create the row views that findViewByPosition looks
        // up.
        return activity.findViewById<RecyclerView>(R.id.rvSearch).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
    }

    private fun tap(rv: RecyclerView, position: Int) {
        val child = rv.layoutManager!!.findViewByPosition(position)!!
        val t = SystemClock.uptimeMillis()
        // Touches 5 px inside the row's top-left corner; a down and an up 50 ms apart form a tap
        // for the list's own touch handling.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, child.left + 5f, child.top + 5f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, child.left + 5f, child.top + 5f, 0))
        idle()
    }

    // Results list their title, distance from the last fix and address; the tap replaces
    // the point asked for and goes into the history
    @Test
    fun searchResultReplacesThePoint() {
        // position 1 is the end placeholder, so the pick replaces it and home stays first.
        val activity = open(MapSearchTypeEnum.SinglePoint) { putExtra("position", 1) }
        val rv = search(activity, "西湖")
        assertEquals(View.VISIBLE, rv.visibility)
        val row = rv.layoutManager!!.findViewByPosition(0)!!
        assertEquals("西湖", row.findViewById<TextView>(R.id.tvTitle).text)
        // The distance is formatted with one decimal, so 2.42 shows as 2.4.
        assertEquals(String.format("%.1f公里", 2.42), row.findViewById<TextView>(R.id.tvDistance).text)
        assertEquals("浙江省杭州市龙井路1号", row.findViewById<TextView>(R.id.tvAddress).text)
        tap(rv, 0)
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<PoiItem>("data")!!
        assertEquals(listOf("家", "西湖"), result.map { it.title })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(true, MapLocalStorage.getString("key_address_keyword")!!.contains("西湖"))
    }

    // Error path: nothing found, an empty list; an emptied box hides the list
    @Test
    fun unknownKeywordFindsNothing() {
        val activity = open(MapSearchTypeEnum.MultiPoint) { putExtra("isAdd", true) }
        assertEquals(0, search(activity, "雷峰塔").adapter!!.itemCount)
        assertEquals(View.GONE, search(activity, "").visibility)
    }

    // The grouped history shows the stored places under its header; its delete control empties it
    @Test
    fun groupedHistoryAndDelete() {
        // Stored as a JSON list of title and address maps, the form the history reader parses.
        MapLocalStorage.putString("key_address_keyword", Gson().toJson(listOf(mapOf("title" to "西湖", "address" to "龙井路1号"))))
        val activity = open(MapSearchTypeEnum.MultiPoint) { putExtra("isAdd", true) }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MapKeywordsFragment>().single()
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // One stored place gives two items: the header and the place.
        assertEquals(2, rv.adapter!!.itemCount)
        rv.layoutManager!!.findViewByPosition(0)!!.findViewById<View>(R.id.tvDelete).performClick()
        // Deleting removes the key, so reading it returns null rather than an empty list.
        assertNull(MapLocalStorage.getString("key_address_keyword"))
        // The list's parent container is hidden along with its rows.
        assertEquals(View.GONE, (rv.parent as View).visibility)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.tv_empty).visibility)
    }

    // The list history; with nothing stored the empty view shows
    @Test
    fun listHistoryEmptyAndFilled() {
        // SinglePoint shows the list-style history; nothing is stored yet, so the empty view is
        // visible.
        val empty = open(MapSearchTypeEnum.SinglePoint) { putExtra("position", 0) }
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tv_empty).visibility)
        MapLocalStorage.putString("key_address_keyword", Gson().toJson(listOf(mapOf("title" to "公司"))))
        // A second activity is opened after storing, because history is read when the page is
        // created.
        val filled = open(MapSearchTypeEnum.SinglePoint) { putExtra("position", 0) }
        assertEquals(1, filled.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
    }

    // The map and SDK envelopes read the server's fields; an absent enable stays null
    @Test
    fun envelopesParse() {
        val map = Gson().fromJson("""{"errcode":7,"errmsg":"busy","data":"x"}""", MapInfoResult::class.java)
        assertEquals(7, map.errcode)
        val sdk = Gson().fromJson("""{"code":"0","success":true,"payload":"p"}""", SdkInfoResult::class.java)
        // code is the string "0" here, compared with SdkInfoResult.SUCCESS_CODE.
        assertEquals(SdkInfoResult.SUCCESS_CODE, sdk.code)
        assertNull(sdk.enable)
    }
}
