package cn.uc.gamesdk.core.action;

import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.lib.global.GlobalVars;

public class SessionStore {
    /**
     * @param timeout sid的有效秒数，到期后当前sid清空
     */
    public static void save(final String sid, int timeout) {
        GlobalVars.currentSid = sid;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sid.equals(GlobalVars.currentSid)) {
                    GlobalVars.currentSid = null;
                }
            }
        }, timeout * 1000L);
    }
}
