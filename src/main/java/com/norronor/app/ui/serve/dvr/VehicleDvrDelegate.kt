/*
 * Holds the DVR screen's view state. The binding is cached lazily, and the recording list gets its
 * layout manager the first time dvrAdapter is read. isRecording can only be flipped through
 * changeRecordingType, which keeps the flag and the button label in step. The calendar's
 * visibility is read from and written to the view itself, so it holds no separate state.
 */
package com.norronor.app.ui.serve.dvr

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.motuofans.app.R
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.yummo.app.databinding.VehicleDvrActivityBinding

/**
 * The DVR screen's view: the player, the chosen date with its calendar, the recording button and
 * the list of recordings by month.
 */
class VehicleDvrDelegate : CommonTitleBarDelegate() {
    /** What the screen sends the device: start/end recording (209), a snapshot (210), flip the camera (211). */
    sealed class DvrCommand {
        object StartRecording : DvrCommand()
        object EndRecording : DvrCommand()
        object Snapshot : DvrCommand()
        object FlipLeftCamera : DvrCommand()
        object FlipRightCamera : DvrCommand()
    }

    /**
     * Fetched once through get and cached by lazy.
     */
    val viewBinding by lazy { get<VehicleDvrActivityBinding>() }

    /**
     * The first read also gives rvDvr a vertical LinearLayoutManager.
     */
    val dvrAdapter by lazy {
        VehicleDvrAdapter(activity).also {
            viewBinding.rvDvr.layoutManager = LinearLayoutManager(activity)
            viewBinding.rvDvr.adapter = it
        }
    }

    /**
     * Resolved on every read straight from the binding.
     */
    val curPlay: StandardGSYVideoPlayer get() = viewBinding.videoPlayer

    val orientationUtils: OrientationUtils? = null

    /**
     * Plain flags with no logic here; the owner sets and reads them.
     */
    var isPlay = false

    var isPause = false

    /** Whether the device records (the record button's state). */
    var isRecording = false
        /**
         * The private setter leaves changeRecordingType as the only way to change it.
         */
        private set

    /**
     * The view itself is the source of truth: hiding uses GONE, so the calendar gives up its
     * space.
     */
    var isCalendarViewVisible: Boolean
        get() = viewBinding.llCalendarView.visibility == View.VISIBLE
        set(value) {
            viewBinding.llCalendarView.visibility = if (value) View.VISIBLE else View.GONE
        }

    override fun getContentLayoutId(): Int = R.layout.vehicle_dvr_activity

    override fun initWidget() {
        setTitle(R.string.serve_device_dvr)
    }

    fun changeRecordingType() {
        isRecording = !isRecording
        // Starting from false, one call makes it true and shows the record-end label; the next
        // call reverses both.
        viewBinding.tvVideoRecord.setText(if (isRecording) R.string.serve_dvr_record_end else R.string.serve_dvr_record_start)
    }

    fun setCurDate(year: Int, month: Int, day: Int) {
        // The month is printed as given, so callers pass a 1-based month. Month and day are padded
        // to two digits: month 3 prints "03".
        viewBinding.llCurDate.findViewById<TextView>(R.id.tvCurDate).text = String.format("%d-%02d-%02d", year, month, day)
    }
}
