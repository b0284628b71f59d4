/*
 * Wraps device-related API calls in observable results for the UI. Each request pairs a private
 * MutableLiveData, exposed read-only, with a launch call that receives that holder and a block
 * returning the API's InfoResult. Add, delete and top-parameter updates also post to shared
 * observable holders when the call succeeds, so listeners outside this model hear about the
 * change. The API proxy is built on first use.
 */
package com.norronor.app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.api.DeviceApi
import com.norronor.app.api.requests.DeviceAddRequest
import com.norronor.app.api.responses.DeviceAnalysisConfig
import com.norronor.app.api.responses.DeviceAnalysisParamInfo
import com.norronor.app.api.responses.DeviceDashboard
import com.norronor.app.api.responses.DeviceParamInfo
import com.norronor.app.api.responses.DeviceTopParamRequest
import com.norronor.app.api.responses.SmartProductTypeTree
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.model.enums.DashBoardTypeEnum
import com.norronor.app.model.observable.DeviceAddLiveData
import com.norronor.app.model.observable.DeviceDeleteLiveData
import com.norronor.app.model.observable.DeviceParamLiveData

class DeviceModel : AppModel() {

    /**
     * Created through AppModel's create only on the first request, so constructing the model does
     * no API setup.
     */
    private val deviceApi: DeviceApi by lazy { create(DeviceApi::class.java) }

    private val _deviceListLiveData = MutableLiveData<InfoResult<List<SmartProductTypeTree>>>()
    val deviceListLiveData: LiveData<InfoResult<List<SmartProductTypeTree>>> = _deviceListLiveData

    fun smartProductTreeList() {
        launch(_deviceListLiveData) {
            deviceApi.smartProductTreeList()
        }
    }

    private val _vehicleListLiveData = MutableLiveData<InfoResult<List<SmartProductTypeTree>>>()
    val vehicleListLiveData: LiveData<InfoResult<List<SmartProductTypeTree>>> = _vehicleListLiveData

    /**
     * A null typeCode is passed to the API unchanged.
     */
    fun smartProductVehicleList(typeCode: String?) {
        launch(_vehicleListLiveData) {
            deviceApi.smartProductVehicleList(typeCode)
        }
    }

    private val _deviceAddLiveData = MutableLiveData<InfoResult<*>>()
    val deviceAddLiveData: LiveData<InfoResult<*>> = _deviceAddLiveData

    fun deviceAdd(productCode: String, deviceCode: String) {
        launch(_deviceAddLiveData) {
            (deviceApi.deviceAdd(DeviceAddRequest(productCode, deviceCode))).also {
                // also returns the same result, so launch still receives it. Only a successful
                // result posts true to the shared DeviceAddLiveData, which is a holder separate
                // from this model.
                if (it.isSuccess()) {
                    DeviceAddLiveData.postValue(true)
                }
            }
        }
    }

    private val _dashboardListLiveData = MutableLiveData<InfoResult<List<DeviceDashboard>>>()
    val dashboardListLiveData: LiveData<InfoResult<List<DeviceDashboard>>> = _dashboardListLiveData
    /**
     * A null category sends a null type to the API rather than being rejected here.
     */
    fun dashboardList(category: DashBoardTypeEnum?) {
        launch(_dashboardListLiveData) {
            deviceApi.dashboardList(category?.type)
        }
    }

    /**
     * Both deviceDashboard overloads feed this one holder, so observers cannot tell which overload
     * produced the latest value.
     */
    private val _dashboardLiveData = MutableLiveData<InfoResult<DeviceDashboard>>()
    val dashboardLiveData: LiveData<InfoResult<DeviceDashboard>> = _dashboardLiveData
    fun deviceDashboard(deviceId: String) {
        launch(_dashboardLiveData) {
            deviceApi.deviceDashboard(deviceId)
        }
    }
    /**
     * Picks the endpoint by comparing the two ids rather than by their content.
     */
    fun deviceDashboard(vehicleId: String, deviceId: String) {
        launch(_dashboardLiveData) {
            // For example, vehicleId "A" with deviceId "A" goes to deviceDashboard("A"), while
            // vehicleId "A" with deviceId "B" goes to deviceFuncDashboard("B"). The vehicleId is
            // never sent to the API.
            if (vehicleId == deviceId) {
                deviceApi.deviceDashboard(deviceId)
            } else {
                deviceApi.deviceFuncDashboard(deviceId)
            }
        }
    }

    private val _dashBoardHeartLiveData = MutableLiveData<InfoResult<DeviceDashboard>>()
    val dashBoardHeartLiveData: LiveData<InfoResult<DeviceDashboard>> = _dashBoardHeartLiveData
    fun dashboardHeartData(deviceCode: String) {
        launch(_dashBoardHeartLiveData) {
            deviceApi.dashboardHeartData(deviceCode)
        }
    }

    private val _deviceDeleteLiveData = MutableLiveData<InfoResult<*>>()
    val deviceDeleteLiveData: LiveData<InfoResult<*>> = _deviceDeleteLiveData
    fun deviceDelete(deviceId: String) {
        launch(_deviceDeleteLiveData) {
            (deviceApi.deviceDelete(deviceId)).also {
                // Posts the deleted deviceId itself, not a flag, so listeners can tell which
                // device was removed. A failed delete posts nothing to the shared holder.
                if (it.isSuccess()) {
                    DeviceDeleteLiveData.postValue(deviceId)
                }
            }
        }
    }

    private val _deviceParamListLiveData = MutableLiveData<InfoResult<List<DeviceParamInfo>>>()
    val deviceParamListLiveData: LiveData<InfoResult<List<DeviceParamInfo>>> = _deviceParamListLiveData
    /**
     * Without a dataGroupCode, null is passed and the API decides what data to return.
     */
    fun deviceParamList(deviceId: String, dataGroupCode: String? = null) {
        launch(_deviceParamListLiveData) {
            deviceApi.deviceDataList(deviceId, dataGroupCode)
        }
    }

    private val _deviceParamTopUpdateLiveData = MutableLiveData<InfoResult<*>>()
    val deviceParamTopUpdateLiveData: LiveData<InfoResult<*>> = _deviceParamTopUpdateLiveData
    fun deviceTopParamUpdate(body: DeviceTopParamRequest) {
        launch(_deviceParamTopUpdateLiveData) {
            (deviceApi.deviceDataTopSet(body)).also {
                // A successful update posts true to the shared DeviceParamLiveData. The full
                // result, success or not, still goes to this model's holder through launch.
                if (it.isSuccess()) {
                    DeviceParamLiveData.postValue(true)
                }
            }
        }
    }


    private val _deviceAnalysisLiveData = MutableLiveData<InfoResult<DeviceAnalysisConfig>>()
    val deviceAnalysisLiveData: LiveData<InfoResult<DeviceAnalysisConfig>> = _deviceAnalysisLiveData
    fun deviceAnalysisByType(type: String, url: String) {
        launch(_deviceAnalysisLiveData) {
            // The url is not sent on its own but wrapped in a DeviceAnalysisParamInfo and passed
            // alongside the type.
            deviceApi.deviceAnalysisByType(type, DeviceAnalysisParamInfo(url))
        }
    }
}
