package cn.uc.gamesdk.lib.pay;

public class PayParams {
    private int delayDown;
    private int delayLogin;
    private String loginUrl;
    private String downUrl;
    private String referUrl;
    private String ua;
    private String imsi;
    private String payKey;
    private String msisdn;

    public int getDelayDown() {
        return delayDown;
    }

    public void setDelayDown(int delayDown) {
        this.delayDown = delayDown;
    }

    public int getDelayLogin() {
        return delayLogin;
    }

    public void setDelayLogin(int delayLogin) {
        this.delayLogin = delayLogin;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPayKey() {
        return payKey;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
