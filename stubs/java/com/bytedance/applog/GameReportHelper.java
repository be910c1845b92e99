/*
 * Stand-in for the ByteDance AppLog attribution SDK's game events (see AppLog): each is recorded
 * and logged with its values.
 */
package com.bytedance.applog;

public final class GameReportHelper {

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register", "method=" + method, "success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int amount) {
        AppLog.record("purchase", "type=" + contentType, "name=" + contentName, "id=" + contentId,
                "num=" + contentNum, "channel=" + paymentChannel, "currency=" + currency,
                "success=" + isSuccess, "amount=" + amount);
    }
}
