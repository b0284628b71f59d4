/*
 * Wraps vehicle requests on VehicleApi. Each public method passes the inherited launch two things:
 * one VehicleApi call, and the private MutableLiveData kept for that request. Screens observe the
 * matching read-only LiveData. The methods return Unit, so callers read outcomes only from the
 * streams they observe.
 */
package com.norronor.app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.api.VehicleApi
import com.norronor.app.api.responses.EquipmentResponse
import com.norronor.app.api.responses.TireMonitorInfo
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult

class VehicleModel : AppModel() {

    /**
     * Built by the inherited create on first access, so no API instance exists until a request
     * block first uses it.
     */
    private val vehicleApi by lazy { create(VehicleApi::class.java) }

    //车辆自检开启
    private val _vehicleSelfLiveData = MutableLiveData<InfoResult<EquipmentResponse>>()
    val vehicleSelfLiveData: LiveData<InfoResult<EquipmentResponse>> = _vehicleSelfLiveData

    //车辆初始化、车辆检查项、车辆数据都用这个livedata
    private val _listLiveData = MutableLiveData<InfoResult<EquipmentResponse>>()
    /**
     * vehicleChecking, vehicleData and vehicleInit all feed this one stream, so a value on it does
     * not say which of the three requests produced it.
     */
    val listLiveData: LiveData<InfoResult<EquipmentResponse>> = _listLiveData

    //查询当前行驶状况
    private val _driveSituationLiveData = MutableLiveData<InfoResult<EquipmentResponse>>()
    val driveSituationLiveData: LiveData<InfoResult<EquipmentResponse>> = _driveSituationLiveData

    //下发车辆指令
    private val _vehicleCommandLiveData = MutableLiveData<InfoResult<String>>()
    /**
     * Carries a plain String result, unlike the equipment streams above, and is kept apart from
     * the result-query stream below.
     */
    val vehicleCommandLiveData: LiveData<InfoResult<String>> = _vehicleCommandLiveData

    //查询指令结果
    private val _vehicleCommandResultLiveData = MutableLiveData<InfoResult<String>>()
    val vehicleCommandResultLiveData: LiveData<InfoResult<String>> = _vehicleCommandResultLiveData

    //胎压监测
    private val _tireMonitorLiveData = MutableLiveData<InfoResult<TireMonitorInfo>>()
    val tireMonitorLiveData: LiveData<InfoResult<TireMonitorInfo>> = _tireMonitorLiveData

    /**
     * 行驶状况
     */
    fun driveSituation(equipmentCode: String) {
        launch(_driveSituationLiveData) {
            vehicleApi.driveSituation(equipmentCode)
        }
    }

    /**
     * 查询指令结果
     */
    fun queryVehicleCommandResult(recordId: String) {
        // Takes a record id rather than an equipment code; this is the only request keyed that
        // way.
        launch(_vehicleCommandResultLiveData) {
            vehicleApi.queryRecordState(recordId)
        }
    }

    /**
     * 下发车辆指令
     */
    fun sendVehicleCommand(equipmentCode: String, command: String) {
        launch(_vehicleCommandLiveData) {
            vehicleApi.sendVehicleCommand(equipmentCode, command)
        }
    }

    /**
     * 胎压监测
     */
    fun tireMonitor(equipmentCode: String) {
        launch(_tireMonitorLiveData) {
            vehicleApi.tireMonitor(equipmentCode)
        }
    }

    /**
     * 车辆检查项
     */
    fun vehicleChecking(deviceCode: String) {
        launch(_listLiveData) {
            vehicleApi.vehicleChecking(deviceCode)
        }
    }

    /**
     * 车辆检查开启
     */
    fun vehicleCheckingStart(deviceCode: String) {
        // Starts the self-check on its own stream, so its outcome never mixes with the checking
        // items delivered through listLiveData.
        launch(_vehicleSelfLiveData) {
            vehicleApi.vehicleCheckingStart(deviceCode)
        }
    }

    /**
     * 车辆数据
     */
    fun vehicleData(equipmentCode: String) {
        launch(_listLiveData) {
            vehicleApi.vehicleData(equipmentCode)
        }
    }

    /**
     * 车辆初始化
     */
    fun vehicleInit(equipmentCode: String) {
        launch(_listLiveData) {
            vehicleApi.vehicleInit(equipmentCode)
        }
    }

}
