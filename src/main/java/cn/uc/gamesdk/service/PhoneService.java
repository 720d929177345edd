/*
 * Sends a text message for the bridge caller through the smsSendMessage action, which always runs
 * synchronously. Before sending, it checks first that the SIM is ready and then that the SEND_SMS
 * permission is held, and fails with a message at the first check that fails.
 */
package cn.uc.gamesdk.service;

import android.telephony.SmsManager;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.DeviceUtil;
import cn.uc.gamesdk.lib.util.PermissionUtil;
import cn.uc.gamesdk.lib.util.StringUtil;

import org.json.JSONObject;

public class PhoneService extends Service {
	public static final String CLASS_NAME = "PhoneService";

	public static final String METHOD_SMS_SEND_MESSAGE = "smsSendMessage";

	@Override
	public boolean isSynch(String action) {
		return true;
	}

	@Override
	public ServiceResult execute(String action, JSONObject data,
			String callbackId) {
		ServiceResult pluginResult = null;

		// action must be non-null, since equals is called on it. Any other action returns null.
		if (action.equals(METHOD_SMS_SEND_MESSAGE)) {
			pluginResult = smsSendMessage(data);
		}

		return pluginResult;
	}

	public ServiceResult smsSendMessage(JSONObject data) {
		String destinationAddress = data.optString("dstAddr");
		String text = data.optString("text");

		ServiceResult result;
		if (!DeviceUtil.isSimReady(GlobalVars.context)) {
			Logger.debug(CLASS_NAME, "smsSendMessage", "SIM卡不可用");
			result = ServiceResultConverter.toErrorResult("SIM卡不可用");
		} else if (!PermissionUtil.hasPermission(ctx.getContext(),
				"android.permission.SEND_SMS")) {
			Logger.debug(CLASS_NAME, "smsSendMessage", "应用程序没有发送短信的权限");
			result = ServiceResultConverter.toErrorResult("应用程序没有发送短信的权限");
		} else {
			try {
				// If the address or the text is empty, nothing is sent, but a success result is
				// still returned. The message goes out with no sent or delivery intents, so
				// success only means no exception was thrown.
				if (StringUtil.isNotEmpty(destinationAddress) && StringUtil.isNotEmpty(text)) {
					SmsManager manager = SmsManager.getDefault();
					manager.sendTextMessage(destinationAddress, null, text,
							null, null);
				}
			} catch (Exception e) {
				Logger.report(CLASS_NAME, "smsSendMessage", "unknown", "", e,
						2, "core_3.4.7");

				// A send failure returns the error directly, skipping the success assignment
				// below.
				return ServiceResultConverter.toErrorResult("发送短信失败");
			}
			result = ServiceResultConverter.toWrapSuccessResult(null);
		}

		return result;
	}

}
