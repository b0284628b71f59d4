/*
 * Lets the user pick a place for a route point. The caller passes the route's points plus either
 * an index to replace or an add flag. The page searches places as the keyword is typed, writes a
 * tapped result into the list, returns that list through setResult and finishes. The route type
 * decides which history fragment fills flKeywords. Each pick is first stored at the front of a
 * capped, title-deduplicated history in MapLocalStorage under KEY_ADDRESS_KEYWORD.
 */
package com.norronor.library_amap.ui.map.search

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norronor.app.base.framework.BaseActivity
import com.norronor.library_amap.R
import com.norronor.library_amap.model.bean.MapKeywords
import com.norronor.library_amap.model.enums.MapSearchTypeEnum
import com.norronor.library_amap.ui.map.search.history.style1.MapKeywordsFragment
import com.norronor.library_amap.ui.map.search.history.style2.MapKeywordsMinuteFragment
import com.norronor.library_amap.utils.MapLocalStorage
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/**
 * Picks a place for one of the route's points: the typed keyword is searched, and the place tapped
 * replaces the point at "position" (or, with "isAdd", becomes a way point before the end). The
 * list comes back as the result's "data"; the place is added to the search history.
 */
class MapSearchActivity : BaseActivity<MapSearchDelegate>(), PoiSearch.OnPoiSearchListener {

    companion object {
        private const val KEY_ADDRESS_KEYWORD = "key_address_keyword"
        /**
         * At most this many history entries are kept; the oldest fall off.
         */
        private const val HISTORY_SIZE = 10

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, type: MapSearchTypeEnum, points: ArrayList<PoiItem>, position: Int) {
            // Replace mode: the picked place overwrites points[position].
            activity.startActivityForResult(intent(activity, type, points).putExtra("position", position), requestCode)
        }

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, type: MapSearchTypeEnum, points: ArrayList<PoiItem>, isAdd: Boolean) {
            // Add mode: the picked place is inserted before the last point.
            activity.startActivityForResult(intent(activity, type, points).putExtra("isAdd", isAdd), requestCode)
        }

        private fun intent(activity: Activity, type: MapSearchTypeEnum, points: ArrayList<PoiItem>) =
            Intent(activity, MapSearchActivity::class.java)
                .putExtra("type", type)
                .putParcelableArrayListExtra("data", points)
    }

    override fun getDelegateClass() = MapSearchDelegate::class.java

    override fun onCreate() {
        val type = intent.getSerializableExtra("type") as MapSearchTypeEnum
        // SinglePoint uses the list-style history and every other type the grouped one. commitNow
        // puts the fragment in place before onCreate returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flKeywords, if (type == MapSearchTypeEnum.SinglePoint) MapKeywordsMinuteFragment() else MapKeywordsFragment())
            .commitNow()
        viewDelegate.setOnClickListener({ finish() }, R.id.v_left)
        viewDelegate.viewBinding.etKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit starts a new search; a blank keyword only hides the results.
                search(s.toString().trim())
            }
        })
        viewDelegate.viewBinding.rvSearch.addOnItemTouchListener(object : SimpleRecyclerClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                pick(viewDelegate.searchAdapter.getItem(position))
            }
        })
    }

    private fun search(keyword: String) {
        if (keyword.isEmpty()) {
            viewDelegate.viewBinding.rvSearch.visibility = View.GONE
            return
        }
        PoiSearch(this, PoiSearch.Query(keyword, "", "")).apply {
            setOnPoiSearchListener(this@MapSearchActivity)
            searchPOIAsyn()
        }
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // Any other code, or a null result, leaves the shown results unchanged.
        if (rCode != 1000 || result == null) return
        viewDelegate.searchAdapter.setDataSource(result.pois)
        viewDelegate.searchAdapter.notifyDataSetChanged()
        viewDelegate.viewBinding.rvSearch.visibility = View.VISIBLE
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {}

    private fun pick(poi: PoiItem) {
        saveKeyword(poi)
        // Works on the list passed in by start and sends the whole list back, not just the new
        // place.
        val points: ArrayList<PoiItem> = intent.getParcelableArrayListExtra("data") ?: arrayListOf()
        if (intent.getBooleanExtra("isAdd", false)) {
            // The new place goes just before the last point, so [start, end] becomes [start,
            // place, end].
            points.add(points.size - 1, poi)
        } else {
            // With no "position" extra, the point at index 0 is replaced.
            points[intent.getIntExtra("position", 0)] = poi
        }
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("data", points))
        finish()
    }

    private fun saveKeyword(poi: PoiItem) {
        val gson = Gson()
        val saved: List<MapKeywords> = try {
            // A null result and a parse failure both count as no history.
            gson.fromJson(MapLocalStorage.kv.getString(KEY_ADDRESS_KEYWORD, ""), object : TypeToken<List<MapKeywords>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        // Newest first, with earlier entries of the same title dropped, cut to HISTORY_SIZE. For
        // example, picking B with history [A, B, C] saves [B, A, C].
        val list = (listOf(MapKeywords(poi.title, poi.snippet)) + saved.filter { it.title != poi.title }).take(HISTORY_SIZE)
        MapLocalStorage.putString(KEY_ADDRESS_KEYWORD, gson.toJson(list))
    }
}
