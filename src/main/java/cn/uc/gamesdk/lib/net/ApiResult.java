package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务器的应答：code为1时成功
 */
public class ApiResult {
    private final int code;
    private final String message;
    private final Object data;

    private ApiResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static ApiResult create(int code, String message) {
        return new ApiResult(code, message, null);
    }

    public static ApiResult create(JSONObject answer) {
        return new ApiResult(answer.optInt("code"), answer.optString("msg", null),
                answer.opt("data"));
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
            jo.put("success", isSuccess());
            jo.put("msg", message);
            jo.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
