package cn.uc.gamesdk.bridge.api;

import android.content.Context;

public interface ServiceContext {
    Context getContext();

    /**
     * @return 当前页面的域名，没有域名时为localhost
     */
    String getCurrentDomain();

    void runOnUiThread(Runnable runnable);

    void sendJavascript(String statement);
}
