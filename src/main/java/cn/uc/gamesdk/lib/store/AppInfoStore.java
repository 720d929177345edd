package cn.uc.gamesdk.lib.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.pay.PayParams;

/**
 * 按IMSI保存移动支付成功时得到的msisdn和payKey
 */
public class AppInfoStore {
    private static final AppInfoStore INSTANCE = new AppInfoStore();

    public static AppInfoStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return GlobalVars.context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public PayParams getPayParams(String imsi) {
        if (!prefs().contains(imsi + ".msisdn")) {
            return null;
        }
        PayParams params = new PayParams();
        params.setMsisdn(prefs().getString(imsi + ".msisdn", null));
        params.setPayKey(prefs().getString(imsi + ".payKey", null));
        return params;
    }

    public void savePayParams(String imsi, String msisdn, String payKey) {
        prefs().edit().putString(imsi + ".msisdn", msisdn).putString(imsi + ".payKey", payKey).apply();
    }
}
