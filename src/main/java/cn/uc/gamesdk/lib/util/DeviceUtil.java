package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isSimReady(Context context) {
        return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getImsi(Context context) {
        return telephony(context).getSubscriberId();
    }

    public static String getMsisdn(Context context) {
        return telephony(context).getLine1Number();
    }
}
