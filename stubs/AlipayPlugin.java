/*
 * Stand-in for the Alipay plugin's pay call (the plugin app com.alipay.android.app is not
 * part of this project). It answers every order unpaid, in the plugin's key={value};... form.
 */
package stubs;

public class AlipayPlugin {
    public static String pay(String payInfo) {
        // Only echoes payInfo; the real plugin carries out the payment.
        return "resultStatus={6001};memo={未支付};result={" + payInfo + "}";
    }
}
