package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

public class ServiceResult {
    public enum Status {
        NO_RESULT, OK
    }

    private final Status status;
    private final JSONObject message;
    private boolean keepCallback = false;

    public ServiceResult(Status status) {
        this(status, null);
    }

    public ServiceResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public String toSuccessCallbackString(String callbackId) {
        return "JsBridge.callbackSuccess(" + JSONObject.quote(callbackId) + "," + this + ","
                + keepCallback + ");";
    }

    @Override
    public String toString() {
        return String.valueOf(message);
    }
}
