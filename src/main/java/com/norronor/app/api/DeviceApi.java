/*
 * Declares the Retrofit calls for device dashboards and their parameter lists, parameter pinning,
 * analysis by type, the smart-product type catalogue, and adding or deleting a single device. Each
 * method is the Java shape of a Kotlin suspend function. The Continuation comes last and is
 * resumed with an InfoResult around the payload, while the Object return belongs to the coroutine
 * machinery. Path placeholders are filled from the @Path parameter of the same name, and @Query
 * parameters become query-string pairs.
 */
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

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DeviceApi {

    /**
     * 设备智控仪表盘
     *
     * @param deviceCode 车机码
     */
    @GET("api/device/{deviceCode}/dashboard-heart-data")
    Object dashboardHeartData(
            @Path("deviceCode") String deviceCode,
            Continuation<? super InfoResult<DeviceDashboard>> continuation
    );

    /**
     * 首页动力化
     *
     * @param category HOME：首页，CONTROL：设备智控，MY：我的
     */
    @GET("api/device/dashboard-list")
    Object dashboardList(
            @Query("category") String category,
            Continuation<? super InfoResult<List<DeviceDashboard>>> continuation
    );

    /**
     * 动力化仪表盘
     *
     * @param deviceId 设备id
     */
    @GET("api/device/{deviceId}/dashboard")
    Object deviceDashboard(
            @Path("deviceId") String deviceId,
            Continuation<? super InfoResult<DeviceDashboard>> continuation
    );

    /**
     * 根据功能设备仪表盘
     *
     * @param deviceFuncId 功能设备id
     */
    @GET("api/device/{deviceFuncId}/dashboard-func")
    Object deviceFuncDashboard(
            @Path("deviceFuncId") String deviceFuncId,
            Continuation<? super InfoResult<DeviceDashboard>> continuation
    );

    /**
     * 仪表盘参数
     *
     * @param deviceId       设备id
     * @param dataGroupCode  指定参数组
     */
    @GET("api/device/{deviceId}/data-list")
    Object deviceDataList(
            @Path("deviceId") String deviceId,
            @Query("dataGroupCode") String dataGroupCode,
            Continuation<? super InfoResult<List<DeviceParamInfo>>> continuation
    );

    /**
     * 动力化参数置顶修改
     */
    @POST("api/device/data-top-set")
    Object deviceDataTopSet(
            @Body DeviceTopParamRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 设备信息分析
     */
    @POST("api/device/analysis/{type}")
    Object deviceAnalysisByType(
            @Path("type") String type,
            @Body DeviceAnalysisParamInfo request,
            Continuation<? super InfoResult<DeviceAnalysisConfig>> continuation
    );

    /**
     * 获取智能产品类型树列表
     */
    @GET("api/device/smart-product/tree-list")
    Object smartProductTreeList(
            Continuation<? super InfoResult<List<SmartProductTypeTree>>> continuation
    );

    /**
     * 根据上级类型编码获取列表
     */
    @GET("api/device/smart-product/list")
    Object smartProductVehicleList(
            @Query("typeCode") String code,
            Continuation<? super InfoResult<List<SmartProductTypeTree>>> continuation
    );


    /**
     * 设备智控新增单个设备
     */
    @POST("api/device/singleDevice/add")
    Object deviceAdd(
            @Body DeviceAddRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 删除设备
     */
    @DELETE("api/device/delete/{deviceId}")
    Object deviceDelete(
            @Path("deviceId") String deviceId,
            Continuation<? super InfoResult<?>> continuation
    );
}
