package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 以HTTP POST {"service","ver","data"}请求SDK服务器
 */
public class HttpRequester {
    public static final String CLASS_NAME = "HttpRequester";

    /**
     * @param url 为null时使用GlobalVars.sdkServerUrl
     */
    public static ApiResult request(String url, String service, String data, String ver) {
        if (url == null) {
            url = GlobalVars.sdkServerUrl;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("service", service);
            body.put("ver", ver);
            body.put("data", new JSONObject(data));

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            ApiResult result = ApiResult.create(new JSONObject(in.next()));
            in.close();
            return result;
        } catch (Exception e) {
            Logger.error(CLASS_NAME, "request", "请求" + service + "失败", e);
            return ApiResult.create(-1, "网络错误：" + e.getMessage());
        }
    }
}
