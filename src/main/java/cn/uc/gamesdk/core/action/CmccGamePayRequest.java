package cn.uc.gamesdk.core.action;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.HttpRequester;
import cn.uc.gamesdk.lib.pay.PayParams;
import cn.uc.gamesdk.lib.store.AppInfoStore;
import cn.uc.gamesdk.lib.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 移动游戏支付：模拟手机浏览器访问移动的登录页和下载页，再发出支付请求
 */
public class CmccGamePayRequest {
    public static final String CLASS_NAME = "CmccGamePayRequest";

    public static final String SERVICE_GAME_PAY = "cmcc.gamePay";

    private final PayParams params;
    private final String token;
    private final String payUrl;
    private final String ver;
    private final int noMsisdn;
    private final int orderAmount;
    private final String tradeId;
    private final String payDomain;

    public CmccGamePayRequest(PayParams params, String token, String payUrl, String ver,
                              int noMsisdn, int orderAmount, String tradeId, String payDomain) {
        this.params = params;
        this.token = token;
        this.payUrl = payUrl;
        this.ver = ver;
        this.noMsisdn = noMsisdn;
        this.orderAmount = orderAmount;
        this.tradeId = tradeId;
        this.payDomain = payDomain;
    }

    public ApiResult execute() {
        try {
            visit(params.getDelayLogin(), params.getLoginUrl());
            visit(params.getDelayDown(), params.getDownUrl());

            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("payKey", params.getPayKey());
            data.put("msisdn", params.getMsisdn());
            data.put("imsi", params.getImsi());
            data.put("noMsisdn", noMsisdn);
            data.put("orderAmount", orderAmount);
            data.put("tradeId", tradeId);
            data.put("payDomain", payDomain);
            ApiResult result = HttpRequester.request(payUrl, SERVICE_GAME_PAY, data.toString(), ver);
            if (result.isSuccess() && result.getData() instanceof JSONObject) {
                JSONObject paid = (JSONObject) result.getData();
                AppInfoStore.getInstance().savePayParams(params.getImsi(),
                        paid.optString("msisdn"), paid.optString("payKey"));
            }
            return result;
        } catch (Exception e) {
            Logger.error(CLASS_NAME, "execute", "移动游戏支付失败", e);
            return ApiResult.create(-1, "网络错误：" + e.getMessage());
        }
    }

    /**
     * 等待delay秒后以手机浏览器的User-Agent和Referer访问url，url为空时不访问
     */
    private void visit(int delay, String url) throws Exception {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Thread.sleep(delay * 1000L);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("User-Agent", params.getUa());
        conn.setRequestProperty("Referer", params.getReferUrl());
        Logger.debug(CLASS_NAME, "visit", url + " -> " + conn.getResponseCode());
        conn.disconnect();
    }
}
