package cn.uc.gamesdk.core.alipay;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {
    /**
     * 解析支付宝插件的结果，如"a={1};b={x}"以";"分隔得{"a":"1","b":"x"}
     */
    public static JSONObject string2JSON(String text, String separator) throws JSONException {
        JSONObject json = new JSONObject();
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                json.put(pair.substring(0, eq).trim(), value);
            }
        }
        return json;
    }
}
