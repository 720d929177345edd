package cn.uc.gamesdk.core.manager;

import android.app.Activity;

import cn.uc.gamesdk.lib.global.GlobalVars;

public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void exit() {
        if (GlobalVars.context instanceof Activity) {
            ((Activity) GlobalVars.context).finish();
        }
    }
}
