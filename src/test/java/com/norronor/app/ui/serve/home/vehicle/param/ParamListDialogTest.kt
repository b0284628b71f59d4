/*
 * Drives ParamListDialog against a local AppServer holding one device whose group run has four
 * parameters and whose group env has one, and checks which parameters end up pinned and in what
 * order. Each test first waits for the dialog's asynchronous load to fill allParams, then taps
 * rows of the two RecyclerViews through tap. Results are read from addedParam, or, after confirm,
 * from what the server recorded.
 */
package com.norronor.app.ui.serve.home.vehicle.param

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.ui.waitFor
import com.norronor.library_amap.service.MapService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Pin and order exactly three parameters through ParamListDialog to the server. */
@RunWith(RobolectricTestRunner::class)
class ParamListDialogTest {
    private val server = AppServer()

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port, and the dialog's requests reach it through the
        // app.host property.
        System.setProperty("app.host", "http://127.0.0.1:${server.start(0)}/")
        MapService.INSTANCE.init(RuntimeEnvironment.getApplication(), "key")
        server.putDevice("d1", "DC1", "Dash", "dashboard", "DEVICE")
        // Group run, the one the dialog opens on, gets four parameters, so allParams should reach
        // 4; temp sits in env and stays out.
        listOf("speed", "rpm", "volt", "oil").forEach { server.putDeviceParam("d1", "run", it, it, "1", "") }
        server.putDeviceParam("d1", "env", "temp", "temp", "20", "℃")
    }

    @After
    fun tearDown() = server.stop()

    private fun tap(list: RecyclerView, position: Int) {
        // A detached RecyclerView binds no rows until it is measured and laid out. The row must
        // fit within the 1920 height or findViewHolderForAdapterPosition returns null and !!
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Idling runs whatever the click posted, such as a toast or an adapter update, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // the group's first three are pinned; unpinning the first and pinning it again puts it last
    // (the others renumbered), a fourth pin and a confirm with two are refused
    @Test
    fun pinsExactlyThreeInOrder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ParamListDialog.show(activity, "d1", "run")
        waitFor(500) { dialog.allParams.size == 4 }
        val view = dialog.requireView()
        val added = view.findViewById<RecyclerView>(R.id.rvParamAdded)
        val all = view.findViewById<RecyclerView>(R.id.rvParamAll)
        assertEquals(listOf("speed", "rpm", "volt"), dialog.addedParam.map { it.code })

        // Row 3 of the full list is oil; with three already pinned, the tap is refused with the
        // more-tips toast.
        tap(all, 3)
        assertEquals(activity.getString(R.string.serve_vehicle_param_more_tips), ShadowToast.getTextOfLatestToast())
        // Unpinning speed leaves two pinned, so the confirm that follows is refused.
        tap(added, 0)
        view.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(activity.getString(R.string.serve_vehicle_param_less_tips), ShadowToast.getTextOfLatestToast())
        // Pinning speed again appends it after rpm and volt.
        tap(all, 0)
        view.findViewById<View>(R.id.tvConfirm).performClick()
        // A confirm that is accepted closes the dialog, so the test waits for that before reading
        // the order from the server.
        waitFor(500) { dialog.isRemoving || !dialog.isAdded }
        assertEquals(listOf("rpm", "volt", "speed"), server.pinnedParams("d1"))
    }

    // a tap in the full list on a parameter that is already pinned does not pin it twice
    @Test
    fun pinnedParameterIsNotPinnedAgain() {
        val dialog = ParamListDialog.show(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), "d1", "run")
        waitFor(500) { dialog.allParams.size == 4 }
        tap(dialog.requireView().findViewById(R.id.rvParamAdded), 0)
        // After speed is unpinned, row 1 of the full list is rpm, which is still pinned; the tap
        // must not add it a second time.
        tap(dialog.requireView().findViewById(R.id.rvParamAll), 1)
        assertEquals(listOf("rpm", "volt"), dialog.addedParam.map { it.code })
    }
}
