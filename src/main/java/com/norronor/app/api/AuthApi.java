package com.norronor.app.api;

import com.norronor.app.api.requests.CancelApplyRequest;
import com.norronor.app.api.requests.ChangePasswordRequest;
import com.norronor.app.api.requests.CheckOriginMobileCodeRequest;
import com.norronor.app.api.requests.MobileSendCodeRequest;
import com.norronor.app.api.requests.ResetPasswordRequest;
import com.norronor.app.api.requests.SignInRequest;
import com.norronor.app.api.requests.UpdatePhoneRequest;
import com.norronor.app.api.requests.WechatLoginRequest;
import com.norronor.app.api.responses.FeedbackRequest;
import com.norronor.app.api.responses.PersonalCenterInfo;
import com.norronor.app.api.responses.PersonalHomePageInfo;
import com.norronor.app.api.responses.RankResponse;
import com.norronor.app.api.responses.UserInfo;
import com.norronor.app.api.responses.VipPrice;
import com.norronor.app.base.framework.InfoResult;
import com.norronor.category.api.responses.PrePay;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Sign-in, session, profile and account endpoints. The session ones (sign-in, WeChat login and
 * bind, user info) answer with a UserInfo whose token is sent back in the Authorization header.
 */
public interface AuthApi {

    /**
     * 用户登录注册
     */
    @POST("api/auth/sign-in")
    Object signIn(
            @Body SignInRequest request,
            Continuation<? super InfoResult<UserInfo>> continuation
    );

    /**
     * 短信验证码
     *
     * @param phone 手机号
     */
    @POST("api/auth/send-code")
    Object sendCode(
            @Query("phone") String phone,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 当前用户信息
     */
    @GET("api/auth/user-info")
    Object userInfo(
            Continuation<? super InfoResult<UserInfo>> continuation
    );

    /**
     * 微信登录
     */
    @POST("api/auth/wechat-login")
    Object wechatLogin(
            @Body WechatLoginRequest request,
            Continuation<? super InfoResult<UserInfo>> continuation
    );

    /**
     * 微信登录绑定手机号
     */
    @POST("api/auth/wechat-bind-phone")
    Object wechatBindPhone(
            @Body SignInRequest request,
            Continuation<? super InfoResult<UserInfo>> continuation
    );

    /**
     * 个人中心
     */
    @GET("api/customer/person-center")
    Object personCenterInfo(
            Continuation<? super InfoResult<PersonalCenterInfo>> continuation
    );

    /**
     * 个人主页详情
     *
     * @param userId 用户id
     */
    @GET("api/customer/home-page")
    Object personalHomePage(
            @Query("userId") String userId,
            Continuation<? super InfoResult<PersonalHomePageInfo>> continuation
    );

    /**
     * 修改头像
     *
     * @param avatar 头像地址
     */
    @PUT("api/customer/avatar")
    Object updateAvatar(
            @Query("avatar") String avatar,
            Continuation<? super InfoResult<String>> continuation
    );

    /**
     * 会员价格列表
     */
    @GET("api/vip/price-list")
    Object priceList(
            Continuation<? super InfoResult<List<VipPrice>>> continuation
    );

    /**
     * 支付参数预处理
     *
     * @param priceId 价格id
     * @param payType 支付方式
     */
    @POST("api/vip/pre-pay")
    Object prePay(
            @Query("priceId") String priceId,
            @Query("payType") String payType,
            Continuation<? super InfoResult<PrePay>> continuation
    );

    /**
     * 意见反馈
     */
    @POST("api/feedback")
    Object feedback(
            @Body FeedbackRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 账号注销原因列表
     */
    @GET("api/customer/cancel/reasons")
    Object getCancelReasons(
            Continuation<? super InfoResult<List<String>>> continuation
    );

    /**
     * 账号注销验证码
     */
    @POST("api/customer/cancel/send-code")
    Object cancelSendCode(
            Continuation<? super InfoResult<List<String>>> continuation
    );

    /**
     * 申请注销
     */
    @POST("api/customer/cancel/apply")
    Object cancelApply(
            @Body CancelApplyRequest request,
            Continuation<? super InfoResult<String>> continuation
    );

    /**
     * 修改手机号 : 原手机验证码
     */
    @POST("api/customer/mobile/original/send-code")
    Object originalMobileSendCode(
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 修改手机号 : 验证原手机号
     */
    @POST("api/customer/mobile/original/check-code")
    Object originalMobileCheckCode(
            @Body CheckOriginMobileCodeRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 修改手机号 : 获取新手机验证码
     */
    @POST("api/customer/mobile/new/send-code")
    Object newMobileSendCode(
            @Body MobileSendCodeRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 修改手机号
     */
    @PUT("api/customer/mobile")
    Object updateMobile(
            @Body UpdatePhoneRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 修改密码
     */
    @PUT("api/customer/password")
    Object changePassword(
            @Body ChangePasswordRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 忘记密码 : 短信验证码
     */
    @POST("api/auth/password/send-code")
    Object resetPasswordSendCode(
            @Body MobileSendCodeRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 忘记密码
     */
    @PUT("api/auth/password/reset")
    Object resetPassword(
            @Body ResetPasswordRequest request,
            Continuation<? super InfoResult<?>> continuation
    );

    /**
     * 排行榜
     *
     * @param type  排行类型
     * @param limit 条数
     */
    @GET("api/ranking/list")
    Object rankingList(
            @Query("type") String type,
            @Query("provinceCode") String provinceCode,
            @Query("cityCode") String cityCode,
            @Query("regionCode") String regionCode,
            @Query("limit") String limit,
            Continuation<? super InfoResult<List<RankResponse>>> continuation
    );

    /**
     * 个人排行名次
     *
     * @param type 排行类型
     */
    @GET("api/ranking/person")
    Object rankingPerson(
            @Query("type") String type,
            @Query("provinceCode") String provinceCode,
            @Query("cityCode") String cityCode,
            Continuation<? super InfoResult<RankResponse>> continuation
    );

    /**
     * 关注/取消关注: answers the new follow state (1 followed, 0 not)
     *
     * @param id 用户id
     */
    @PATCH("api/customer/{id}/follow-switch")
    Object followSwitch(
            @Path("id") String id,
            Continuation<? super InfoResult<Integer>> continuation
    );
}
