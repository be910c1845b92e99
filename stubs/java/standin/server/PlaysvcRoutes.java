/*
 * Stand-in for the SDK's back end at api.playsvc.example (the facade's server mode): config,
 * login check, start events, keep-alive, order creation and the privacy notice. It checks each
 * signed request as RequestManager signs it (MD5 of the values in key order plus the game's app
 * key) and answers in the {"ret","msg","data"} envelope that JsonParser reads.
 */
package standin.server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class PlaysvcRoutes {

    private static final String HOST = "api.playsvc.example";
    /** The games this back end knows: app id -> app key (the game's lanc/game.properties). */
    private static final Map<String, String> APP_KEYS = new TreeMap<>();
    private static final AtomicLong ORDER_SEQ = new AtomicLong();

    static {
        APP_KEYS.put("10001", "7c3e9a1f5b2d4e6a8c0f1b3d5e7a9c2e");
    }

    private PlaysvcRoutes() {
    }

    public static void register() {
        StandInServer.route(HOST, "/sdk/conf.php", signed(request -> StandInServer.ok(new JSONObject()
                .put("app_id", request.param("app_id"))
                .put("pkg_name", request.param("pkg_name"))
                .put("server_time", System.currentTimeMillis() / 1000L))));
        StandInServer.route(HOST, "/log/event.php", request -> {
            String[] fields = request.param("data").split("\t", -1);
            if (fields.length != 17 || !"start".equals(fields[0])) {
                return StandInServer.fail(2, "bad event");
            }
            return StandInServer.ok(null);
        });
        StandInServer.route(HOST, "/user/login.php", signed(request -> {
            // The channel's user id and session, as the channel handed them to the SDK.
            if (request.param("user_id").isEmpty() || request.param("session_id").isEmpty()) {
                return StandInServer.fail(1001, "登录验证失败");
            }
            return StandInServer.ok(new JSONObject()
                    .put("user_id", request.param("user_id"))
                    .put("session_id", UUID.randomUUID().toString().replace("-", ""))
                    .put("extInfo", ""));
        }));
        StandInServer.route(HOST, "/user/alive.php", signed(request -> {
            if (request.param("user_id").isEmpty() || request.param("role_id").isEmpty()) {
                return StandInServer.fail(1002, "缺少角色信息");
            }
            return StandInServer.ok(new JSONObject()
                    .put("user_id", request.param("user_id"))
                    .put("role_id", request.param("role_id")));
        }));
        StandInServer.route(HOST, "/pay/create_order.php", signed(request -> {
            if (request.param("user_id").isEmpty()) {
                return StandInServer.fail(1003, "用户未登录");
            }
            String orderId = "LC" + request.param("app_id") + System.currentTimeMillis() + ORDER_SEQ.incrementAndGet();
            return StandInServer.ok(new JSONObject()
                    .put("orderId", orderId)
                    .put("extInfo", request.param("app_data"))
                    .put("payWay", 0));
        }));
        StandInServer.route(HOST, "/sdk/privacy.php", signed(request -> StandInServer.ok(new JSONObject()
                .put("privacy_switch", 1)
                .put("privacy_title", "用户协议与隐私政策")
                // Line breaks travel as a literal backslash-n, as the dialog expects.
                .put("privacy_content", "欢迎来到游戏（应用 " + request.param("app_id") + "）。\\n"
                        + "为登录、支付与防沉迷，我们会收集设备标识与游戏角色信息。\\n"
                        + "点击“同意”即表示您已阅读并同意《用户协议》与《隐私政策》。"))));
    }

    /** Refuses a request whose app is unknown or whose sign does not match its values. */
    private static StandInServer.Handler signed(StandInServer.Handler handler) {
        return request -> {
            String appKey = APP_KEYS.get(request.param("app_id"));
            if (appKey == null) {
                return StandInServer.fail(1, "unknown app");
            }
            StringBuilder values = new StringBuilder();
            for (Map.Entry<String, String> entry : new TreeMap<>(request.params).entrySet()) {
                if (!"sign".equals(entry.getKey())) {
                    values.append(entry.getValue());
                }
            }
            if (!md5(values + appKey).equals(request.param("sign"))) {
                return StandInServer.fail(2, "sign error");
            }
            return handler.handle(request);
        };
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
