/*
 * Builds every ServiceResult that the bridge services return. The results share one JSON envelope
 * of data, success and msg, or else carry a caller's own JSON object unchanged. All results have
 * status OK, even errors, so a caller tells failure apart only by success being false. An empty
 * success reuses a single prebuilt object, the only envelope that also has code:1.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResultConverter {
    public static final String CLASS_NAME = "ServiceResultConverter";

    /**
     * The same instance goes into every empty success result, so every receiver shares that
     * object.
     */
    private static final JSONObject EMPTY_SUCCESS_OBJECT;

    private static final String KEY_DATA = "data";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_MSG = "msg";
    private static final String KEY_CODE = "code";

    static {
        EMPTY_SUCCESS_OBJECT = new JSONObject();
        try {
            // org.json removes a key when it is given a null value, so this object actually holds
            // only success and code. The same applies to a null data or msg in built envelopes.
            EMPTY_SUCCESS_OBJECT.put(KEY_DATA, null);
            EMPTY_SUCCESS_OBJECT.put(KEY_SUCCESS, true);
            EMPTY_SUCCESS_OBJECT.put(KEY_MSG, null);
            EMPTY_SUCCESS_OBJECT.put(KEY_CODE, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Service执行过程中发生异常时的返回值，格式为 {data:null, success:false, msg}
     *
     * @param method
     * @param e
     */
    public static ServiceResult toErrorResult(String method, Exception e) {
        // Example: method "getPaymentInfo" with exception message "x" gives msg
        // "Method=getPaymentInfo,Error=x".
        return toErrorResult("Method=" + method + ",Error=" + e.getMessage());
    }

    /**
     * {@link #toErrorResult(String, Exception)}结果直接拼接成字符串
     *
     * @param method
     * @param e
     */
    public static String toErrorResultStr(String method, Exception e) {
        ServiceResult pluginResult = toErrorResult(
                "Method=" + method + ",Error=" + e.getMessage());
        return pluginResult.toString();
    }

    /**
     * 当数据方法未找到时的错误信息，格式为 {data:null, success:false, msg}
     *
     * @param service
     * @param action
     */
    public static ServiceResult toActionNotFoundResult(String service, String action) {
        return toErrorResult("Service=" + service + ",Action=" + action + " not found");
    }

    /**
     * 带错误信息的异常返回，等价于{@link #toServiceResult(boolean, Object, String)}后三个参数依次为false,null，msg
     *
     * @param msg
     */
    public static ServiceResult toErrorResult(String msg) {
        return toServiceResult(false, null, msg);
    }

    /**
     * <p>
     * 统一封装返回，当参数满足一定条件时返回的Object是固定的，格式为 {data:null, success:true,
     * msg:null, code:1}。
     * </p>
     * 其他情况返回格式为{data, success, msg}
     *
     * @param success
     * @param data
     * @param msg
     */
    private static ServiceResult toServiceResult(boolean success, Object data, String msg) {
        JSONObject jo = null;
        // The shared object is chosen only for a success with null data and a blank msg. Every
        // other combination gets a new envelope without code.
        if (success && data == null && StringUtil.isBlank(msg)) {
            jo = EMPTY_SUCCESS_OBJECT;
        } else {
            jo = new JSONObject();
            try {
                jo.put(KEY_DATA, data);
                jo.put(KEY_SUCCESS, success);
                jo.put(KEY_MSG, msg);
            } catch (JSONException e) {
                Logger.report(CLASS_NAME, "toServiceResult", "json",
                        "", e, 2, "core_3.4.7");
            }
        }

        return new ServiceResult(ServiceResult.Status.OK, jo);
    }

    /**
     * 直接返回成功结果，ServiceResult中的值使用传入的值。
     *
     * @param content
     */
    public static ServiceResult toSuccessResult(JSONObject content) {
        // The content is used as is, with no envelope, so ApiResult JSON reaches the caller with
        // its own fields.
        return new ServiceResult(ServiceResult.Status.OK, content);
    }

    /**
     * 直接封装OK结果，返回格式为{data, success:true, msg:""}
     *
     * @param obj
     *            业务层结果
     */
    public static ServiceResult toWrapSuccessResult(Object obj) {
        // msg is "" rather than null, so the msg key stays in a newly built envelope.
        return ServiceResultConverter.toServiceResult(true, obj, "");
    }

}
