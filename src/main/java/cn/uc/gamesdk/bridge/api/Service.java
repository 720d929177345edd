package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

public abstract class Service {
    public ServiceContext ctx;

    /**
     * @return true时JS桥直接返回结果，false时在工作线程执行并通过回调返回
     */
    public abstract boolean isSynch(String action);

    public abstract ServiceResult execute(String action, JSONObject data, String callbackId);
}
