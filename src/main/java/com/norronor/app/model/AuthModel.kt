/*
 * Wraps the account endpoints of AuthApi in LiveData. Each public method hands one private
 * MutableLiveData and a block to AppModel's launch, and the block's last expression, the response,
 * is its result. Sign-in, WeChat login and phone binding first store the returned token in
 * YMSharedPreferenceManager, then pass the result to saveUserInfo. On success saveUserInfo caches
 * profile fields in LocalStorage and posts true to NotifyBindMqttLiveData; on failure it removes
 * the token and resets MapService's network header. logout clears part of that state without a
 * request, and most other calls forward their arguments and return the response unchanged.
 */
package com.norronor.app.model

import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norronor.app.api.AuthApi
import com.norronor.app.api.requests.CancelApplyRequest
import com.norronor.app.api.requests.ChangePasswordRequest
import com.norronor.app.api.requests.CheckOriginMobileCodeRequest
import com.norronor.app.api.requests.MobileSendCodeRequest
import com.norronor.app.api.requests.ResetPasswordRequest
import com.norronor.app.api.requests.SignInRequest
import com.norronor.app.api.requests.UpdatePhoneRequest
import com.norronor.app.api.requests.WechatLoginRequest
import com.norronor.app.api.responses.FeedbackRequest
import com.norronor.app.api.responses.PersonalCenterInfo
import com.norronor.app.api.responses.PersonalHomePageInfo
import com.norronor.app.api.responses.RankResponse
import com.norronor.app.api.responses.UserInfo
import com.norronor.app.api.responses.VipPrice
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.model.observable.AccountDeleteApplyLiveData
import com.norronor.app.model.observable.NotifyBindMqttLiveData
import com.norronor.category.api.responses.PrePay
import com.norronor.category.model.enums.PayTypeEnum
import com.norronor.library_amap.common.OpenSdkConstants
import com.norronor.library_amap.service.MapService
import com.norronor.util.YMSharedPreferenceManager

/**
 * Keeps no constructor state. Login state lives in LocalStorage, YMSharedPreferenceManager and the
 * app-wide LiveData objects posted to here, so every instance reads and changes the same stored
 * login.
 */
class AuthModel() : AppModel() {
    /************************************************ DATA START ************************************************/

    private val _sendCodeLiveData = MutableLiveData<InfoResult<*>>()
    val sendCodeLiveData: LiveData<InfoResult<*>>
        get() = _sendCodeLiveData

    /**
     * Fed by both signIn and userInfo, so one observer gets sign-in results and later profile
     * refreshes on the same stream and cannot tell them apart.
     */
    private val _userInfoLiveData = MutableLiveData<InfoResult<UserInfo>>()
    val userInfoLiveData: LiveData<InfoResult<UserInfo>>
        get() = _userInfoLiveData

    /**
     * Kept apart from the sign-in stream because a WeChat login may succeed without a bound phone,
     * and the screen then has to ask for one.
     */
    private val _wechatInfoLiveData = MutableLiveData<InfoResult<UserInfo>>()
    val wechatInfoLiveData: LiveData<InfoResult<UserInfo>>
        get() = _wechatInfoLiveData

    private val _wechatBindPhoneLiveData = MutableLiveData<InfoResult<UserInfo>>()
    val wechatBindPhoneLiveData: LiveData<InfoResult<UserInfo>>
        get() = _wechatBindPhoneLiveData

    private val _personInfoLiveData = MutableLiveData<InfoResult<PersonalCenterInfo>>()
    val personInfoLiveData: LiveData<InfoResult<PersonalCenterInfo>>
        get() = _personInfoLiveData

    private val _personHomeInfoLiveData = MutableLiveData<InfoResult<PersonalHomePageInfo>>()
    val personHomeInfoLiveData: LiveData<InfoResult<PersonalHomePageInfo>>
        get() = _personHomeInfoLiveData

    /**
     * On success this carries the avatar value that was sent, not the server's data (see
     * updateAvatar).
     */
    private val _updateAvatarLiveData = MutableLiveData<InfoResult<String>>()

    /**
     * data ===>  updateAvatar
     */
    val updateAvatarLiveData: LiveData<InfoResult<String>>
        get() = _updateAvatarLiveData

    private val _priceListLiveData = MutableLiveData<InfoResult<List<VipPrice>>>()
    val priceListLiveData: LiveData<InfoResult<List<VipPrice>>>
        get() = _priceListLiveData

    private val _prePayLiveData = MutableLiveData<InfoResult<PrePay>>()
    val prePayLiveData: LiveData<InfoResult<PrePay>>
        get() = _prePayLiveData

    private val _feedbackLiveData = MutableLiveData<InfoResult<*>>()
    val feedbackLiveData: LiveData<InfoResult<*>>
        get() = _feedbackLiveData

    private val _cancelReasonLiveData = MutableLiveData<InfoResult<List<String>>>()
    val cancelReasonLiveData: LiveData<InfoResult<List<String>>>
        get() = _cancelReasonLiveData

    /**
     * The result of asking for an account-cancelling code is typed as a list of strings, like the
     * reason list above.
     */
    private val _cancelReasonSendCodeLiveData = MutableLiveData<InfoResult<List<String>>>()
    val cancelReasonSendCodeLiveData: LiveData<InfoResult<List<String>>>
        get() = _cancelReasonSendCodeLiveData

    /**
     * data ===> 申请注销
     */
    private val _cancelReasonApplyLiveData = MutableLiveData<InfoResult<String>>()
    val cancelReasonApplyLiveData: LiveData<InfoResult<String>>
        get() = _cancelReasonApplyLiveData

    /**
     * The four phone-change steps each have their own stream, so a screen can observe each step
     * separately.
     */
    private val _originMobileSendCodeLiveData = MutableLiveData<InfoResult<*>>()
    val originMobileSendCodeLiveData: LiveData<InfoResult<*>>
        get() = _originMobileSendCodeLiveData

    private val _checkOriginMobileCodeLiveData = MutableLiveData<InfoResult<*>>()
    val checkOriginMobileCodeLiveData: LiveData<InfoResult<*>>
        get() = _checkOriginMobileCodeLiveData

    private val _newMobileSendCodeLiveData = MutableLiveData<InfoResult<*>>()
    val newMobileSendCodeLiveData: LiveData<InfoResult<*>>
        get() = _newMobileSendCodeLiveData

    private val _updateMobileLiveData = MutableLiveData<InfoResult<*>>()
    val updateMobileLiveData: LiveData<InfoResult<*>>
        get() = _updateMobileLiveData

    private val _changePasswordLiveData = MutableLiveData<InfoResult<*>>()
    val changePasswordLiveData: LiveData<InfoResult<*>>
        get() = _changePasswordLiveData

    private val _resetPasswordSendCodeLiveData = MutableLiveData<InfoResult<*>>()
    val resetPasswordSendCodeLiveData: LiveData<InfoResult<*>>
        get() = _resetPasswordSendCodeLiveData

    private val _resetPasswordLiveData = MutableLiveData<InfoResult<*>>()
    val resetPasswordLiveData: LiveData<InfoResult<*>>
        get() = _resetPasswordLiveData

    /**
     * The full ranking list and the caller's own rank arrive on separate streams, so both can load
     * at once.
     */
    private val _rankListLiveData = MutableLiveData<InfoResult<List<RankResponse>>>()
    val rankListLiveData: LiveData<InfoResult<List<RankResponse>>>
        get() = _rankListLiveData

    private val _rankLiveData = MutableLiveData<InfoResult<RankResponse>>()
    val rankLiveData: LiveData<InfoResult<RankResponse>>
        get() = _rankLiveData

    /************************************************ DATA END ************************************************/

    private val authApi: AuthApi
        // Made for each call, so that after rebuildConfig this model's calls go to the new HOST.
        get() = create(AuthApi::class.java)

    /************************************************ COMMON START ************************************************/

    private fun saveUserInfo(result: InfoResult<UserInfo>?) {
        // A null result changes nothing: no profile is cached and the token is not removed.
        result?.apply {
            if (result.isSuccess) {
                LocalStorage.putString("key_nick_name", result.data?.nickName)
                LocalStorage.putString("key_user_id", result.data?.id)
                LocalStorage.putString("key_phone", result.data?.phone)
                LocalStorage.putString("key_avatar", result.data?.avatar)
                LocalStorage.putString("key_im_user_id", result.data?.imUserId)
                LocalStorage.putString("key_team_id", result.data?.teamId)
                // Besides the separate keys, the whole UserInfo is also stored as JSON under
                // key_user_info.
                LocalStorage.toJson("key_user_info", result.data!!)
                // Posted only after every key is written, so an observer of the bind signal that
                // reads LocalStorage finds the new user id.
                NotifyBindMqttLiveData.postValue(true)
            } else {
                // A failed login must not leave a token behind. signIn and the other logins write
                // "" first when the response has no token, and this removes it.
                YMSharedPreferenceManager.instance
                    .remove(OpenSdkConstants.KEY_APP_TOKEN)
                MapService.resetNetworkHeader()
            }
        }
    }

    /************************************************ COMMON END ************************************************/

    /************************************************ API START ************************************************/

    /**
     * 用户登录注册
     */
    fun signIn(phone: String, code: String) {
        launch(_userInfoLiveData) {
            authApi.signIn(SignInRequest(phone, code)).run {
                // The token is written before saveUserInfo runs. A response with no data or no
                // token stores "", and a failed result's "" is removed again inside saveUserInfo.
                YMSharedPreferenceManager.instance.putString(
                    OpenSdkConstants.KEY_APP_TOKEN,
                    this.data?.token ?: ""
                )
                saveUserInfo(this)
                // Returning the response itself passes it to launch unchanged.
                this
            }
        }
    }

    fun sendCode(phone: String) {
        launch(_sendCodeLiveData) {
            // The phone is sent as a plain argument, not wrapped in a request body as in signIn.
            authApi.sendCode(phone)
        }
    }

    fun userInfo() {
        launch(_userInfoLiveData) {
            authApi.userInfo().run {
                // TextUtils.isEmpty(null) is true, so a failed refresh with no data skips
                // saveUserInfo. Unlike signIn, a failed userInfo call leaves the stored token in
                // place.
                if (!TextUtils.isEmpty(this.data?.phone))
                    saveUserInfo(this)
                this
            }
        }
    }

    fun wechatLogin(body: WechatLoginRequest) {
        launch(_wechatInfoLiveData) {
            authApi.wechatLogin(body).run {
                YMSharedPreferenceManager.instance.putString(
                    OpenSdkConstants.KEY_APP_TOKEN,
                    this.data?.token ?: ""
                )
                // A WeChat account without a bound phone gets a token but no cached profile and no
                // bind signal until wechatBindPhone succeeds. A failed login goes to saveUserInfo,
                // which drops the empty token and resets the network header.
                if (!this.isSuccess || !TextUtils.isEmpty(this.data?.phone)) {
                    saveUserInfo(this)
                }
                this
            }
        }
    }

    fun wechatBindPhone(phone: String, code: String) {
        launch(_wechatBindPhoneLiveData) {
            // Reuses the SignInRequest body with the phone and the SMS code.
            authApi.wechatBindPhone(SignInRequest(phone, code)).run {
                // Replaces the token stored by wechatLogin with the one returned for the bound
                // account.
                YMSharedPreferenceManager.instance.putString(
                    OpenSdkConstants.KEY_APP_TOKEN,
                    this.data?.token ?: ""
                )
                saveUserInfo(this)
                this
            }
        }
    }


    fun personCenterInfo() {
        launch(_personInfoLiveData) {
            authApi.personCenterInfo().run {
                // Only avatar and nickname are refreshed, and only from an answer with data. Id,
                // phone and the stored user info object stay as saveUserInfo left them.
                this.data?.let {
                    LocalStorage.putString("key_avatar", it.avatar)
                    LocalStorage.putString("key_nick_name", it.nickName)
                }
                this
            }
        }
    }

    /**
     * 个人主页详情
     */
    fun personCenterHomePageInfo(userId: String?) {
        launch(_personHomeInfoLiveData) {
            // userId may be null and is passed on as is.
            authApi.personalHomePage(userId)
        }
    }

    fun updateAvatar(avatar: String) {
        launch(_updateAvatarLiveData) {
            authApi.updateAvatar(avatar).run {
                // Only on success is the server's data replaced by the avatar argument; a failed
                // response reaches the observer with its data unchanged.
                if (this.isSuccess) this.data = avatar
                this
            }
        }
    }

    fun priceList() {
        launch(_priceListLiveData) {
            authApi.priceList()
        }
    }

    /**
     * 支付参数预处理
     */
    fun prePay(priceId: String, payType: PayTypeEnum) {
        launch(_prePayLiveData) {
            // The enum's code is sent, not the enum itself.
            authApi.prePay(priceId, payType.code)
        }
    }

    /**
     * 意见反馈
     */
    fun feedBack(content: String) {
        launch(_feedbackLiveData) {
            authApi.feedback(FeedbackRequest(content))
        }
    }

    /**
     * 登出登录
     */
    fun logout() {
        // Runs at once on the calling thread, with no request. Only the user id and the stored
        // user info object are removed; the nickname, phone, avatar, IM user id and team id keys
        // stay in LocalStorage.
        LocalStorage.remove("key_user_id")
        LocalStorage.remove("key_user_info")
        YMSharedPreferenceManager.instance
            .remove(OpenSdkConstants.KEY_APP_TOKEN)
        MapService.resetNetworkHeader()
        // The MQTT session belongs to the signed-out user: MainTabActivity releases it on false.
        NotifyBindMqttLiveData.postValue(false)
    }

    /**
     * 获取账号注销原因列表
     */
    fun getCancelReasons() {
        launch(_cancelReasonLiveData) {
            authApi.getCancelReasons()
        }
    }


    fun cancelSendCode() {
        launch(_cancelReasonSendCodeLiveData) {
            // No phone is sent here, unlike sendCode and resetPasswordSendCode.
            authApi.cancelSendCode()
        }
    }

    /**
     * data ===> 申请注销
     */
    fun cancelApply(reason: String, code: String) {
        launch(_cancelReasonApplyLiveData) {
            authApi.cancelApply(CancelApplyRequest(reason, code)).run {
                if (this.isSuccess) {
                    // On success the result is also posted to the app-wide
                    // AccountDeleteApplyLiveData, so observers outside this model learn about the
                    // application. A failure posts nothing there.
                    AccountDeleteApplyLiveData.postValue(this.data)
                }
                this
            }
        }
    }

    /**
     * 修改手机号 : 原手机验证码
     */
    fun originalMobileSendCode() {
        launch(_originMobileSendCodeLiveData) {
            // The phone-change steps are original-phone code, original-code check, new-phone code
            // and update. This model does not enforce that order, and it keeps no value from one
            // step for the next.
            authApi.originalMobileSendCode()
        }
    }

    /**
     * 修改手机号 : 验证原手机号
     */
    fun checkOriginalMobileCode(code: String) {
        launch(_checkOriginMobileCodeLiveData) {
            authApi.originalMobileCheckCode(CheckOriginMobileCodeRequest(code))
        }
    }

    /**
     * 修改手机号 : 获取新手机验证码
     */
    fun newMobileSendCode(phone: String) {
        launch(_newMobileSendCodeLiveData) {
            // The new number is wrapped in MobileSendCodeRequest, the same body
            // resetPasswordSendCode uses.
            authApi.newMobileSendCode(MobileSendCodeRequest(phone))
        }
    }

    /**
     * 修改手机号
     */
    fun updateMobile(phone: String, code: String) {
        launch(_updateMobileLiveData) {
            // The new phone and its code go in one UpdatePhoneRequest. Nothing is written to
            // LocalStorage here, so key_phone keeps the old number until saveUserInfo runs again.
            authApi.updateMobile(UpdatePhoneRequest(phone, code))
        }
    }

    /**
     * 修改密码
     */
    fun changePassword(body: ChangePasswordRequest) {
        launch(_changePasswordLiveData) {
            // The request body is built by the caller and sent unchanged.
            authApi.changePassword(body)
        }
    }

    /**
     * 忘记密码 : 短信验证码
     */
    fun resetPasswordSendCode(phone: String) {
        launch(_resetPasswordSendCodeLiveData) {
            authApi.resetPasswordSendCode(MobileSendCodeRequest(phone))
        }
    }

    /**
     * 忘记密码
     */
    fun resetPassword(phone: String, code: String, newPass: String) {
        launch(_resetPasswordLiveData) {
            // Phone, SMS code and new password go in one body. No token is stored, so this call
            // does not sign the user in.
            authApi.resetPassword(ResetPasswordRequest(phone, code, newPass))
        }
    }

    /**
     * 排行榜
     */
    fun rankingList(
        type: String,
        provinceCode: String?,
        cityCode: String?,
        regionCode: String?,
        limit: String = "20"
    ) {
        launch(_rankListLiveData) {
            // limit is a string that defaults to "20". The null area codes are passed through, so
            // the API decides how a missing code is handled.
            authApi.rankingList(
                type,
                provinceCode,
                cityCode,
                regionCode,
                limit
            )
        }
    }

    /**
     * 个人排行名次
     */
    fun rankingPerson(type: String, provinceCode: String?, cityCode: String?) {
        launch(_rankLiveData) {
            // Takes the same type and area filters as rankingList, but no region code and no
            // limit, and returns one RankResponse.
            authApi.rankingPerson(type, provinceCode, cityCode)
        }
    }

    /************************************************ API END ************************************************/

}
