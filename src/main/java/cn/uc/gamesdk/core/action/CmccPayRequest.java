package cn.uc.gamesdk.core.action;

import android.content.Context;

import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.HttpRequester;
import cn.uc.gamesdk.lib.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccPayRequest {
    public static final String SERVICE_PAY = "cmcc.pay";

    private final Context context;
    private final int price;
    private final PaymentInfo paymentInfo;
    private final String gameName;

    public CmccPayRequest(Context context, int price, PaymentInfo paymentInfo, String gameName) {
        this.context = context;
        this.price = price;
        this.paymentInfo = paymentInfo == null ? new PaymentInfo() : paymentInfo;
        this.gameName = gameName;
    }

    public ApiResult execute() {
        JSONObject data = new JSONObject();
        try {
            data.put("payAmount", price);
            data.put("gameName", gameName);
            data.put("imsi", DeviceUtil.getImsi(context));
            data.put("roleId", paymentInfo.getRoleId());
            data.put("roleName", paymentInfo.getRoleName());
            data.put("grade", paymentInfo.getGrade());
            data.put("callbackInfo", paymentInfo.getCustomInfo());
            data.put("notifyUrl", paymentInfo.getNotifyUrl());
            data.put("transactionNumCP", paymentInfo.getTransactionNumCP());
            data.put("amount", paymentInfo.getAmount());
        } catch (JSONException e) {
            Logger.error("CmccPayRequest", "execute", "json", e);
        }
        return HttpRequester.request(null, SERVICE_PAY, data.toString(), "core_3.4.7");
    }
}
