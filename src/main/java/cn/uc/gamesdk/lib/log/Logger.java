package cn.uc.gamesdk.lib.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "GameSdk";

    public static void debug(String className, String method, String msg) {
        Log.d(TAG, className + "." + method + ": " + msg);
    }

    public static void info(String className, String method, String msg) {
        Log.i(TAG, className + "." + method + ": " + msg);
    }

    public static void error(String className, String method, String msg, Throwable e) {
        Log.e(TAG, className + "." + method + ": " + msg, e);
    }

    /**
     * 记录需上报的异常，type如json、resource、INNER、unknown，ver为出错的模块版本
     */
    public static void report(String className, String method, String type, String msg,
                              Throwable e, int level, String ver) {
        error(className, method, "[" + type + "][" + level + "][" + ver + "] " + msg, e);
    }
}
