/*
 * Reads the credentials from system properties and sends an authorization request. The reply comes
 * back asynchronously to another activity, not to this class.
 */
package com.norronor.app.base.service;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat SDK. The app id and secret are the settings (system
 * properties) "wx.appid" and "wx.secret"; WeChat answers in com.motuofans.app.wxapi.WXEntryActivity.
 */
public class WXService {

    public static String getWxAppId() {
        return System.getProperty("wx.appid", "");
    }

    public static String getSecret() {
        return System.getProperty("wx.secret", "");
    }

    /** Asks WeChat for an authorization code. */
    public static void wxLogin(Activity activity) {
        // The third argument makes the SDK check the app's signature. The app is registered under
        // the same id before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, getWxAppId(), true);
        api.registerApp(getWxAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
