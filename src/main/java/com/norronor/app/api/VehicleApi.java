/*
 * Declares the Retrofit calls for a vehicle unit: sending a named command, reading its driving,
 * tyre, running and self-check data, starting a self-check or initialisation, and querying a
 * command record's state. Each is a Kotlin suspend function whose trailing Continuation receives
 * an InfoResult.
 */
package com.norronor.app.api;

import com.norronor.app.api.responses.EquipmentResponse;
import com.norronor.app.api.responses.TireMonitorInfo;
import com.norronor.app.base.framework.InfoResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VehicleApi {

    /**
     * 向设备发送指令
     *
     * @param equipmentCode 车机码
     * @param command       指令
     */
    @POST("api/command/{equipmentCode}/{command}")
    Object sendVehicleCommand(
            @Path("equipmentCode") String equipmentCode,
            @Path("command") String command,
            Continuation<? super InfoResult<String>> continuation
    );

    /**
     * 获取设备行驶情况数据
     */
    @GET("api/data/vehicle/{equipmentCode}/drive-situation")
    Object driveSituation(
            @Path("equipmentCode") String equipmentCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 轮胎检测数据
     */
    @GET("api/data/tp/{equipmentCode}")
    Object tireMonitor(
            @Path("equipmentCode") String equipmentCode,
            Continuation<? super InfoResult<TireMonitorInfo>> continuation
    );

    /**
     * 设备状态监控
     */
    @GET("api/vehicle/{deviceCode}/self-checking")
    Object vehicleChecking(
            @Path("deviceCode") String deviceCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 开始设备自检
     */
    @POST("api/vehicle/{deviceCode}/self-checking")
    Object vehicleCheckingStart(
            @Path("deviceCode") String deviceCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 设备初始化
     */
    @POST("api/data/vehicle/{equipmentCode}/init")
    Object vehicleInit(
            @Path("equipmentCode") String deviceCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 获取设备运行中的数据
     */
    @GET("api/data/vehicle/{equipmentCode}")
    Object vehicleData(
            @Path("equipmentCode") String equipmentCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 查询记录状态
     */
    @GET("api/command/record/{recordId}/state")
    Object queryRecordState(
            @Path("recordId") String recordId,
            Continuation<? super InfoResult<String>> continuation
    );
}
