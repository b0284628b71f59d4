/*
 * Runs the common API calls through AppModel.launch. Each call hands launch its own
 * MutableLiveData and a suspending request, and screens observe the read-only LiveData. A new call
 * of the same kind replaces that LiveData's previous value.
 */
package com.norronor.app.base.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.api.CommonApi
import com.norronor.app.base.api.responses.Banner
import com.norronor.app.base.api.responses.BannerLocationEnum
import com.norronor.app.base.api.responses.Property
import com.norronor.app.base.framework.InfoResult

class CommonModel : AppModel() {

  /**
   * The Retrofit service is built by AppModel's create on first use.
   */
  private val commonApi: CommonApi by lazy { create(CommonApi::class.java) }

  /**
   * Typed with a wildcard, so observers must cast the data themselves.
   */
  private val _versionLiveData = MutableLiveData<InfoResult<*>>()

  /**
   * data ===> Version
   */
  val versionLiveData: LiveData<InfoResult<*>> = _versionLiveData

  /**
   * 版本检测
   */
  fun versionCheck() {
    launch(_versionLiveData) {
      commonApi.versionCheck()
    }
  }

  /**
   * Only the read-only form is public, so only this model writes the results.
   */
  private val _bannerListLiveData = MutableLiveData<InfoResult<List<Banner>>>()
  val bannerListLiveData: LiveData<InfoResult<List<Banner>>> = _bannerListLiveData

  /**
   * Banner列表
   */
  fun bannerList(location: BannerLocationEnum) {
    launch(_bannerListLiveData) {
      commonApi.bannerList(location)
    }
  }

  private val _propertyLiveData = MutableLiveData<InfoResult<Property>>()
  val propertyLiveData: LiveData<InfoResult<Property>> = _propertyLiveData

  /**
   * 配置项
   */
  fun getProperty(key: String) {
    launch(_propertyLiveData) {
      commonApi.getProperty(key)
    }
  }
}
