package cn.uc.gamesdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceContext;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtil;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.PhoneService;
import cn.uc.gamesdk.service.SdkServerService;
import cn.uc.gamesdk.service.ServiceResultConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge implements ServiceContext {
    public static final String CLASS_NAME = "JsBridge";

    private final Activity activity;
    private final WebView webView;
    private final Map<String, Service> services = new HashMap<String, Service>();

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        GlobalVars.context = activity;
        register(new PayService());
        register(new PhoneService());
        register(new SdkServerService());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, CLASS_NAME);
    }

    private void register(Service service) {
        service.ctx = this;
        services.put(service.getClass().getSimpleName(), service);
    }

    /**
     * @return 同步action的结果JSON；异步action返回空串，结果通过回调返回
     */
    @JavascriptInterface
    public String exec(final String service, final String action, final String callbackId,
                       String args) {
        final JSONObject data;
        try {
            data = new JSONObject(args);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResultStr(action, e);
        }
        final Service s = services.get(service);
        if (s == null) {
            return ServiceResultConverter.toActionNotFoundResult(service, action).toString();
        }
        if (s.isSynch(action)) {
            return execute(s, service, action, data, callbackId).toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = execute(s, service, action, data, callbackId);
                if (result.getStatus() != ServiceResult.Status.NO_RESULT) {
                    sendJavascript(result.toSuccessCallbackString(callbackId));
                }
            }
        }).start();
        return "";
    }

    private ServiceResult execute(Service s, String service, String action, JSONObject data,
                                  String callbackId) {
        ServiceResult result = s.execute(action, data, callbackId);
        if (result == null) {
            result = ServiceResultConverter.toActionNotFoundResult(service, action);
        }
        return result;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public String getCurrentDomain() {
        FutureTask<String> url = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        activity.runOnUiThread(url);
        try {
            String host = StringUtil.getDomain(url.get());
            return StringUtil.isEmpty(host) ? "localhost" : host;
        } catch (Exception e) {
            return "localhost";
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @Override
    public void sendJavascript(final String statement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + statement);
            }
        });
    }
}
