package com.norronor.library_amap.ui.map.navi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.NaviInfo
import com.norronor.library_amap.R
import com.norronor.library_amap.model.bean.PointBean
import com.norronor.library_amap.model.enums.NaviModelEnum

/**
 * The navigation page in its plainest form (its map, device casting and live streams are issue
 * 8's): it runs GPS or simulated navigation on the route picked on the route map and shows the
 * guidance as text.
 */
class NaviActivity : AppCompatActivity(), AMapNaviListener {

    companion object {
        @JvmStatic
        fun start(
            activity: Activity,
            isGps: Boolean,
            naviModel: NaviModelEnum,
            start: PointBean,
            end: PointBean,
            vehicleId: String,
            mapsWidth: Int,
            mapsHeight: Int
        ) {
            activity.startActivity(Intent(activity, NaviActivity::class.java).apply {
                putExtra("isGps", isGps)
                putExtra("naviModel", naviModel)
                putExtra("start", start)
                putExtra("end", end)
                putExtra("vehicleId", vehicleId)
                putExtra("mapsWidth", mapsWidth)
                putExtra("mapsHeight", mapsHeight)
            })
        }
    }

    private lateinit var tvInfo: TextView
    private val aMapNavi by lazy { AMapNavi.getInstance(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.map_navi_title)
        tvInfo = TextView(this)
        tvInfo.text = intent.getParcelableExtra<PointBean>("end")?.poi?.title
        setContentView(tvInfo)
        aMapNavi.addAMapNaviListener(this)
        aMapNavi.startNavi(if (intent.getBooleanExtra("isGps", true)) NaviType.GPS else NaviType.EMULATOR)
    }

    override fun onNaviInfoUpdate(naviInfo: NaviInfo) {
        tvInfo.text = getString(R.string.map_navi_info, naviInfo.nextRoadName, naviInfo.pathRetainDistance,
            (naviInfo.pathRetainTime + 59) / 60)
    }

    override fun onDestroy() {
        aMapNavi.stopNavi()
        aMapNavi.removeAMapNaviListener(this)
        super.onDestroy()
    }
}
