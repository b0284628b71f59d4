package com.norronor.app.base.api;

import com.norronor.app.base.api.responses.Banner;
import com.norronor.app.base.api.responses.BannerLocationEnum;
import com.norronor.app.base.api.responses.Property;
import com.norronor.app.base.api.responses.Version;
import com.norronor.app.base.framework.InfoResult;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Common endpoints: the app's latest version, the banners of a page location (sent by the enum's
 * name) and a configured property (agreement texts) by its key.
 */
public interface CommonApi {

    /**
     * 版本检测
     */
    @GET("api/common/version")
    Object versionCheck(
            Continuation<? super InfoResult<Version>> continuation
    );

    /**
     * Banner列表
     *
     * @param location 展示位置
     */
    @GET("api/common/banner-list")
    Object bannerList(
            @Query("location") BannerLocationEnum location,
            Continuation<? super InfoResult<List<Banner>>> continuation
    );

    /**
     * 配置项
     *
     * @param key 配置键
     */
    @GET("api/common/property")
    Object getProperty(
            @Query("key") String key,
            Continuation<? super InfoResult<Property>> continuation
    );
}
