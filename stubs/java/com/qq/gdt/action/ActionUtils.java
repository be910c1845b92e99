/*
 * Stand-in for the Tencent GDT user-action attribution SDK's game actions (see GDTAction): each is
 * recorded and logged with its values.
 */
package com.qq.gdt.action;

public final class ActionUtils {

    private ActionUtils() {
    }

    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.record("REGISTER", "method=" + method, "success=" + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        GDTAction.record("PURCHASE", "type=" + type, "name=" + name, "id=" + id, "num=" + num,
                "channel=" + channel, "currency=" + currency, "value=" + value, "success=" + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        GDTAction.record("CREATE_ROLE", "name=" + roleName);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("UPDATE_LEVEL", "level=" + level);
    }
}
