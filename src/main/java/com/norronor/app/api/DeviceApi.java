package com.norronor.app.api;

import com.norronor.app.api.requests.DeviceAddRequest;
import com.norronor.app.api.responses.DeviceAnalysisConfig;
import com.norronor.app.api.responses.DeviceAnalysisParamInfo;
import com.norronor.app.api.responses.DeviceDashboard;
import com.norronor.app.api.responses.DeviceParamInfo;
import com.norronor.app.api.responses.DeviceTopParamRequest;
import com.norronor.app.api.responses.SmartProductTypeTree;
import com.norronor.app.base.framework.InfoResult;

import java.util.List;

import l.o.Continuation;

import v.i0.Body;
import v.i0.HttpDelete;
import v.i0.HttpGet;
import v.i0.HttpPost;
import v.i0.PathParam;
import v.i0.QueryParam;

/**
 * Device dashboard and management endpoints. Devices are addressed by three keys: deviceCode,
 * deviceId and deviceFuncId. Each one fills the path of its own endpoints, so they are not
 * interchangeable. dashboardHeartData, deviceDashboard and deviceFuncDashboard all return a
 * DeviceDashboard but take different keys. deviceAnalysisByType sends type inside the path, not as
 * a query value. smartProductVehicleList binds the Java parameter code to the query name typeCode;
 * the annotation string is what the request uses. deviceDelete puts the id after "delete/", unlike
 * the other device paths.
 */
public interface DeviceApi {

    /**
     * 设备智控仪表盘
     *
     * @param deviceCode 车机码
     */
    @HttpGet("api/device/{deviceCode}/dashboard-heart-data")
    Object dashboardHeartData(
            @PathParam("deviceCode") String deviceCode,
            Continuation<? super InfoResult<DeviceDashboard>> continuation
    );

    /**
     * 首页动力化
     *
     * @param category HOME：首页，CONTROL：设备智控，MY：我的
     */
    @HttpGet("api/device/dashboard-list")
    Object dashboardList(
            @QueryParam("category") String category,
            Continuation<? super InfoResult<List<DeviceDashboard>>> continuation
    );

    /**
     * 动力化仪表盘
     *
     * @param deviceId 设备id
     */
    @HttpGet("api/device/{deviceId}/dashboard")
    Object deviceDashboard(
            @PathParam("deviceId") String deviceId,
            Continuation<? super InfoResult<DeviceDashboard>> continuation
    );

    /**
     * 根据功能设备仪表盘
     *
     * @param deviceFuncId 功能设备id
     */
    @HttpGet("api/device/{deviceFuncId}/dashboard-func")
    Object deviceFuncDashboard(
            @PathParam("deviceFuncId") String deviceFuncId,
            Continuation<? super InfoResult<DeviceDashboard>> continuation
    );

    /**
     * 仪表盘参数
     *
     * @param deviceId       设备id
     * @param dataGroupCode  指定参数组
     */
    @HttpGet("api/device/{deviceId}/data-list")
    Object deviceDataList(
            @PathParam("deviceId") String deviceId,
            @QueryParam("dataGroupCode") String dataGroupCode,
            Continuation<? super InfoResult<List<DeviceParamInfo>>> continuation
    );

    /**
     * 动力化参数置顶修改
     */
    @HttpPost("api/device/data-top-set")
    Object deviceDataTopSet(
            @Body DeviceTopParamRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 设备信息分析
     */
    @HttpPost("api/device/analysis/{type}")
    Object deviceAnalysisByType(
            @PathParam("type") String type,
            @Body DeviceAnalysisParamInfo request,
            Continuation<? super InfoResult<DeviceAnalysisConfig>> continuation
    );

    /**
     * 获取智能产品类型树列表
     */
    @HttpGet("api/device/smart-product/tree-list")
    Object smartProductTreeList(
            Continuation<? super InfoResult<List<SmartProductTypeTree>>> continuation
    );

    /**
     * 根据上级类型编码获取列表
     */
    @HttpGet("api/device/smart-product/list")
    Object smartProductVehicleList(
            @QueryParam("typeCode") String code,
            Continuation<? super InfoResult<List<SmartProductTypeTree>>> continuation
    );


    /**
     * 设备智控新增单个设备
     */
    @HttpPost("api/device/singleDevice/add")
    Object deviceAdd(
            @Body DeviceAddRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 删除设备
     */
    @HttpDelete("api/device/delete/{deviceId}")
    Object deviceDelete(
            @PathParam("deviceId") String deviceId,
            Continuation<? super InfoResult<?>> continuation
    );
}
