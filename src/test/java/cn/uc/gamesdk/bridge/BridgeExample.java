package cn.uc.gamesdk.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.order.PayListener;
import cn.uc.gamesdk.lib.order.PayOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (see README): the host's part, then one exec of -Dservice -Daction -Dargs. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SEND_SMS",
                "android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId("460001234567890");
        if (Boolean.getBoolean("alipayInstalled")) {
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = "com.alipay.android.app";
            shadowOf(activity.getPackageManager()).installPackage(plugin);
        }
        WebView webView = new WebView(activity);
        webView.loadUrl(System.getProperty("page", "file:///android_asset/pay.html"));

        GlobalVars.paymentInfo = new PaymentInfo();
        GlobalVars.paymentInfo.setAmount(12.5f);
        GlobalVars.gameName = "demo";
        GlobalVars.sdkServerUrl = System.getProperty("server", "http://localhost:8080/");
        GlobalVars.payListener = new PayListener() {
            @Override
            public void callback(int code, PayOrderInfo order) {
                System.out.println("game's listener: code=" + code + " order=" + order.getOrderId() + " "
                        + order.getOrderAmount() + " " + order.getPayWayName());
            }
        };

        JsBridge bridge = new JsBridge(activity, webView);
        String returned = bridge.exec(System.getProperty("service"), System.getProperty("action"), "cb1",
                System.getProperty("args", "{}"));
        System.out.println("returned: " + returned);
        for (int i = 0; returned.isEmpty() && i < 1200
                && !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String js = shadowOf(webView).getLastLoadedUrl();
        System.out.println("javascript sent: " + (js.startsWith("javascript:") ? js : "none"));
    }
}
