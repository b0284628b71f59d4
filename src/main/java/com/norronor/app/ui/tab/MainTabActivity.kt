/*
 * Hosts the tabbed main screen and runs its background work: a location fix followed by a live
 * weather lookup, a version check with an in-app update download and install, and an MQTT service
 * binding. onCreate wires everything up. It registers with Aria so the annotated download
 * callbacks fire, creates the location client, and observes shared live data for cart count,
 * unread count, version result and MQTT bind requests. It then asks for location and checks the
 * version. Location results go into Constants and LocationLiveData and then start a weather
 * search. mqttService and isBindMqttService track whether the MQTT service is bound; binding
 * happens only when NotifyBindMqttLiveData posts true.
 */
package com.norronor.app.ui.tab

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.arialyy.annotations.Download
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.facebook.stetho.common.LogUtil
import com.motuofans.app.R
import com.norronor.amap.common.MqttTopics
import com.norronor.app.base.api.responses.Version
import com.norronor.app.base.dialog.ConfirmDialog
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.model.CommonModel
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.util.PermissionSettingUtil
import com.norronor.app.common.Constants
import com.norronor.app.model.MessageModel
import com.norronor.app.model.observable.CartNumberLiveData
import com.norronor.app.model.observable.LocationLiveData
import com.norronor.app.model.observable.MessageNewLiveData
import com.norronor.app.model.observable.MessageTotalUnReadCountLiveData
import com.norronor.app.model.observable.NotifyBindMqttLiveData
import com.norronor.app.ui.tab.update.VersionUpdateDialog
import com.norronor.app.util.FastClickHelper
import com.norronor.app.util.FileUtils
import com.yunmoxx.store.mqtt.MqttService
import support.mqtt.core.topic.MqttSubscriptions
import support.mqtt.core.topic.TopicSubscription
import lib.permission.request.PermissionCallback
import lib.permission.request.PermissionManager
import lib.permission.request.PermissionRequest
import lib.permission.request.rationale.PermissionRationale
import java.io.File
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.widget.ToastHelper
import library.common.util.IntentUtils
import library.common.util.LogUtils

/**
 * 主界面-Tab页
 */
class MainTabActivity : BaseActivity<MainTabDelegate>(), WeatherSearch.OnWeatherSearchListener {

  companion object {

    @JvmStatic
    fun start(context: Context) {
      context.startActivity(Intent(context, MainTabActivity::class.java))
    }

    /**
     * Brings this activity to the front with the given tab; the index travels under the same
     * "tabIndex" key that onNewIntent reads.
     */
    fun clearTop(context: Activity, tabIndex: Int) {
      val bundle = Bundle()
      bundle.putInt("tabIndex", tabIndex)
      IntentUtils.startSingleTopActivity(context, MainTabActivity::class.java, bundle)
    }

    /**
     * Request code handed to the location-settings screen and matched again in onActivityResult.
     */
    @JvmField
    val REQUEST_CODE_LOCATION = 1
  }

  private val commonModel by lazy { ViewModelProviders.of(this, CommonModel::class.java) }
  private val messageModel by lazy { ViewModelProviders.of(this, MessageModel::class.java) }
  var versionUpdateDialog: VersionUpdateDialog? = null

  /**
   * Main-thread handler used to delay and repeat the location prompt until the window is visible.
   */
  private val handler = Handler(Looper.getMainLooper())

  private var mqttService: MqttService? = null//mqtt 服务
  /**
   * Set in onServiceConnected and cleared only by releaseMqttService; it decides whether
   * unbindService is attempted.
   */
  private var isBindMqttService: Boolean = false

  override fun getDelegateClass(): Class<MainTabDelegate> {
    return MainTabDelegate::class.java
  }

  override fun onCreate() {
    super.onCreate()
    // Registration must come before any download starts, or taskRunning and taskComplete are never
    // called.
    Aria.download(this).register()
    initLocationClient()
    observeCartLiveData()
    observeVersionLiveData()
    observeNotifyBindMqttLiveData()
    observeMessageTotalUnReadLiveData()
    // Runs before versionCheck, so the location prompt may appear alongside the update dialog.
    showLocationPermission()
    versionCheck()
  }


  /**
   * 定位权限
   */
  private fun showLocationPermission() {
    // Three outcomes: permission already held starts the request and locate flow directly; a
    // stored "no" ends here without asking; otherwise a prompt is shown first.
    if (!PermissionManager.getInstance().hasPermissions(*viewDelegate.permission)) {

        // The default of true means a first run asks; it turns false only after the user cancels
        // the prompt or denies the system request.
        if (LocalStorage.getBoolean("key_agree_location_permission", true)) {

          handler.postDelayed({

            // Until the decor view is visible, the call posts itself again, retrying every 20 ms
            // until the dialog can be shown.
            if (window.decorView.visibility == View.VISIBLE) {
              ConfirmDialog.show(this)
                .setTitle(getString(R.string.common_tips))
                .setMessage(getString(R.string.permission_title_location_tips))
                .setCancelText(getString(R.string.common_cancel))
                .setConfirmText(getString(R.string.common_confirm))
                .setListener(object : ConfirmDialog.Listener {
                  override fun onOk(dialog: DialogFragment?): Boolean {
                    LocalStorage.putBoolean("key_agree_location_permission", true)
                    checkPermissionAndStartLocation()
                    return false
                  }

                  override fun onCancel(dialog: DialogFragment?): Boolean {
                    LocalStorage.putBoolean("key_agree_location_permission", false)
                    return false
                  }
                })
            }else{
              showLocationPermission()
            }
          }, 20)
          return
        }
        return
    } else {
      checkPermissionAndStartLocation()
      return
    }
  }



  /**
   * Requests both coarse and fine location. On grant it stores consent and either starts locating
   * or, when the device location service is off, offers the settings screen. A denial stores "no",
   * so later launches skip the prompt in showLocationPermission.
   */
  internal fun checkPermissionAndStartLocation() {
    val request = PermissionRequest()
    request.permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION)
    request.rationale = PermissionRationale(getString(R.string.permission_title_location),
      getString(R.string.permission_title_location_desc))
    val callback = object : PermissionCallback() {
        override fun onPermissionsAccess(requestCode: Int) {
          super.onPermissionsAccess(requestCode)
          LocalStorage.putBoolean("key_agree_location_permission", true)
          if (!PermissionSettingUtil.isLocServiceEnable(this@MainTabActivity)) {
            ConfirmDialog.show(this@MainTabActivity)
              .setMessage(getString(R.string.permission_title_location_open))
              .setCancelText(getString(R.string.common_cancel))
              .setConfirmText(getString(R.string.common_setting))
              .setListener(object : ConfirmDialog.Listener {
                override fun onOk(dialog: DialogFragment?): Boolean {
                  // The settings screen returns through onActivityResult with this code, and
                  // locating starts there if the service was switched on.
                  PermissionSettingUtil.openGPS(this@MainTabActivity, REQUEST_CODE_LOCATION)
                  return true
                }

                override fun onCancel(dialog: DialogFragment?): Boolean {
                  return false
                }
              })
          } else {
            startLocation()
          }
        }

        override fun onPermissionsDismiss(requestCode: Int, perms: List<String>) {
          super.onPermissionsDismiss(requestCode, perms)

          LocalStorage.putBoolean("key_agree_location_permission", false)
        }
      }
    request.callback = callback
    callback.setEasyPermission(request)
    request.request()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Locating starts only if the user actually enabled the location service while in settings;
    // otherwise nothing happens.
    if (requestCode == REQUEST_CODE_LOCATION) {
      if (PermissionSettingUtil.isLocServiceEnable(this)) {
        startLocation()
      }
    }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // The first back press only shows a toast and consumes the key. The key goes to default
    // handling, which closes the screen, only when FastClickHelper.isFastClick() reports true.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      //双击退出程序
      if (!FastClickHelper.isFastClick()) {
        ToastHelper.showToast(this, getString(R.string.home_back_tips))
        return true
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  override fun onWeatherForecastSearched(localWeatherForecastResult: LocalWeatherForecastResult?, rCode: Int) {
  }

  override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult?, rCode: Int) {
    // Only rCode 1000 is accepted; any other code leaves the stored weather and temperature
    // unchanged.
    if (rCode == 1000) {
      weatherLiveResult?.liveResult?.apply {
        Constants.curCityWeather = weather
        Constants.curCityTemperature = temperature
      }
    }
  }

  private var locationClient: AMapLocationClient? = null


  /**
   * MQTT 服务连接
   */
  private val mqttServiceConnection = object : ServiceConnection {
    // Binds first and then also starts the service with a "clientId" extra taken from "key_phone",
    // or an empty string when none is stored.
    override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
      isBindMqttService = true
      mqttService = (binder as MqttService.LocalBinder).service
      val clientId = LocalStorage.getString("key_phone") ?: ""

      val serviceIntent = Intent(this@MainTabActivity, MqttService::class.java)
      serviceIntent.putExtra("clientId", clientId)
      startService(serviceIntent)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      // isBindMqttService stays true here, so a later releaseMqttService still tries to unbind.
      mqttService = null// 服务失去连接
    }
  }


  private fun initLocationClient() {
    // Creates the client only once; the lazy listener below is built the first time it is passed
    // in here.
    if (locationClient == null) {
      locationClient = AMapLocationClient(applicationContext)
      locationClient?.setLocationOption(viewDelegate.defaultOption)
      locationClient?.setLocationListener(aMapLocationListener)
    }
  }

  private val aMapLocationListener by lazy {
    // Aims for one usable fix: a result with errorCode 0 and a non-empty address stops locating,
    // stores the location, notifies observers and starts the weather query. A successful result
    // with an empty address keeps the client running for another fix. Failures are only logged.
    AMapLocationListener { aMapLocation ->
      if (aMapLocation != null) {
        if (aMapLocation.errorCode == 0) {
          if (!TextUtils.isEmpty(aMapLocation.address)) {
            stopLocation()
            Constants.updateLocationInfo(aMapLocation)
            LocationLiveData.postValue(true)
            startWeatherQuery()
          }
          LogUtil.i("当前位置信息：$aMapLocation")
        } else {
          LogUtil.e(aMapLocation.errorInfo)
        }
      }
    }
  }

  private var mWeatherSearch: WeatherSearch? = null
  private var mWeatherQuery: WeatherSearchQuery? = null

  /**
   * 开启城市天气查询
   */
  private fun startWeatherQuery() {
    // Without a city there is nothing to query. Each call builds a new live-weather search whose
    // result arrives asynchronously in onWeatherLiveSearched.
    if (!TextUtils.isEmpty(Constants.curLocationCity)) {
      mWeatherQuery = WeatherSearchQuery(Constants.curLocationCity,
        WeatherSearchQuery.WEATHER_TYPE_LIVE)
      mWeatherSearch = WeatherSearch(this)
      mWeatherSearch?.apply {
        setOnWeatherSearchListener(this@MainTabActivity)
        setQuery(mWeatherQuery)
        searchWeatherAsyn()
      }
    }
  }

  /**
   * 定位开始
   */
  private fun startLocation() {
    locationClient?.startLocation()
  }

  /**
   * 定位停止
   */
  private fun stopLocation() {
    locationClient?.stopLocation()
  }


  private fun observeCartLiveData() {
    // Passes every posted cart count straight to the delegate's badge.
    CartNumberLiveData.observe {
      viewDelegate.setCartNum(it)
    }
  }

  private fun observeMessageTotalUnReadLiveData() {
    MessageTotalUnReadCountLiveData.observe {
      viewDelegate.setMessageCount(it)
    }
  }

  private fun observeNotifyBindMqttLiveData() {
    // true binds the service and registers topics; false stops and unbinds it and drops the topics
    // and listeners.
    NotifyBindMqttLiveData.observe {
      if (it) {
        bindMqttService()
      } else {
        releaseMqttService()
      }
    }
  }

  /**
   * 版本检测回调
   */
  private fun observeVersionLiveData() {
    commonModel.versionLiveData.observe {
      if (it.isSuccess) {
        try {
          // Any exception from parsing or from getPackageInfo falls into the catch below, so a
          // failed check shows no dialog.
          val latestVersionName = (it.data as Version?)?.latestVersion
          if (latestVersionName != null) {
            // Dots are stripped and the rest is read as one integer, e.g. "1.2.3" becomes 123 and
            // "1.10.0" becomes 1100. A non-numeric part throws NumberFormatException, which the
            // catch below absorbs, so no dialog is shown. The installed version name is read the
            // same way, and only a higher latest version asks for the update.
            val latestVersion = Integer.parseInt(latestVersionName.replace(".", ""))
            val installedVersion = Integer.parseInt(packageManager.getPackageInfo(packageName, 0).versionName.replace(".", ""))
            if (installedVersion < latestVersion) {
              // 需要更新
              versionUpdateDialog = VersionUpdateDialog.show(this)
                .setVersionCode((it.data as Version?)?.versionName)
                .isForceUpdate((it.data as Version?)?.isForceUpdate)
              versionUpdateDialog?.setCheckListener(object : VersionUpdateDialog.Listener {
                override fun update() {
                  // Progress starts at 0 here; taskRunning then raises it, and taskComplete sets
                  // it to 100 and installs the file.
                  versionUpdateDialog?.setProgress(0)
                  // The package goes under the app's own files, which need no storage permission.
                  Aria.download(this@MainTabActivity).load((it.data as Version?)?.downloadUrl)
                    .setFilePath(File(filesDir, "update.apk").path).ignoreCheckPermissions().create()
                }
              })
            }
          }
        } catch (e: Exception) { //捕获异常
          e.printStackTrace() //打印异常日志
        }
      }
    }
  }


  /**
   * 版本更新检查
   */
  private fun versionCheck() {
    // The answer arrives through commonModel.versionLiveData, which is handled in
    // observeVersionLiveData.
    commonModel.versionCheck()
  }


  override fun onResume() {
    super.onResume()
    // Refreshes the unread count every time the screen returns to the foreground, not only on
    // creation.
    queryMessageUnRead()
  }

  /**
   * 查询未读
   */
  private fun queryMessageUnRead() {
    messageModel.messageUnRead()
  }

  /**
   * 绑定MQTT服务
   */
  private fun bindMqttService() {
    // Skipped while a service is held. The chat topic is always added; the team topics are added
    // only when a "key_team_id" is stored.
    if (mqttService == null) {
      MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_imChat))
      if (!LocalStorage.getString("key_team_id").isNullOrEmpty()) {
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamUpdateInfo))//车队基本信息
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamUpdateRoute))//车队路线变更
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamBreakUp))//车队解散
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamMemberJoin))//车队成员新增
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamMemberLeave))//车队成员删除
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamMemberPositionChange))
        MqttSubscriptions.add(TopicSubscription(topic = MqttTopics.INSTANCE.topic_teamMemberLocationChange))//车队成员位置变更
      }
      // Each incoming message refreshes the unread count and posts its text to MessageNewLiveData.
      // The lambda's result is the topic.
      MqttSubscriptions.addListener { topic, message ->
        queryMessageUnRead()
        MessageNewLiveData.postValue(message.toString())
        topic
      }
      val intent = Intent(this, MqttService::class.java)
      // BIND_AUTO_CREATE creates the service if needed; the rest of the setup happens in
      // onServiceConnected.
      bindService(intent, mqttServiceConnection, Context.BIND_AUTO_CREATE)
    }
  }

  /**
   * 释放Mqtt服务
   */
  private fun releaseMqttService() {
    try {
      // Guarded by the flag because unbindService throws for a connection that is not bound. The
      // try block catches any such failure so teardown can continue.
      if (isBindMqttService) {
        mqttService?.stopSelf()
        unbindService(mqttServiceConnection)
        isBindMqttService = false
        // A later bind (signed in again) binds anew, with that user's topics and one listener.
        mqttService = null
        MqttSubscriptions.subscriptions.clear()
        MqttSubscriptions.listeners.clear()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Defaults to tab 1 when the intent is null or carries no "tabIndex".
    val index = intent?.getIntExtra("tabIndex", 1) ?: 1
    selectTabByIndex(index)
  }

  /**
   * 选中tab
   */
  fun selectTabByIndex(index: Int) {
    viewDelegate.selectTabByIndex(index)
  }

  override fun onDestroy() {
    // Topics are read from MqttSubscriptions before the lists are cleared below; reversing the
    // order would unsubscribe nothing.
    mqttService?.let { service ->
      // 取消订阅已登记的主题
      val topics = MqttSubscriptions.subscriptions
        .filterIsInstance<TopicSubscription>()
        .map { it.topic }
        .toTypedArray()
      service.client.unsubscribe(topics)
    }
    MqttSubscriptions.subscriptions.clear()
    MqttSubscriptions.listeners.clear()
    // releaseMqttService clears the lists again, which is harmless since they are already empty.
    releaseMqttService()
    locationClient?.onDestroy()
    super.onDestroy()
  }

  /**
   * 任务完成
   */
  @Download.onTaskComplete
  fun taskComplete(task: DownloadTask) {
    LogUtils.e("version-progress", "下载完成")
    versionUpdateDialog?.setProgress(100)
    versionUpdateDialog?.dismiss()
    // The path comes from the finished Aria task, so it matches the filesDir path set in the
    // update listener.
    val file = File(task.downloadEntity.filePath)

    if (!file.exists()) {
      return
    }
    //安装应用
    var fileUri: Uri = Uri.fromFile(file)
    //Android 7.0适配处理
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //传入清单文件中的`authorities`
      val realFilePath = FileUtils.getRealFilePath(this, fileUri)
      fileUri = FileProvider.getUriForFile(applicationContext,
        String.format("%s.android7.fileprovider", "com.motuofans.app"), File(realFilePath))
    }
    val intent = Intent(Intent.ACTION_VIEW)
    // NEW_TASK starts the installer as its own task, and the read grant lets it open the content
    // Uri.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
    startActivity(intent)
  }

  /**
   * 任务正在运行
   */
  @Download.onTaskRunning
  fun taskRunning(task: DownloadTask) {
    // Aria reports percent as 0 to 100, which is forwarded unchanged to the update dialog.
    val percent: Int = task.percent
    LogUtils.e("version-progress", "正在下载$percent")
    versionUpdateDialog?.setProgress(percent)
  }


}
