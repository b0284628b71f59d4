/*
 * Shows the stored address-keyword history in a plain vertical list, with no delete action.
 * refreshKeywords decodes the JSON array stored under "key_address_keyword" in MapLocalStorage
 * into MapKeywords objects with Gson. It passes them to setKeywords, which loads the adapter
 * through setDataSource or shows the empty view when nothing was decoded. The adapter is created
 * lazily, so the RecyclerView is set up the first time the adapter is used.
 */
package com.norronor.library_amap.ui.map.search.history.style2

import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.google.gson.Gson
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.framework.load.BaseLoadHelper
import com.norronor.library_amap.R
import com.norronor.library_amap.databinding.MapKeywordsFragmentBinding
import com.norronor.library_amap.model.bean.MapKeywords
import com.norronor.library_amap.utils.MapLocalStorage

import org.json.JSONArray

class MapKeywordsMinuteDelegate : NoTitleBarDelegate() {

    // Reuses the stored binding, otherwise binds the first child of the content view via the generated bind()
    val viewBinding: MapKeywordsFragmentBinding by lazy {
        var binding = viewBindingObj as MapKeywordsFragmentBinding?
        if (binding == null) {
            val method = MapKeywordsFragmentBinding::class.java.getMethod(
                "bind",
                View::class.java
            )
            binding = method.invoke(null, content.getChildAt(0)) as MapKeywordsFragmentBinding
            viewBindingObj = binding
        }
        binding
    }

    override fun getContentLayoutId(): Int {
        return R.layout.map_keywords_fragment
    }

    /**
     * Every empty-view argument is unused; the same map_load_empty layout is always inflated
     * without a parent.
     */
    override fun getLoadViewHelper(view: View): BaseLoadHelper {
        return object : BaseLoadHelper(viewBinding.root, activity) {

            override fun emptyView(
                emptyText: String?,
                emptyImageResId: Int,
                btnText: String?,
                btnRoundResId: Int,
                listener: View.OnClickListener?
            ): View {
                return LayoutInflater.from(this@MapKeywordsMinuteDelegate.activity)
                    .inflate(R.layout.map_load_empty, null)
            }
        }
    }

    /**
     * The first read attaches a LinearLayoutManager, this adapter and a divider (size dp_0_5,
     * insets dp_15, last one hidden) to rv. Later reads return the same adapter.
     */
    val mapKeywordsMinuteAdapter: MapKeywordsMinuteAdapter by lazy {

        val adapter = MapKeywordsMinuteAdapter(activity)
        viewBinding.rv.layoutManager = LinearLayoutManager(activity)
        viewBinding.rv.adapter = adapter
        RecyclerViewDivider
            .with(activity)
            .apply {
                size(resources.getDimensionPixelSize(R.dimen.dp_0_5))
                color(ContextCompat.getColor(activity, R.color.c_e9e9e9))
                inset(
                    resources.getDimensionPixelSize(R.dimen.dp_15),
                    resources.getDimensionPixelSize(R.dimen.dp_15)
                )
                hideLastDivider()
            }
            .build()
            .addTo(viewBinding.rv)
        adapter
    }

    private fun setKeywords(list: List<MapKeywords>) {
        // A non-empty list hides the load view before the data is swapped in and redrawn with
        // notifyDataSetChanged. Otherwise the empty view is shown.
        if (list.isNotEmpty()) {
            hideLoadView()
            mapKeywordsMinuteAdapter.setDataSource(list)
            mapKeywordsMinuteAdapter.notifyDataSetChanged()
        } else {
            showLoadEmpty()
        }
    }

    fun refreshKeywords() {
        val list = mutableListOf<MapKeywords>()
        // Read and parse errors are only printed. Elements added before the error stay in the
        // list.
        try {
            val json = JSONArray(MapLocalStorage.kv.getString("key_address_keyword", ""))
            val gson = Gson()
            for (i in 0 until json.length()) {
                // Each array element is serialized again and decoded into MapKeywords in stored
                // order.
                list.add(gson.fromJson(json.optJSONObject(i).toString(), MapKeywords::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Called whether or not parsing failed, so the screen always ends in either the list or
        // the empty view.
        setKeywords(list)
    }
}
