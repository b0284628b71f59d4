package com.norronor.app.api;

import com.norronor.app.api.responses.EquipmentResponse;
import com.norronor.app.api.responses.TireMonitorInfo;
import com.norronor.app.base.framework.InfoResult;

import l.o.Continuation;

import v.i0.HttpGet;
import v.i0.HttpPost;
import v.i0.PathParam;

/**
 * Vehicle command and data endpoints. Most paths name their variable equipmentCode; the
 * self-checking paths name it deviceCode. vehicleInit binds the Java parameter deviceCode to
 * {equipmentCode}, and the annotation string is what fills the path. The self-checking path is
 * shared: GET reads the check status and POST starts a check. sendVehicleCommand and
 * queryRecordState both return a plain String.
 */
public interface VehicleApi {

    /**
     * 向设备发送指令
     *
     * @param equipmentCode 车机码
     * @param command       指令
     */
    @HttpPost("api/command/{equipmentCode}/{command}")
    Object sendVehicleCommand(
            @PathParam("equipmentCode") String equipmentCode,
            @PathParam("command") String command,
            Continuation<? super InfoResult<String>> continuation
    );

    /**
     * 获取设备行驶情况数据
     */
    @HttpGet("api/data/vehicle/{equipmentCode}/drive-situation")
    Object driveSituation(
            @PathParam("equipmentCode") String equipmentCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 轮胎检测数据
     */
    @HttpGet("api/data/tp/{equipmentCode}")
    Object tireMonitor(
            @PathParam("equipmentCode") String equipmentCode,
            Continuation<? super InfoResult<TireMonitorInfo>> continuation
    );

    /**
     * 设备状态监控
     */
    @HttpGet("api/vehicle/{deviceCode}/self-checking")
    Object vehicleChecking(
            @PathParam("deviceCode") String deviceCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 开始设备自检
     */
    @HttpPost("api/vehicle/{deviceCode}/self-checking")
    Object vehicleCheckingStart(
            @PathParam("deviceCode") String deviceCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 设备初始化
     */
    @HttpPost("api/data/vehicle/{equipmentCode}/init")
    Object vehicleInit(
            @PathParam("equipmentCode") String deviceCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 获取设备运行中的数据
     */
    @HttpGet("api/data/vehicle/{equipmentCode}")
    Object vehicleData(
            @PathParam("equipmentCode") String equipmentCode,
            Continuation<? super InfoResult<EquipmentResponse>> continuation
    );

    /**
     * 查询记录状态
     */
    @HttpGet("api/command/record/{recordId}/state")
    Object queryRecordState(
            @PathParam("recordId") String recordId,
            Continuation<? super InfoResult<String>> continuation
    );
}
