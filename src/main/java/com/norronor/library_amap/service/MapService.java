/*
 * Holds the map SDK's process-wide settings in static fields behind one shared instance, so static
 * helpers and chained instance calls read and write the same values. init must run first. It
 * stores the Application, installs a request-header interceptor, starts the resource and storage
 * helpers, names the SDK log file, builds the device link settings, accepts the map privacy terms
 * and sets the navigation key. Before init, resetNetworkHeader installs nothing and setLogEnable
 * only switches printing. register and registerLicense store the IDs that the getters later
 * return. The style and render-type setters return the instance so calls can be chained.
 */
package com.norronor.library_amap.service;

import android.app.Application;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.MapStyle;
import com.tencent.mmkv.MMKV;
import com.norronor.app.base.util.ResUtils;
import com.norronor.bean.BleUUIDConfig;
import com.norronor.bean.WifiSocketConfig;
import com.norronor.common.DeviceConfig;
import com.norronor.library_amap.common.OpenSdkConstants;
import com.norronor.library_amap.model.enums.MapNaviTypeEnum;
import com.norronor.library_amap.utils.DigestUtils;
import com.norronor.library_amap.utils.FileUtils;
import com.norronor.util.YMLogUtils;
import com.norronor.util.YMSharedPreferenceManager;

import android.text.TextUtils;

import lib.permission.request.PermissionManager;

import kotlin.jvm.internal.Intrinsics;

import library.common.App;
import library.common.framework.logic.net.BasicParamsInterceptor;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Interceptor;

public final class MapService {
    private MapService() {
    }

    /**
     * The only instance, because the constructor is private; setters return it so settings can be
     * chained after init.
     */
    public static final MapService INSTANCE = new MapService();
    public static Application context;
    public static String deviceId;
    public static String gdDeviceId;
    public static String gdLicenseId;
    /**
     * Defaults that stay in effect until setMapNaviTypeEnum or setMapStyle replaces them.
     */
    public static MapNaviTypeEnum mapNaviTypeEnum = MapNaviTypeEnum.CastNavi;
    public static MapStyle mapStyle = MapStyle.AUTO;
    public static String terminalName;

    /**
     * Fixed link settings: a Wi-Fi socket endpoint on port 8200 (the system properties device.host
     * and device.port point it elsewhere, e.g. at the device stand-in), three Bluetooth name prefixes and
     * four BLE UUIDs. FEE0, FEE1 and FEE2 are 16-bit UUIDs written out on the Bluetooth base UUID.
     * 00002902 is the standard Client Characteristic Configuration descriptor.
     */
    private final void initDeviceConfig() {
        new DeviceConfig.DeviceConfigBuilder()
                .setWifiSocketConfig(
                        new WifiSocketConfig(System.getProperty("device.host", "192.168.4.1"), Integer.getInteger("device.port", 8200))
                )
                .setBleStartNames(new String[]{
                        "SmartBT-",
                        "SmartVA-",
                        "BlueZ"
                })
                .setBleUUIDConfig(
                        new BleUUIDConfig(
                                "0000FEE0-0000-1000-8000-00805f9b34fb",
                                "0000FEE1-0000-1000-8000-00805f9b34fb",
                                "0000FEE2-0000-1000-8000-00805f9b34fb",
                                "00002902-0000-1000-8000-00805f9b34fb"
                        )
                )
                .build();
    }

    /**
     * 获取Context
     */
    public final Application getContext() {
        return context;
    }

    /**
     * These getters return null until register or registerLicense has stored the IDs; getContext
     * returns null until init.
     */
    public final String getDeviceId() {
        return deviceId;
    }

    public final String getGdDeviceId() {
        return gdDeviceId;
    }

    public final String getGdLicenseId() {
        return gdLicenseId;
    }

    public final MapNaviTypeEnum getMapNaviTypeEnum() {
        return mapNaviTypeEnum;
    }

    public final MapStyle getMapStyle() {
        return mapStyle;
    }

    public final String getTerminalName() {
        return terminalName;
    }

    /**
     * 设置日志使能
     */
    public static MapService setLogEnable(boolean isPrint) {
        // The print flag is set first and always; the log file is created only when printing is on
        // and init has already stored the context, so a call before init changes just the flag.
        YMLogUtils.isPrint = isPrint;
        Application context;
        if (isPrint && (context = MapService.context) != null) {
            File file = FileUtils.createExternalFile(context, 3, "ym_sdk");
            String absolutePath = file.getAbsolutePath();

            YMLogUtils.createNewFile(absolutePath, "ym_sdk.log");
            YMLogUtils.writeLog("MapService", "sdk init start");

        }
        return INSTANCE;
    }

    /**
     * 初始化方法
     */
    public final MapService init(Application context, String gdApiKey) {
        // Both arguments are checked before any static state changes, so a null leaves the service
        // untouched; context must be stored before resetNetworkHeader, which skips its work while
        // context is null.
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(gdApiKey, "gdApiKey");

        // 上下文
        MapService.context = context;

        // 设置网络请求Header
        resetNetworkHeader();

        // 资源工具类初始化
        ResUtils.init(context);

        // 组件初始化
        MMKV.initialize(context);

        // SharedPreferenceManager初始化
        YMSharedPreferenceManager.Companion.init(context);

        // The SDK log's file is named from here on, whether or not setLogEnable has created it yet.
        YMLogUtils.logFile = new File(FileUtils.createExternalFile(context, 3, "ym_sdk"), "ym_sdk.log");

        // Runs after the storage helpers above are initialised, and before the map privacy calls
        // and the API key.
        initDeviceConfig();

        /* 高德地图隐私合规 */
        MapsInitializer.updatePrivacyShow(context, true, true);
        // Both privacy calls pass true and run before AMapNavi.setApiKey, so the notice is
        // recorded as shown and accepted without any prompt from this code.
        MapsInitializer.updatePrivacyAgree(context, true);
        PermissionManager.getInstance().init(context);
        // 设置Key
        AMapNavi.setApiKey(context, gdApiKey);

        // Returns the singleton so setMapStyle or setMapNaviTypeEnum can follow in one chain.
        return this;
    }

    /**
     * 注册授权Id
     *
     * @param deviceId     设备Id
     * @param terminalName 终端名称
     */
    public final void register(String deviceId, String terminalName) {
        // Nulls are rejected before either field is written, so a failed call leaves the earlier
        // IDs in place.
        Objects.requireNonNull(deviceId, "deviceId");
        Objects.requireNonNull(terminalName, "terminalName");
        MapService.deviceId = deviceId;
        MapService.terminalName = terminalName;
    }

    /**
     * 注册授权Id
     *
     * @param gdLicenseId 高德授权Id
     * @param gdDeviceId  高德设备Id
     */
    public final void registerLicense(String gdLicenseId, String gdDeviceId) {
        Intrinsics.checkNotNullParameter(gdLicenseId, "gdLicenseId");
        Intrinsics.checkNotNullParameter(gdDeviceId, "gdDeviceId");
        MapService.gdLicenseId = gdLicenseId;
        MapService.gdDeviceId = gdDeviceId;

        // Overwrites deviceId and terminalName with gdDeviceId, replacing whatever an earlier
        // register call stored.
        register(gdDeviceId, gdDeviceId);
    }

    /**
     * 重新设置Header
     */
    public static void resetNetworkHeader() {
        // The static context is read into a local once; before init it is null and no interceptor
        // is installed. Each later call hands App.init a new single-interceptor list.
        Application application = context;
        if (application != null) {
            /* Header设置初始化 */
            App.init(application, Arrays.asList(new Interceptor[]{new BasicParamsInterceptor() {

                @Override
                public Map<String, String> getHeaders() {

                    // Headers are rebuilt on every getHeaders call, so the timestamp and the
                    // stored tokens are read fresh each time.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    /* 获取签名参数 */
                    HashMap<String, String> headerParams = new LinkedHashMap<>();
                    headerParams.put("API-TIMESTAMP", timestamp);
                    headerParams.put("API-DEVICE", "Android");

                    /* 判断ApiToken是否为空 */
                    String appToken = YMSharedPreferenceManager.Companion.getInstance().getString(OpenSdkConstants.INSTANCE.getKEY_APP_TOKEN(), "");
                    // An empty or missing stored token leaves its header out rather than sending
                    // an empty value.
                    if (!TextUtils.isEmpty(appToken)) {
                        // 设置手机应用Token
                        headerParams.put("Authorization", appToken);
                    }

                    /* 判断SdkApiToken是否为空 */
                    String sdkAppToken = YMSharedPreferenceManager.Companion.getInstance().getString(OpenSdkConstants.INSTANCE.getKEY_OPEN_SDK_TOKEN(), "");
                    if (!TextUtils.isEmpty(sdkAppToken)) {
                        // 设置SDK应用Token
                        headerParams.put("SdkAuthorization", sdkAppToken);
                    }

                    /* 判断客户端语言是否为空 */
                    String language = YMSharedPreferenceManager.Companion.getInstance().getString(OpenSdkConstants.INSTANCE.getKEY_ACCEPT_LANGUAGE(), "");
                    if (!TextUtils.isEmpty(language)) {
                        headerParams.put("Accept-Language", language);
                    }

                    /* 签名算法 */
                    String salt = "API_SIGN_SALT_PLACEHOLDER";
                    String device = "Android";
                    // The signature covers only timestamp, device name and salt, not the tokens;
                    // with a timestamp of 123 the hashed text is "123Android" followed by the
                    // salt.
                    String signString = timestamp + device + salt;
                    String sign = DigestUtils.md5(signString);
                    // API-SIGN and API-TIMESTAMP come from the same timestamp value, so they
                    // always agree within one header set.
                    headerParams.put("API-SIGN", sign);
                    return headerParams;
                }
            }}), null);
        }
    }

    /**
     * 设置地图样式
     */
    public final MapService setMapStyle(MapStyle mapStyle) {
        // The style is kept in a static field, so it applies to any later reader of getMapStyle,
        // not just to this chain.
        Objects.requireNonNull(mapStyle, "mapStyle");
        MapService.mapStyle = mapStyle;
        return this;
    }

    /**
     * 设置导航渲染类型
     */
    public final MapService setMapNaviTypeEnum(MapNaviTypeEnum typeEnum) {
        // A null render type is rejected and the previous value, CastNavi by default, stays in
        // place.
        Objects.requireNonNull(typeEnum, "typeEnum");
        MapService.mapNaviTypeEnum = typeEnum;
        return this;
    }
}
