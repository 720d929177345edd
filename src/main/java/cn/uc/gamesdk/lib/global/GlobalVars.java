package cn.uc.gamesdk.lib.global;

import android.content.Context;

import cn.uc.gamesdk.lib.order.PayListener;

public class GlobalVars {
    public static Context context;

    public static PaymentInfo paymentInfo;

    public static String gameName;

    public static PayListener payListener;

    /** 当前会话的sid，由SessionStore保存 */
    public static String currentSid;

    /** SDK服务器地址，HttpRequester未指定url时使用 */
    public static String sdkServerUrl;
}
