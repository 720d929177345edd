package cn.uc.gamesdk.core.action;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.order.PayOrderInfo;

import stubs.AlipayPlugin;

public class PayDispatcher {
    public static final String CLASS_NAME = "PayDispatcher";

    public static final String ALIPAY_PACKAGE = "com.alipay.android.app";

    public static void notifyCp(PayOrderInfo orderInfo, int code) {
        GlobalVars.payListener.callback(code, orderInfo);
    }

    /**
     * 支付宝插件支付：插件未安装时handler收到-1，否则收到1，obj为插件的结果
     */
    public static void startAlixPay(Context context, final String payInfo, final Handler handler) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(CLASS_NAME, "startAlixPay", "支付宝插件未安装");
            handler.sendEmptyMessage(-1);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(1, AlipayPlugin.pay(payInfo)));
            }
        }).start();
    }
}
