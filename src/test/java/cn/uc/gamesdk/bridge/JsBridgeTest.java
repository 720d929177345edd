package cn.uc.gamesdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.order.PayListener;
import cn.uc.gamesdk.lib.order.PayOrderInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SdkServerStub;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    private TelephonyManager phone;
    private WebView webView;
    private JsBridge bridge;
    private int calls;
    private final List<String> notified = new ArrayList<String>();
    private final List<String> requests = new ArrayList<String>();
    private String answer = "{\"code\":0,\"msg\":\"unpaid\"}";
    private HttpServer server;
    private SdkServerStub stub;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SEND_SMS",
                "android.permission.READ_PHONE_STATE");
        phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("46000123");
        webView = new WebView(activity);
        webView.loadUrl("file:///android_asset/pay.html");
        bridge = new JsBridge(activity, webView);
        GlobalVars.payListener = new PayListener() {
            @Override
            public void callback(int code, PayOrderInfo order) {
                notified.add(code + " " + order.getOrderId() + " " + order.getOrderAmount() + " "
                        + order.getPayWay() + " " + order.getPayWayName());
            }
        };
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        if (stub != null) {
            stub.stop();
        }
    }

    /** a server that keeps each request (GET: its User-Agent and Referer) and gives the answer set */
    private String serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                requests.add("GET".equals(ex.getRequestMethod()) ? ex.getRequestHeaders().getFirst("User-Agent")
                        + " " + ex.getRequestHeaders().getFirst("Referer")
                        : new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                byte[] bytes = answer.getBytes("UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private String startStub(int port) throws Exception {
        stub = new SdkServerStub(port);
        return GlobalVars.sdkServerUrl = "http://localhost:" + stub.start() + "/";
    }

    private JSONObject sent(int i) throws Exception {
        return new JSONObject(requests.get(i)).getJSONObject("data");
    }

    private JSONObject exec(String service, String action, String args) throws Exception {
        return new JSONObject(bridge.exec(service, action, "cb0", args));
    }

    /** the result that the page's success callback gets */
    private JSONObject callback(String service, String action, String args) throws Exception {
        String id = "cb" + ++calls;
        assertEquals("", bridge.exec(service, action, id, args));
        String prefix = "javascript:JsBridge.callbackSuccess(\"" + id + "\",";
        for (int i = 0; i < 400 && !shadowOf(webView).getLastLoadedUrl().startsWith(prefix); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String js = shadowOf(webView).getLastLoadedUrl();
        return new JSONObject(js.substring(prefix.length(), js.lastIndexOf(',')));
    }

    @Test
    public void execAnswersErrorsForUnknownServiceActionAndBadArgs() throws Exception {
        assertEquals("Service=No,Action=a not found", exec("No", "a", "{}").getString("msg"));
        assertEquals("Service=PayService,Action=a not found", exec("PayService", "a", "{}").getString("msg"));
        assertTrue(exec("PayService", "exitSdk", "{x").getString("msg").startsWith("Method=exitSdk,Error="));
    }

    @Test
    public void getPaymentInfoGivesTheGamesInfoOrDefaults() throws Exception {
        GlobalVars.paymentInfo = null;
        assertEquals(0, exec("PayService", "getPaymentInfo", "{}").getJSONObject("data").getDouble("amount"), 0);
        GlobalVars.paymentInfo = new PaymentInfo();
        GlobalVars.paymentInfo.setAmount(12.5f);
        assertEquals(12.5, exec("PayService", "getPaymentInfo", "{}").getJSONObject("data").getDouble("amount"), 0);
    }

    @Test
    public void payNotifyCpTellsTheGameWithCodeOneByDefault() throws Exception {
        String order = "{\"orderId\":\"A1\",\"orderAmount\":6,\"payWay\":3,\"payWayName\":\"card\"";
        assertTrue(exec("PayService", "payNotifyCp", order + "}").getBoolean("success"));
        exec("PayService", "payNotifyCp", order + ",\"code\":0}");
        assertEquals("[1 A1 6.0 3 card, 0 A1 6.0 3 card]", notified.toString());
    }

    @Test
    public void exitSdkFinishesTheActivity() throws Exception {
        exec("PayService", "exitSdk", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsSendMessageSendsOrSaysWhyNot() throws Exception {
        String sms = "{\"dstAddr\":\"10086\",\"text\":\"hello\"}";
        assertTrue(exec("PhoneService", "smsSendMessage", sms).getBoolean("success"));
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        shadowOf(activity.getApplication()).denyPermissions("android.permission.SEND_SMS");
        assertEquals("应用程序没有发送短信的权限", exec("PhoneService", "smsSendMessage", sms).getString("msg"));
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("SIM卡不可用", exec("PhoneService", "smsSendMessage", sms).getString("msg"));
    }

    @Test
    public void alixPayAsksToInstallThePluginOrPassesItsResult() throws Exception {
        String pay = "{\"payInfo\":\"out_trade_no=\\\"T1\\\"\"}";
        assertEquals(-9, callback("PayService", "alixPay", pay).getInt("code"));
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.alipay.android.app";
        shadowOf(activity.getPackageManager()).installPackage(plugin);
        JSONObject data = callback("PayService", "alixPay", pay).getJSONObject("data");
        assertEquals("6001 out_trade_no=\"T1\"", data.getString("resultStatus") + " " + data.getString("result"));
        assertTrue(data.getString("rawResult").startsWith("resultStatus={6001};"));
    }

    @Test
    public void callSdkServerSendsThePasswordEncryptedAndKeepsTheNewSid() throws Exception {
        String login = "{\"service\":\"account.login\",\"data\":{\"name\":\"u1\",\"password\":\"p1\"}}";
        int port = Integer.parseInt(startStub(0).replaceAll("\\D", ""));
        JSONObject result = callback("SdkServerService", "callSdkServer", login);
        assertEquals(GlobalVars.currentSid, result.getJSONObject("data").getString("sid"));
        stub.stop();
        startStub(port);
        assertTrue(callback("SdkServerService", "callSdkServer", login).getBoolean("success"));
    }

    @Test
    public void callSdkServerAnswersFailingCodes() throws Exception {
        startStub(0);
        String url = "{\"url\":\"" + serve() + "\"";
        String login = url + ",\"service\":\"account.login\",\"data\":{\"password\":\"p1\"}}";
        answer = "{\"code\":133}";
        assertEquals("网络错误。", callback("SdkServerService", "callSdkServer", login).getString("msg"));
        answer = "{\"code\":134}";
        assertEquals("验证失败，请重新输入密码！", callback("SdkServerService", "callSdkServer", login).getString("msg"));
        answer = "{\"code\":7,\"msg\":\"busy\"}";
        assertEquals("busy", callback("SdkServerService", "callSdkServer", login).getString("msg"));
        assertEquals("", callback("SdkServerService", "callSdkServer", url + "}").getString("msg"));
        assertEquals(4, requests.size());
    }

    @Test
    public void cmccGamePayVisitsThePagesThenSendsThePayRequest() throws Exception {
        String url = serve();
        String pay = "{\"loginUrl\":\"" + url + "login\",\"downUrl\":\"" + url + "down\",\"payUrl\":\"" + url
                + "\",\"ua\":\"UA1\",\"referUrl\":\"http://r/\",\"token\":\"t1\",\"tradeId\":\"T1\",\"orderAmount\":5}";
        assertEquals("unpaid", callback("PayService", "cmccGamePay", pay).getString("msg"));
        assertEquals("[UA1 http://r/, UA1 http://r/]", requests.subList(0, 2).toString());
        JSONObject data = sent(2);
        assertEquals("t1 T1 5 46000123 localhost 1", data.getString("token") + " " + data.get("tradeId") + " "
                + data.get("orderAmount") + " " + data.get("imsi") + " " + data.get("payDomain") + " " + data.get("noMsisdn"));
    }

    @Test
    public void cmccGamePaySendsTheKeptMsisdnAndTheDomainOfTheHttpPage() throws Exception {
        String pay = "{\"payUrl\":\"" + serve() + "\"}";
        answer = "{\"code\":1,\"data\":{\"msisdn\":\"139\",\"payKey\":\"K1\"}}";
        callback("PayService", "cmccGamePay", pay);
        webView.loadUrl("http://game.test/pay.html");
        callback("PayService", "cmccGamePay", pay);
        JSONObject data = sent(1);
        assertEquals("139 K1 0 game.test", data.getString("msisdn") + " " + data.get("payKey") + " "
                + data.get("noMsisdn") + " " + data.get("payDomain"));
        webView.loadUrl("file:///android_asset/pay.html");
        assertEquals("", callback("PayService", "cmccGamePay", "{\"payUrl\":\"bad\"}").getString("msg"));
        assertEquals(2, requests.size());
    }

    @Test
    public void cmccPayAsksTheSdkServer() throws Exception {
        GlobalVars.sdkServerUrl = serve();
        GlobalVars.gameName = "g1";
        assertEquals("unpaid", callback("PayService", "cmccPay", "{\"payAmount\":10}").getString("msg"));
        assertEquals("10 g1 46000123", sent(0).get("payAmount") + " " + sent(0).get("gameName") + " " + sent(0).get("imsi"));
    }
}
