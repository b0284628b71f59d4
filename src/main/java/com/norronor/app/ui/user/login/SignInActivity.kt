/*
 * Drives sign-in by phone number with a four-box SMS code, and by WeChat authorization. Click
 * listeners send requests to AuthModel and CommonModel, and results come back through LiveData
 * observers registered in onCreate(); each observer hides the progress indicator, then navigates
 * or shows a message. The WeChat path starts when an intent carrying "key_code" arrives. An Rx
 * chain on the IO scheduler trades the code for an access token and fetches the user profile,
 * storing openId and unionId on the activity. It then passes everything to authModel.wechatLogin,
 * whose result arrives through wechatInfoLiveData. Accounts without a phone go to
 * BindPhoneActivity and come back through onActivityResult.
 */
package com.norronor.app.ui.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.motuofans.app.R
import com.motuofans.app.wxapi.bean.WXAccessTokenResponse
import com.motuofans.app.wxapi.bean.WxUserInfo
import com.norronor.app.api.requests.WechatLoginRequest
import com.norronor.app.api.responses.UserInfo
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.api.responses.Property
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.base.model.CommonModel
import com.norronor.app.base.service.WXService
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.webview.WebViewActivity
import com.norronor.app.model.AuthModel
import com.norronor.app.model.enums.SexTypeEnum
import com.norronor.app.ui.tab.MainTabActivity
import com.norronor.app.ui.user.login.bindphone.BindPhoneActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.widget.ToastHelper
import library.common.util.IntentUtils
import library.common.util.LogUtils
import okhttp3.OkHttpClient
import okhttp3.Request

class SignInActivity : BaseActivity<SignInDelegate>() {
    companion object {
        /**
         * Request code for BindPhoneActivity; onActivityResult goes on to the main tab only when
         * this code returns with RESULT_OK.
         */
        const val REQUEST_CODE_BIND_PHONE = 1

        /**
         * Opens sign-in through IntentUtils.startSingleTaskActivity, where start() below issues a
         * plain startActivity.
         */
        @JvmStatic
        fun logout(context: Context) {
            IntentUtils.startSingleTaskActivity(context, SignInActivity::class.java)
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SignInActivity::class.java))
        }
    }

    /**
     * BaseActivity's no-argument hook: listeners and LiveData observers are wired here once,
     * before any click can start a request whose result they must receive.
     */
    override fun onCreate() {
        super.onCreate()

        setSwipeBackEnable(false)

        setOnNextListener()
        setBackListener()
        setInputCodeListener()
        setSendAgainListener()
        setAgreementListener()
        setWeiXinLoginListener()
        setIpChangeListener()

        observeSendCodeLiveData()
        observeSignInLiveData()
        observeWechatLoginLiveData()
        observePropertyLiveData()

        // Restores the phone number kept in LocalStorage under "key_phone" into the delegate.
        viewDelegate.lastLoginPhone = LocalStorage.getString("key_phone")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launching intent may already carry a WeChat code; onNewIntent covers codes delivered
        // while this activity is already running.
        handleNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleNewIntent(intent)
    }

    /**
     * Returns quietly when there is no intent, no "key_code" extra or an empty code. An error at
     * any stage reaches the subscribe error callback, which hides progress and toasts
     * sign_in_wechat_fail. The success callback is empty because the final map step only fires
     * wechatLogin, so progress stays visible until handleWechatLoginResult hides it.
     */
    private fun handleNewIntent(intent: Intent?) {
        if (intent == null || !intent.hasExtra("key_code")) {
            return
        }

        val code = intent.getStringExtra("key_code")
        if (TextUtils.isEmpty(code)) {
            return
        }

        // 获取access_token
        viewDelegate.showProgress(null)

        // A fresh client per code, with Stetho's network interceptor attached to the requests.
        val client = OkHttpClient().newBuilder().addNetworkInterceptor(StethoInterceptor()).build()

        // get access token
        val accessTokenUrl = System.getProperty("wx.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=" + WXService.getWxAppId() + "&secret=" +
                "" + WXService.getSecret() + "&code=" + code + "&grant_type=authorization_code"
        // The token URL host comes from the "wx.api" system property, falling back to the default
        // WeChat API host. The app id, secret and authorization code are appended as query
        // parameters.
        val tokenRequest = Request.Builder().url(accessTokenUrl).build()
        // Order is token, then profile (flatMap), then backend login (map). subscribeOn(io) keeps
        // the blocking execute() calls off the main thread, and observeOn(main) runs the callbacks
        // on the UI thread.
        Observable.create(ObservableOnSubscribe<WXAccessTokenResponse> { emitter ->
            requestAccessToken(client, tokenRequest, this, emitter)
        })
                .flatMap { response -> requestUserInfo(client, this, response) }
                .map { info -> buildWechatLogin(this, code, info) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { viewDelegate.hideProgress(); viewDelegate.showToast(getString(R.string.sign_in_wechat_fail)) })
    }

    /**
     * Runs synchronously inside Observable.create. It emits one token response and completes only
     * for status 200 with a non-empty openid. Any other status, or an empty openid, emits
     * IllegalStateException. A network or parse exception hides progress and emits the exception
     * wrapped in a Throwable.
     */
    private fun requestAccessToken(client: OkHttpClient, request: Request, activity: SignInActivity,
                                   emitter: ObservableEmitter<WXAccessTokenResponse>) {
        try {
            val response = client.newCall(request).execute()
            if (response.code == 200) {
                val tokenResponse = Gson().fromJson(response.body!!.string(), WXAccessTokenResponse::class.java)
                if (!TextUtils.isEmpty(tokenResponse.openid)) {
                    // openId is recorded on the activity before the token is emitted downstream.
                    activity.openId = tokenResponse.openid
                    emitter.onNext(tokenResponse)
                    emitter.onComplete()
                    return
                }
            }
            emitter.onError(IllegalStateException())
        } catch (e: Exception) {
            activity.viewDelegate.hideProgress()
            LogUtils.d(e.message)
            emitter.onError(Throwable(e))
        }
    }

    /**
     * Called from flatMap with the token response. It performs the profile request using that
     * response's access_token and openid, returning Observable.just(info) on status 200 and an
     * error Observable otherwise, including when an exception is caught.
     */
    private fun requestUserInfo(client: OkHttpClient, activity: SignInActivity,
                                tokenResponse: WXAccessTokenResponse): ObservableSource<WxUserInfo> {
        try {
            val request = Request.Builder()
                    .url(System.getProperty("wx.api", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + tokenResponse.access_token +
                            "&openid=" + tokenResponse.openid)
                    .build()
            val response = client.newCall(request).execute()
            if (response.code == 200) {
                val info = Gson().fromJson(response.body?.string(), WxUserInfo::class.java)
                // unionId is stored as soon as the profile parses, before the backend login is
                // sent.
                activity.unionId = info.unionid
                return Observable.just(info)
            }
            return Observable.error(Exception())
        } catch (e: Exception) {
            activity.viewDelegate.hideProgress()
            return Observable.error(e)
        }
    }

    /**
     * Returns Unit, so the map stage emits Unit; the real outcome travels through
     * wechatInfoLiveData. The third and last fields are sent as empty strings, a null code becomes
     * "", and the sex field is converted with SexTypeEnum.wechatFormat.
     */
    private fun buildWechatLogin(activity: SignInActivity, code: String?, info: WxUserInfo) {
        activity.authModel.wechatLogin(WechatLoginRequest(
                info.openid,
                info.unionid,
                "",
                code ?: "",
                info.nickname,
                info.headimgurl,
                SexTypeEnum.wechatFormat(info.sex),
                info.country,
                info.province,
                info.city,
                ""))
    }

    /**
     * Lazy, so each model is obtained on first use. Both are scoped to this activity through
     * ViewModelProviders.of.
     */
    private val authModel: AuthModel by lazy {
        ViewModelProviders.of(this, AuthModel::class.java)
    }
    private val commonModel: CommonModel by lazy {
        ViewModelProviders.of(this, CommonModel::class.java)
    }

    private fun observeSendCodeLiveData() {
        observe(authModel.sendCodeLiveData) {
            handleSendCodeResult(this, it)
        }
    }

    private fun observeSignInLiveData() {
        observe(authModel.userInfoLiveData) {
            handleSignInResult(this, it)
        }
    }

    private fun observeWechatLoginLiveData() {
        observe(authModel.wechatInfoLiveData) {
            handleWechatLoginResult(this, it)
        }
    }

    private fun observePropertyLiveData() {
        observe(commonModel.propertyLiveData) {
            handlePropertyResult(this, it)
        }
    }

    /**
     * forEach gives no index, so a counter is kept and copied into viewIndex for each box's
     * listeners. Empty text is ignored, so clearing a box never pushes content forward.
     */
    private fun setInputCodeListener() {
        var index = 0
        viewDelegate.codeInputs.forEach {
            val viewIndex = index
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (TextUtils.isEmpty(s)) {
                        return
                    }
                    when (viewIndex) {
                        // Whatever remains after removing the first SignInDoc pattern match is
                        // written to the next box: box 0 to 1 with PATTERN_TWO, 1 to 2 with
                        // PATTERN_THREE, 2 to 3 with PATTERN_FOUR.
                        0 -> viewDelegate.setCodeInputContent(SignInDoc.PATTERN_TWO.matcher(s.toString()).replaceFirst(""), 1)
                        1 -> viewDelegate.setCodeInputContent(SignInDoc.PATTERN_THREE.matcher(s.toString()).replaceFirst(""), 2)
                        2 -> viewDelegate.setCodeInputContent(SignInDoc.PATTERN_FOUR.matcher(s.toString()).replaceFirst(""), 3)
                        // Text in the last box submits phone and code, but only when the delegate
                        // reports the code complete.
                        3 -> if (viewDelegate.isInputCodeComplete) {
                            // 验证验证码
                            viewDelegate.showProgress(null)
                            authModel.signIn(viewDelegate.phoneNumber, viewDelegate.inputCode)
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })

            // On the delete key, focus moves to the previous box, and box 0 keeps it. Returning
            // false leaves the key event unconsumed, so normal deletion still happens.
            it.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (viewIndex == 0) {
                        viewDelegate.setNextCodeInputFocusable(it)
                    } else {
                        viewDelegate.setNextCodeInputFocusable(viewDelegate.codeInputs[viewIndex - 1])
                    }
                }
                false
            }
            index++
        }
    }

    private fun setBackListener() {
        // llClose finishes the activity; vBack, an id from the amap R class, returns to phone
        // entry.
        viewDelegate.setOnClickListener(View.OnClickListener { v -> finish() }, R.id.llClose)

        viewDelegate.setOnClickListener(View.OnClickListener { v -> viewDelegate.backToInputPhone() }, com.norronor.amap.R.id.vBack)
    }

    /**
     * Ignores the tap unless the phone has exactly 11 characters. It then requires the agreement
     * to be accepted before showing progress and requesting a code.
     */
    private fun setOnNextListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            val phone = viewDelegate.phoneNumber
            if (phone.length != 11) {
                return@OnClickListener
            }
            if (!viewDelegate.hasApproveAgreement()) {
                ToastHelper.showToast(this, getString(R.string.sign_in_agree_tip))
                return@OnClickListener
            }
            viewDelegate.showProgress(null)
            authModel.sendCode(phone)
        }, R.id.btnNext)
    }

    /**
     * Resends a code to the phone number currently held by the delegate.
     */
    private fun setSendAgainListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            viewDelegate.showProgress(null)
            authModel.sendCode(viewDelegate.phoneNumber)
        }, R.id.tvSendAgain)
    }

    /**
     * The service agreement is fetched as a Property and shown by handlePropertyResult; the
     * privacy link instead opens a fixed URL directly.
     */
    private fun setAgreementListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            viewDelegate.showProgress(null)
            commonModel.getProperty("motorfans-app-user-service-agreement")
        }, R.id.tvService)

        viewDelegate.setOnClickListener(View.OnClickListener {
            WebViewActivity.startUrl(
                    this,
                    getString(R.string.user_setting_privacy_agreement),
                    "http://app.example/privacy.html")
        }, R.id.tvPrivacy)
    }

    /**
     * WeChat login also requires the accepted agreement. The code it yields comes back through
     * handleNewIntent.
     */
    private fun setWeiXinLoginListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            if (!viewDelegate.hasApproveAgreement()) {
                ToastHelper.showToast(this, getString(R.string.sign_in_agree_tip))
                return@OnClickListener
            }
            WXService.wxLogin(this)
        }, R.id.ivWeiXin)
    }

    /**
     * State for the hidden eight-tap gesture: time of the last counted tap, and the number of the
     * next tap.
     */
    private var lastClickTime: Long = 0
    private var fastClickCount = 1
    /**
     * Trace: the count starts at 1, so the first tap always passes, records its time and moves the
     * count to 2. Each later tap within 500 ms of the previous one does the same. The eighth quick
     * tap sees 8 > 7, resets the count to 1, toggles IP_DEFAULT_STATE, rebuilds config, retitles
     * and shows AppModel.HOST. A slower tap resets the count without recording its time. Returning
     * true consumes every touch.
     */
    private fun setIpChangeListener() {
        viewDelegate.ipChangeView.setOnTouchListener { _, event ->
            val currentTime = System.currentTimeMillis()
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 判断是否在指定的时间内快速点击
                    if (fastClickCount == 1 || currentTime - lastClickTime < 500) {
                        lastClickTime = currentTime

                        // 判断是否连续点击八次，如果八次则切换
                        if (fastClickCount++ > 7) {
                            fastClickCount = 1

                            // Ip显示隐藏状态机
                            AppModel.IP_DEFAULT_STATE = !AppModel.IP_DEFAULT_STATE

                            // 重新构建配置
                            authModel.rebuildConfig()

                            // 改变标题
                            viewDelegate.setDebugTitle()

                            // Snackbar提醒
                            viewDelegate.showSnackbar(getString(R.string.sign_in_ip_change_tips, AppModel.HOST))
                        }
                    } else {
                        fastClickCount = 1
                    }
                }
            }
            true
        }
    }

    /**
     * Success clears the phone error state and moves to code entry. Failure clears the sent phone
     * and toasts; only result code "30000" also sets the phone state to true.
     */
    private fun handleSendCodeResult(activity: SignInActivity, result: InfoResult<*>) {
        activity.viewDelegate.hideProgress()
        if (result.isSuccess) {
            activity.viewDelegate.setPhoneState(false)
            activity.viewDelegate.gotoSendCode()
        } else {
            activity.viewDelegate.clearSentPhone()
            if ("30000" == result.code) {
                activity.viewDelegate.setPhoneState(true)
            }
            activity.viewDelegate.showToast(result.msg)
        }
    }

    /**
     * Success opens the main tab and closes sign-in; failure resets the code boxes for another
     * try.
     */
    private fun handleSignInResult(activity: SignInActivity, result: InfoResult<*>) {
        activity.viewDelegate.hideProgress()
        if (result.isSuccess) {
            MainTabActivity.start(activity)
            activity.finish()
        } else {
            activity.viewDelegate.initInputCodeState()
            activity.viewDelegate.showToast(result.msg)
        }
    }

    /**
     * Content falls back to "" when data or its value is null. The title is chosen by propertyKey,
     * and any other key returns without opening a page, though progress is already hidden.
     */
    private fun handlePropertyResult(activity: SignInActivity, result: InfoResult<*>) {
        activity.viewDelegate.hideProgress()
        if (result.isSuccess) {
            val content = (result.data as Property?)?.propertyValue ?: ""
            val title = when ((result.data as Property?)?.propertyKey) {
                "motorfans-app-user-service-agreement" -> activity.getString(R.string.sign_in_agree_part2)
                "motorfans-app-privacy-policy" -> activity.getString(R.string.sign_in_agree_part4)
                else -> return
            }
            WebViewActivity.startRichData(activity, title, content)
        } else {
            activity.viewDelegate.showToast(result.msg)
        }
    }

    /**
     * A null or empty phone on the returned user sends them to BindPhoneActivity for a result.
     * Otherwise the main tab opens and sign-in closes.
     */
    private fun handleWechatLoginResult(activity: SignInActivity, result: InfoResult<*>) {
        activity.viewDelegate.hideProgress()
        if (result.isSuccess) {
            val user = result.data as UserInfo?
            if (TextUtils.isEmpty(user?.phone)) {
                BindPhoneActivity.start(activity, REQUEST_CODE_BIND_PHONE)
            } else {
                MainTabActivity.start(activity)
                activity.finish()
            }
        } else {
            ToastHelper.showToast(activity, result.msg)
        }
    }


    /**
     * Filled during the WeChat chain on the IO thread: openId from the token step, unionId from
     * the profile step.
     */
    var openId: String? = null
    var unionId: String? = null

    /**
     * A bound phone returns RESULT_OK under REQUEST_CODE_BIND_PHONE and completes sign-in. Any
     * other result leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_BIND_PHONE) {
            MainTabActivity.start(this)
            finish()
        }
    }

    override fun getDelegateClass(): Class<SignInDelegate> {
        return SignInDelegate::class.java
    }

    /**
     * backToInputPhone first tries to step back within the screen; only when it returns false does
     * the default back behaviour run.
     */
    override fun onBackPressed() {

        if (!viewDelegate.backToInputPhone()) {
            super.onBackPressed()
        }
    }

}
