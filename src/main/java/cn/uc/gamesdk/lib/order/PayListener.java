package cn.uc.gamesdk.lib.order;

public interface PayListener {
    void callback(int code, PayOrderInfo order);
}
