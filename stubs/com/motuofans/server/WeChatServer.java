package com.motuofans.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for WeChat's OAuth servers (api.weixin.qq.com, the setting "wx.api"): a small HTTP
 * server on loopback for sns/oauth2/access_token and sns/userinfo. It knows one app (id and
 * secret); the WeChat user is computed from the authorization code (openid, unionid, nickname),
 * each code is good for one token, and a wrong app, code or token gets WeChat's errcode answer.
 */
public class WeChatServer {

    private final String appId;
    private final String secret;
    private final Map<String, String> codesByToken = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private HttpServer server;

    public WeChatServer(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    /** Starts on loopback at port (0: any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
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
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
