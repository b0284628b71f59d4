/*
 * Exercises ServeHomeFragment, the Serve tab with its Vehicle and Device tabs, hosted through the
 * host helper against a local AppServer. setUp starts the server, binds CommunicationService,
 * clears the shared LiveData so only this test's events reload the list, and seeds two vehicles:
 * v1 with a data group, two attached devices, two modules and four parameters, and v2 with none.
 * The tests page through the banner, follow each button to the screen it starts, and drive link
 * events through the fragment's networkConnectListener. tearDown destroys every host before
 * stopping the server, and the last test relies on that destroy to stop the service.
 */
package com.norronor.app.ui.serve

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.motuofans.app.R
import com.motuofans.server.AppServer
import com.norronor.app.model.enums.DeviceModuleEnum
import com.norronor.app.model.observable.DeviceAddLiveData
import com.norronor.app.model.observable.DeviceDeleteLiveData
import com.norronor.app.model.observable.DeviceParamLiveData
import com.norronor.app.model.observable.DeviceWifiConnectedLiveData
import com.norronor.app.model.observable.VehicleAddLiveData
import com.norronor.app.model.observable.VehicleDeleteLiveData
import com.norronor.app.ui.bindCommunicationService
import com.norronor.app.ui.destroyHosts
import com.norronor.app.ui.host
import com.norronor.app.ui.idleUntil
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.device.add.CarAddActivity
import com.norronor.app.ui.serve.device.list.DeviceListActivity
import com.norronor.app.ui.serve.dvr.VehicleDvrActivity
import com.norronor.app.ui.serve.fault.FaultSearchActivity
import com.norronor.app.ui.serve.home.device.detail.ServeDeviceDetailActivity
import com.norronor.app.ui.serve.home.vehicle.detail.ServeVehicleDetailActivity
import com.norronor.app.ui.serve.home.vehicle.dialog.ServeVehicleModelListDialog
import com.norronor.app.ui.startServer
import com.norronor.app.ui.tapInList
import com.norronor.app.ui.unset
import com.norronor.comunication.wifi.CommunicationService
import com.norronor.library_amap.ui.map.GeneralMapActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Serve tab (ServeHomeFragment with its Vehicle and Device tabs) on the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServeTabTest {
    /**
     * A fresh server per test instance; startServer in setUp points the app at it.
     */
    private val server = AppServer()
    /**
     * Kept so the last test can check that leaving the tab stopped the service.
     */
    private lateinit var comm: CommunicationService

    @Before
    fun setUp() {
        startServer(server)
        comm = bindCommunicationService()
        // An empty string means no device is linked over Wi-Fi.
        DeviceWifiConnectedLiveData.value = ""
        // the Vehicle tab reloads its list on these; set by earlier test classes they would reload
        // it once more after the first load
        unset(VehicleAddLiveData, DeviceAddLiveData, DeviceDeleteLiveData, VehicleDeleteLiveData, DeviceParamLiveData)
        // v1 is listed first and becomes current; its funcList gives the two device rows, a
        // driving recorder d1 and a dashboard d2, both in group g.
        server.putDevice("v1", "VC1", "Bike", "vehicle", "VEHICLE").apply {
            put("dataGroupCode", "g")
            put("supportDashboard", true)
            put("funcList", listOf(
                mapOf("id" to "d1", "name" to "DVR", "typeCode" to "driving_recorder", "dataGroupCode" to "g"),
                mapOf("id" to "d2", "name" to "Dash", "typeCode" to "dashboard", "dataGroupCode" to "g")))
        }
        // Modules are stored by each enum's state; the module list shows FaultSearch at position 0
        // and CastNavi at 1.
        server.putDeviceModule("v1", DeviceModuleEnum.FaultSearch.state, "fault")
        server.putDeviceModule("v1", DeviceModuleEnum.CastNavi.state, "cast")
        // Four parameters with none pinned, so the banner shows the first 3.
        listOf("speed", "rpm", "oil", "temp").forEach { server.putDeviceParam("v1", "g", it, it, "1", "") }
        // A second vehicle with no extra data, so the index reads 1/2 and the next arrow has
        // somewhere to go.
        server.putDevice("v2", "VC2", "Scooter", "vehicle", "VEHICLE")
        // The only product, so the model dialog lists exactly one model.
        server.putProduct("moto-x", "vehicle")
    }

    @After
    fun tearDown() {
        // Destroying the hosts runs the fragment's teardown before the server goes away.
        destroyHosts()
        server.stop()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    // The Vehicle and Device tabs, the user's
    // vehicles as a banner with the first one's pinned parameters (none pinned: the first 3), the
    // arrows, the unread badge ("99+", hidden at 0) and message entry, the vehicle settings; "+" on
    // the Vehicle tab picks a model and opens add-vehicle with it, on the Device tab the device list
    @Test
    fun tabsVehiclesBadgeAndAdd() {
        val home = ServeHomeFragment.newInstance()
        val activity = host(home)
        val root = home.requireView()
        val tabs = root.findViewById<TabLayout>(R.id.tabLayout)
        // Tab titles are read from each tab's custom view, not from the tab's own text.
        assertEquals(listOf("车辆", "设备"), (0..1).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvTab).text.toString() })
        val params = root.findViewById<RecyclerView>(R.id.rvParam)
        // Waits for both the name and the three parameters, since they arrive in separate loads.
        idleUntil { text(root, R.id.tvVehicleName) == "Bike" && params.adapter?.itemCount == 3 }
        assertEquals("1/2", text(root, R.id.tvVehicleIndex))
        root.findViewById<View>(R.id.iv_next_vehicle).performClick()
        idleUntil { text(root, R.id.tvVehicleName) == "Scooter" }

        // Counts over 99 show as "99+"; 120 here.
        home.setUnReadMessageCount(120)
        assertEquals("99+", text(root, R.id.tvMessageCount))
        // A count of 0 hides the badge entirely.
        home.setUnReadMessageCount(0)
        assertEquals(View.GONE, root.findViewById<View>(R.id.tvMessageCount).visibility)
        root.findViewById<View>(R.id.ivMessage).performClick()
        assertEquals(MessageCenterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        root.findViewById<View>(R.id.ivSetting).performClick()
        // Settings opens the current vehicle, which is v2 after paging, passed as a
        // DeviceDashboard parcel.
        assertEquals("v2", shadowOf(activity).nextStartedActivity.let {
            assertEquals(ServeVehicleDetailActivity::class.java.name, it.component!!.className)
            it.getParcelableExtra<com.norronor.app.api.responses.DeviceDashboard>("dashboard")!!.id
        })

        root.findViewById<View>(R.id.ivAddDevice).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Runs the pending transaction before the lookup; single() fails if the dialog was shown
        // twice.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ServeVehicleModelListDialog>().single()
        idleUntil { dialog.requireView().findViewById<RecyclerView>(R.id.rvVehicleModel).adapter?.itemCount == 1 }
        // Confirming with the one listed model starts CarAddActivity with that product code.
        dialog.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(CarAddActivity::class.java.name, add.component!!.className)
        assertEquals("moto-x", add.getStringExtra("productCode"))
        // On the Device tab the same "+" button opens the device list instead of the model dialog.
        tabs.getTabAt(1)!!.select()
        root.findViewById<View>(R.id.ivAddDevice).performClick()
        assertEquals(DeviceListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // Paged to the second vehicle, a reload (a device added) makes the first one
    // current, and the settings open the first one
    @Test
    fun reloadMakesTheFirstVehicleCurrent() {
        val home = ServeHomeFragment.newInstance()
        val activity = host(home)
        val root = home.requireView()
        idleUntil { text(root, R.id.tvVehicleName) == "Bike" }
        root.findViewById<View>(R.id.iv_next_vehicle).performClick()
        idleUntil { text(root, R.id.tvVehicleName) == "Scooter" }
        // Any device or vehicle LiveData reload resets the banner to the first vehicle, even when
        // another one was current.
        DeviceAddLiveData.value = true
        idleUntil { text(root, R.id.tvVehicleName) == "Bike" }
        root.findViewById<View>(R.id.ivSetting).performClick()
        // Settings now carries v1, so the current vehicle really changed and not just the label.
        assertEquals("v1", shadowOf(activity).nextStartedActivity.getParcelableExtra<com.norronor.app.api.responses.DeviceDashboard>("dashboard")!!.id)
    }

    // The service's Wi-Fi link events reach the vehicle's device list
    // (the DVR opens only while it is the linked device, a dashboard opens its detail); the
    // vehicle's modules open their screens; leaving the tab releases the links and stops the service
    @Test
    fun linkRelayDevicesAndModules() {
        val home = ServeHomeFragment.newInstance()
        val activity = host(home)
        val root = home.requireView()
        val devices = root.findViewById<RecyclerView>(R.id.rv_vehicle_device)
        // Two rows, one for each entry in v1's funcList.
        idleUntil { devices.adapter?.itemCount == 2 }
        tapInList(devices, devices.layoutManager!!.findViewByPosition(0)!!)
        // While d1 is not linked, tapping the DVR only shows the connect-to-Wi-Fi tip.
        assertEquals(activity.getString(R.string.serve_connect_device_wifi_tips), ShadowToast.getTextOfLatestToast())
        // The fragment's listener relays the service's connect event into
        // DeviceWifiConnectedLiveData.
        home.networkConnectListener!!.onConnectSuccess("d1")
        idleUntil { DeviceWifiConnectedLiveData.value == "d1" }
        tapInList(devices, devices.layoutManager!!.findViewByPosition(0)!!)
        // With d1 linked, the same tap opens the DVR screen.
        assertEquals(VehicleDvrActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tapInList(devices, devices.layoutManager!!.findViewByPosition(1)!!)
        // The dashboard row opens its detail screen with deviceId d2, whatever the link state.
        assertEquals("d2", shadowOf(activity).nextStartedActivity.also {
            assertEquals(ServeDeviceDetailActivity::class.java.name, it.component!!.className)
        }.getStringExtra("deviceId"))
        // A disconnect for the linked device resets the LiveData to the empty string.
        home.networkConnectListener!!.onDisConnected("d1")
        idleUntil { DeviceWifiConnectedLiveData.value == "" }

        val modules = root.findViewById<RecyclerView>(R.id.rv_vehicle_module)
        // Modules load separately from the device list, so the first row is awaited.
        idleUntil { modules.layoutManager?.findViewByPosition(0) != null }
        tapInList(modules, modules.layoutManager!!.findViewByPosition(0)!!)
        assertEquals(FaultSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Scrolling brings CastNavi's row into view, since findViewByPosition only returns
        // laid-out rows.
        modules.scrollToPosition(1)
        idleUntil { modules.layoutManager?.findViewByPosition(1) != null }
        tapInList(modules, modules.layoutManager!!.findViewByPosition(1)!!)
        assertEquals(GeneralMapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Destroying the host is the leave-the-tab action; the fragment must stop the service
        // itself.
        destroyHosts()
        assertTrue(shadowOf(comm).isStoppedBySelf)
    }
}
