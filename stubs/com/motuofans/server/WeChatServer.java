package com.motuofans.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for WeChat's OAuth servers (api.weixin.qq.com, the setting "wx.api"): a small HTTP
 * server on loopback (LoopbackServer) for sns/oauth2/access_token and sns/userinfo. It knows one
 * app (id and secret); the WeChat user is computed from the authorization code (openid, unionid, nickname),
 * each code is good for one token, and a wrong app, code or token gets WeChat's errcode answer.
 */
public class WeChatServer extends LoopbackServer {

    private final String appId;
    private final String secret;
    private final Map<String, String> codesByToken = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();

    public WeChatServer(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (exchange.getRequestURI().getPath()) {
            case "/sns/oauth2/access_token": {
                String code = query.get("code");
                if (!appId.equals(query.get("appid")) || !secret.equals(query.get("secret"))) {
                    answer.put("errcode", 40125);
                    answer.put("errmsg", "invalid appid or secret");
                } else if (code == null || code.isEmpty() || !usedCodes.add(code)) {
                    answer.put("errcode", 40029);
                    answer.put("errmsg", "invalid code");
                } else {
                    String token = UUID.randomUUID().toString();
                    codesByToken.put(token, code);
                    answer.put("access_token", token);
                    answer.put("expires_in", 7200);
                    answer.put("openid", "openid-" + code);
                    answer.put("scope", "snsapi_userinfo");
                }
                break;
            }
            case "/sns/userinfo": {
                String code = codesByToken.get(query.get("access_token"));
                if (code == null || !("openid-" + code).equals(query.get("openid"))) {
                    answer.put("errcode", 40001);
                    answer.put("errmsg", "invalid access_token");
                } else {
                    answer.put("openid", "openid-" + code);
                    answer.put("unionid", "unionid-" + code);
                    answer.put("nickname", "wx-" + code);
                    answer.put("sex", code.length() % 3);
                    answer.put("province", "");
                    answer.put("city", "");
                    answer.put("country", "CN");
                    answer.put("headimgurl", "");
                }
                break;
            }
            default:
                answer.put("errcode", 404);
                answer.put("errmsg", "no such endpoint");
        }
        answer(exchange, 200, answer);
    }
}
