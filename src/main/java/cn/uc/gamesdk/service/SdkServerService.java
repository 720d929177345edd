/*
 * Forwards a named service call to the SDK server and returns the server's ApiResult JSON to the
 * bridge caller. callSdkServer reads url, service and data from the parameters. processPassword
 * then encrypts the fields that ServiceConfig lists for that service and saves their plain values.
 * The sid is added next, and HttpRequester sends the request. A returned sid is stored through
 * SessionStore. When the server answers with code 133, the public key is refreshed, the plain
 * values are put back and the call is retried while the count is above zero.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.action.SessionStore;
import cn.uc.gamesdk.core.action.ServiceConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.HttpRequester;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtil;
import cn.uc.gamesdk.lib.util.security.CryptoUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerService extends Service {
    public static final String CLASS_NAME = "SdkServerService";

    public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

    @Override
    public boolean isSynch(String action) {
        // Every action is reported as asynchronous.
        return false;
    }

    @Override
    public ServiceResult execute(String method, JSONObject data, String callbackId) {
        ServiceResult result = null;
        if (method.equals(METHOD_CALL_SDK_SERVER)) {
            // Starting with count 1 allows exactly one retry after a code 133 reply.
            result = callSdkServer(1, data, callbackId);
        }
        return result;
    }

    public ServiceResult callSdkServer(int count, JSONObject paramObj, String callbackId) {
        ServiceResult result = null;

        try {
            // url is null when absent. service becomes "" when absent, which processPassword
            // rejects.
            String url = paramObj.optString("url", null);
            String service = paramObj.optString("service");

            JSONObject dataObj = paramObj.optJSONObject("data");
            // A missing data object is replaced by an empty one, so the sid can still be added and
            // the request sent.
            if (dataObj == null) {
                dataObj = new JSONObject();
                Logger.info(CLASS_NAME, "callSdkServer", "paramObj 没有data传递");
            }

            // 开始处理special password
            // 用Map保证原先的值
            Map<String, String> originalPasswordMap = new HashMap<String, String>();

            // 判断当前的是不是要加密，是否需要进行Base64
            // 如有异常，直接return，不进行后续的请求操作
            boolean processPasswordResult = processPassword(service,
                    dataObj, originalPasswordMap);
            // On any processPassword failure the request is not sent, and the caller gets an error
            // with an empty message.
            if (!processPasswordResult) {
                result = ServiceResultConverter.toErrorResult("");
                return result;
            }

            // 添加sid
            dataObj.put("sid", GlobalVars.currentSid);

            ApiResult apiResult = HttpRequester.request(url, service,
                    dataObj.toString(), "core_3.4.7");
            // A sid in the reply is saved with its timeout, which is 0 when absent. The whole
            // ApiResult JSON is returned unwrapped.
            if (apiResult.isSuccess()) {
                if (apiResult.getData() instanceof JSONObject) {
                    JSONObject resultData = (JSONObject) apiResult.getData();
                    String returnedSid = resultData.optString("sid");
                    int timeout = resultData.optInt("timeout");
                    if (returnedSid != null && !"".equals(returnedSid)) {
                        SessionStore.save(returnedSid, timeout);
                    }
                }

                result = ServiceResultConverter.toSuccessResult(apiResult.toJson());
            } else if (apiResult.getCode() == 133) {
                if (CryptoUtil.updatePublicKey()) {
                    if (count > 0) {
                        // 重新处理password字段
                        Iterator<String> iterator = originalPasswordMap.keySet()
                                .iterator();
                        String key;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            if (originalPasswordMap.containsKey(key)) {
                                dataObj.remove(key);
                                dataObj.put(key, originalPasswordMap.get(key));
                            } else {
                                Logger.report(CLASS_NAME, "callSdkServer", "INNER",
                                        "对"
                                                + service
                                                + "重新发送请求时出现异常，重新发送请求中，无"
                                                + key + "属性", null, 2, "core_3.4.7");

                                // 告诉用户错误
                                result = ServiceResultConverter.toErrorResult("网络错误。");
                                return result;
                            }
                        }
                        return callSdkServer(count - 1, paramObj, callbackId);
                    } else {
                        // count到0都处理不成功，告诉用户错误。
                        result = ServiceResultConverter.toErrorResult("网络错误。");
                        return result;
                    }

                } else {
                    // If the public key cannot be updated, there is no retry.
                    result = ServiceResultConverter.toErrorResult("网络没有响应，请稍后再试");
                    return result;
                }
            } else if (apiResult.getCode() == 134) {
                // Code 134 gets a fixed message asking the user to re-enter the password.
                result = ServiceResultConverter.toErrorResult("验证失败，请重新输入密码！");
                return result;
            } else {
                // 其他错误
                result = ServiceResultConverter.toErrorResult(apiResult.getMessage());
                return result;
            }
        } catch (JSONException e) {
            Logger.report(CLASS_NAME, "callSdkServer", "json",
                    "为请求添加sid异常，将影响请求的进行。请求的service为" + paramObj.optString("service"), null,
                    2, "core_3.4.7");
            result = ServiceResultConverter.toErrorResult("callSdkServer", e);
        }
        return result;
    }

    /**
     * @param originalPasswordMap
     *            用Map保存原始的password值
     */
    private boolean processPassword(String service, JSONObject dataObj,
                                    Map<String, String> originalPasswordMap) {
        // 入参异常判断
        if (StringUtil.isEmpty(service)) {
            // A null or empty argument is reported and rejected before any config is read.
            Logger.report(CLASS_NAME, "processPassword", "INNER",
                    "传递过来的service为空！", null, 2, "core_3.4.7");
            return false;
        } else if (dataObj == null) {
            Logger.report(CLASS_NAME, "processPassword", "INNER",
                    "传递过来的paramDataObj为空!", null, 2, "core_3.4.7");
            return false;
        } else if (originalPasswordMap == null) {
            Logger.report(CLASS_NAME, "processPassword", "INNER",
                    "传递过来的originalPassword为空!", null, 2, "core_3.4.7");
            return false;
        }

        // The config is an array of entries shaped {service, fields:[{name, securityFmt}]}. Only
        // the first entry whose service matches is applied, after which the loop breaks. A service
        // with no entry passes through unchanged and returns true.
        JSONArray configArray = ServiceConfig.load();

        JSONObject serviceConfig, fieldConfig;
        String configService;

        String fieldName, fieldValue;
        int securityFmt;
        try {
            // 遍历数组，直到找到本地保存请求中一样的service
            for (int i = 0; i < configArray.length(); i++) {
                serviceConfig = configArray.getJSONObject(i);
                configService = serviceConfig.optString("service");
                if (StringUtil.isNotEmpty(configService) && service.equals(configService)) {
                    // 解析本地保存的service字段中的加密字段
                    JSONArray fieldsArray = serviceConfig.getJSONArray("fields");

                    // 在请求中进行加密即base64处理
                    for (int j = 0; j < fieldsArray.length(); j++) {
                        // For example, an entry {service:"svc", fields:[{name:"pw",
                        // securityFmt:1}]} with data {pw:"abc"} stores pw→"abc" in the map and
                        // replaces pw with encrypt(1, "abc"). getString throws when data lacks the
                        // field, so the method ends with false. A securityFmt other than 1 or 2,
                        // including an absent one (read as 0), rejects the whole request.
                        fieldConfig = fieldsArray.getJSONObject(j);
                        fieldName = fieldConfig.optString("name");
                        securityFmt = fieldConfig.optInt("securityFmt");

                        if (StringUtil.isEmpty(fieldName)) {
                            Logger.report(CLASS_NAME, "processPassword", "resource",
                                    "本地保存的sdkServer_service_config.json异常，本地存储的文件内容为"
                                            + configArray.toString(), null, 2, "core_3.4.7");

                            return false;
                        } else {
                            fieldValue = dataObj.getString(fieldName);

                            // 保存原先的密码
                            originalPasswordMap.put(fieldName, fieldValue);

                            // 给dataObj赋新值。
                            switch (securityFmt) {
                                case 1: {
                                    dataObj.put(
                                            fieldName,
                                            CryptoUtil.encrypt(
                                                    1,
                                                    fieldValue));
                                    break;
                                }
                                case 2: {
                                    dataObj.put(fieldName, CryptoUtil.encrypt(
                                            2,
                                            fieldValue));
                                    break;
                                }
                                default:
                                    Logger.report(CLASS_NAME, "processPassword",
                                            "resource",
                                            "本地保存的sdkServer_service_config.json配置信息异常，"
                                                    + "本地存储的文件内容为"
                                                    + configArray.toString(), null,
                                            2, "core_3.4.7");

                                    return false;
                            }
                        }
                    }
                    // 所有字段处理完毕，跳出循环
                    break;
                }
            }
        } catch (JSONException e) {

            Logger.report(CLASS_NAME, "processPassword", "resource",
                    "sdkServer_service_config.json解析异常，本地存储的文件内容为"
                            + configArray.toString(), null, 2, "core_3.4.7");

            return false;
        } catch (Exception e) {
            Logger.report(CLASS_NAME, "processPassword", "resource",
                    "对密码进行RSA加密异常", null, 2, "core_3.4.7");

            return false;
        }

        return true;
    }
}
