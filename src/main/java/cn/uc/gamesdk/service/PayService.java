/*
 * Exposes payment actions to the bridge caller: execute routes an action string to one handler,
 * and isSynch tells the bridge which actions answer later. getPaymentInfo and payNotifyCp read or
 * forward order data through GlobalVars and PayDispatcher. cmccGamePay and cmccPay build a carrier
 * request and return its ApiResult JSON unwrapped. alixPay answers at once with an empty,
 * kept-open result. It then pushes the real outcome through ctx.sendJavascript under the same
 * callbackId once the UI-thread Handler receives the plugin's message.
 */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.alipay.BaseHelper;
import cn.uc.gamesdk.core.action.CmccGamePayRequest;
import cn.uc.gamesdk.core.action.CmccPayRequest;
import cn.uc.gamesdk.core.action.PayDispatcher;
import cn.uc.gamesdk.core.manager.SdkManager;
import cn.uc.gamesdk.lib.store.AppInfoStore;
import cn.uc.gamesdk.lib.pay.PayParams;
import cn.uc.gamesdk.lib.order.PayOrderInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.util.DeviceUtil;
import cn.uc.gamesdk.lib.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService extends Service {
    private static final String TAG = "PayService";

    /**
     * These strings must match the action names sent by the caller exactly, because both execute
     * and isSynch compare them with equals.
     */
    private static final String METHOD_ALIX_PAY = "alixPay";
    private static final String METHOD_CMCC_PAY = "cmccPay";
    private static final String METHOD_GET_PAYMENT_INFO = "getPaymentInfo";
    private static final String METHOD_PAY_NOTIFY_CP = "payNotifyCp";
    private static final String METHOD_CMCC_GAME_PAY = "cmccGamePay";
    private static final String METHOD_EXIT_SDK = "exitSdk";

    /**
     * Any other action string, including an unknown one, is reported as synchronous.
     */
    @Override
    public boolean isSynch(String action) {
        // cmccPay、cmccGamePay、alixPay异步返回结果
        return !METHOD_CMCC_PAY.equals(action) && !METHOD_CMCC_GAME_PAY.equals(action)
                && !METHOD_ALIX_PAY.equals(action);
    }

    /**
     * An action that matches no branch returns null. callbackId is only passed on to alixPay, the
     * one handler that replies later.
     */
    @Override
    public ServiceResult execute(String action, JSONObject data, String callbackId) {
        ServiceResult pluginResult = null;
        if (METHOD_GET_PAYMENT_INFO.equals(action)) {
            pluginResult = getPaymentInfo();
        } else if (METHOD_PAY_NOTIFY_CP.equals(action)) {
            pluginResult = payNotifyCp(data);
        } else if (METHOD_EXIT_SDK.equals(action)) {
            pluginResult = exitSdk();
        } else if (METHOD_CMCC_GAME_PAY.equals(action)) {
            pluginResult = cmccGamePay(data);
        } else if (METHOD_CMCC_PAY.equals(action)) {
            pluginResult = cmccPay(data);
        } else if (METHOD_ALIX_PAY.equals(action)) {
            pluginResult = alixPay(data, callbackId);
        }
        return pluginResult;
    }

    /**
     * When GlobalVars has no payment info, a fresh PaymentInfo is serialized instead, so the
     * caller still gets every key. callbackUrl is always sent as an empty string.
     */
    public ServiceResult getPaymentInfo() {
        PaymentInfo paymentInfo = GlobalVars.paymentInfo;
        if (paymentInfo == null) {
            paymentInfo = new PaymentInfo();
        }

        JSONObject payObj = new JSONObject();
        try {
            payObj.put("roleId", paymentInfo.getRoleId());
            payObj.put("roleName", paymentInfo.getRoleName());
            payObj.put("grade", paymentInfo.getGrade());
            payObj.put("callbackInfo", paymentInfo.getCustomInfo());
            payObj.put("callbackUrl",  "");
            payObj.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());
            payObj.put("notifyUrl", paymentInfo.getNotifyUrl());
            payObj.put("transactionNumCP", paymentInfo.getTransactionNumCP());
            // Locale.CHINESE formats with a '.' decimal separator, so Double.parseDouble can read
            // the text back. For example, 9.5 is formatted as "9.50" and 0.5 as ".50", because '#'
            // drops the leading zero. Both parse back to 9.5 and 0.5, so the JSON amount is a
            // number rather than a string.
            DecimalFormat fnum = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
            fnum.applyPattern("#.00");
            payObj.put("amount", Double.parseDouble(fnum.format(paymentInfo.getAmount())));
        } catch (JSONException e) {
            Logger.report(TAG, "getPaymentInfo", "json",
                    paymentInfo.toString(), null, 2, "core_3.4.7");

            return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "getPaymentInfo", "转换double类型报错", e);
            return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
        }
        return ServiceResultConverter.toWrapSuccessResult(payObj);
    }

    /**
     * A missing key falls back to the org.json opt default: "" for strings, 0 for payWay and NaN
     * for orderAmount. The amount is narrowed to float by the setter call. A success result is
     * returned once notifyCp returns.
     */
    public ServiceResult payNotifyCp(JSONObject data) {
        PayOrderInfo orderInfo = new PayOrderInfo();
        String orderId = data.optString("orderId");
        orderInfo.setOrderId(orderId);

        double orderAmount = data.optDouble("orderAmount");
        orderInfo.setOrderAmount((float) orderAmount);
        int payWay = data.optInt("payWay");
        orderInfo.setPayWay(payWay);

        String payWayName = data.optString("payWayName");
        orderInfo.setPayWayName(payWayName);

        // 默认code=1
        int code = data.optInt("code", 1);

        PayDispatcher.notifyCp(orderInfo, code);

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult exitSdk() {
        SdkManager.getInstance().exit();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    public ServiceResult cmccGamePay(JSONObject data) {
        String token = data.optString("token");
        String downUrl = data.optString("downUrl");
        String referUrl = data.optString("referUrl");
        // The login URL can arrive HTML-escaped, so "a?x=1&amp;y=2" becomes "a?x=1&y=2" before it
        // is used.
        String loginUrl = data.optString("loginUrl").replace("&amp;", "&");
        int delayDown = data.optInt("delayDown");
        int delayLogin = data.optInt("delayLogin");

        String ua = data.optString("ua");
        String payKey = data.optString("payKey");
        String payUrl = data.optString("payUrl");
        String ver = data.optString("ver");
        String tradeId = data.optString("tradeId");
        int orderAmount = data.optInt("orderAmount");

        // 将参数放入到PayParams中
        PayParams params = new PayParams();
        params.setDelayDown(delayDown);
        params.setDelayLogin(delayLogin);
        params.setLoginUrl(loginUrl);
        params.setDownUrl(downUrl);
        params.setReferUrl(referUrl);
        params.setUa(ua);

        // 处理需要从本地取值
        Context context = ctx.getContext();

        // The stored-values lookup only runs when the device IMSI is non-empty and not "0" but no
        // MSISDN could be read. A stored entry for that IMSI then replaces both the MSISDN and the
        // payKey sent in data.
        String imsi = DeviceUtil.getImsi(context);
        params.setImsi(imsi);
        String msisdn = DeviceUtil.getMsisdn(context);
        if (StringUtil.isNotEmpty(imsi) && !imsi.equals("0")
                && StringUtil.isEmpty(msisdn)) {
            PayParams storeParams = AppInfoStore.getInstance().getPayParams(imsi);
            if (storeParams != null) {
                msisdn = storeParams.getMsisdn();
                payKey = storeParams.getPayKey();
            }
        }

        params.setPayKey(payKey);
        params.setMsisdn(msisdn);

        // noMsisdn is 1 when no MSISDN was found even after the stored lookup, and 0 otherwise. It
        // is passed to the request as it stands.
        int noMsisdn = 0;
        if (StringUtil.isBlank(msisdn)) {
            noMsisdn = 1;
        }

        // When the bridge reports "localhost" (any letter case), the domain is taken from payUrl
        // instead. If that extraction throws, the method returns an error with an empty message
        // and no request is made.
        String payDomain = ctx.getCurrentDomain();
        if (payDomain.equalsIgnoreCase("localhost")) {
            try {
                payDomain = StringUtil.getDomain(payUrl);
            } catch (Exception e) {
                Logger.report(TAG, "cmccGamePay", "unknown", "",
                        e, 2, "core_3.4.7");
                return ServiceResultConverter.toErrorResult("");
            }
        }

        CmccGamePayRequest gamePayAction = new CmccGamePayRequest(params, token, payUrl, ver,
                noMsisdn, orderAmount, tradeId, payDomain);
        // The request runs inside this call. Its ApiResult JSON is returned as is through
        // toSuccessResult, without the data/success/msg envelope.
        ApiResult apiResult = gamePayAction.execute();

        return ServiceResultConverter.toSuccessResult(apiResult.toJson());
    }

    /**
     * Only payAmount comes from data, and it is 0 when absent. Context, payment info and game name
     * are all read from GlobalVars.
     */
    public ServiceResult cmccPay(JSONObject data) {
        int price = data.optInt("payAmount");

        CmccPayRequest cmccPayAction = new CmccPayRequest(
                GlobalVars.context, price, GlobalVars.paymentInfo,
                GlobalVars.gameName);
        ApiResult apiResult = cmccPayAction.execute();

        return ServiceResultConverter
                .toSuccessResult(apiResult.toJson());
    }

    // 支付宝插件支付，结果通过回调返回
    private ServiceResult alixPay(JSONObject data, final String callbackId) {
        // payInfo is null rather than "" when the key is absent.
        final String payInfo = data.optString("payInfo", null);
        // The Handler's code runs with Handler as this, so the service reference is kept for
        // reaching ctx and sending the callback.
        final PayService service = this;
        // new Handler() binds to the Looper of the thread that creates it. Building it inside this
        // Runnable is what makes PayDispatcher's messages arrive on the UI thread.
        this.ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler callbackHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            String result = (String) msg.obj;
                            ServiceResult pluginResult = null;
                            Logger.debug(TAG, "alixPay", "in callbackHandler 支付宝插件回调结果=" + result);
                            // what -1 sends ApiResult code -9 as a success result, so the caller
                            // reads the failure from the code field. what 1 sends the parsed
                            // result. Any other value sends nothing, and the callback stays open.
                            switch (msg.what) {
                                // 需要安装支付宝插件
                                case -1: {
                                    ApiResult apiResult = ApiResult.create(
                                            -9, "支付宝插件需要安装");
                                    JSONObject totalError = apiResult.toJson();
                                    pluginResult = ServiceResultConverter
                                            .toSuccessResult(totalError);
                                    service.ctx.sendJavascript(pluginResult
                                            .toSuccessCallbackString(callbackId));
                                    break;
                                }
                                case 1:
                                    // JSON解析处理回调内容
                                    if (result != null) {
                                        try {
                                            // string2JSON is given ";" as the separator. rawResult
                                            // holds the unparsed string unless the parsed object
                                            // already has that key. If parsing throws, the
                                            // exception is only printed and no callback is sent.
                                            JSONObject retObj = BaseHelper.string2JSON(result, ";");
                                            if (retObj != null && !retObj.has("rawResult")) {
                                                retObj.put("rawResult", result);
                                            }
                                            pluginResult = ServiceResultConverter.toWrapSuccessResult(retObj);
                                            service.ctx.sendJavascript(pluginResult
                                                    .toSuccessCallbackString(callbackId));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                            // The outer catch reports any failure, so an exception in this handler
                            // does not propagate out of handleMessage.
                            super.handleMessage(msg);
                        } catch (Exception e) {
                            Logger.report("PayService", "alixPay", "INNER", "", e, 2, "core_3.4.7");
                        }
                    }
                };
                PayDispatcher.startAlixPay(service.ctx.getContext(), payInfo, callbackHandler);
            }
        });

        // NO_RESULT with keepCallback tells the bridge to keep callbackId registered, which the
        // Handler later uses through sendJavascript.
        ServiceResult pluginResult = new ServiceResult(ServiceResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);

        return pluginResult;
    }

}
