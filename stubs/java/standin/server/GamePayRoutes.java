/*
 * Stand-in for the SDK's back end: the billing routes of api.game.example. It is billing, so
 * orders stay unpaid; only a test may mark one paid through markPaid.
 * - /pay/create_order.php records an order (money in fen) for the logged-in user (user_id and
 *   session_id) and answers {order_id, pay_data, pay_url}. pay_data is the order as a query
 *   string for the payment plugin. Rule for web pay: pay_type "wxpay" (WeChat) is paid on a
 *   page, so pay_url is that page; any other pay type (e.g. "alipay") answers pay_url "" and is
 *   paid through the plugin.
 * - /pay/page.html?order_id=... is the plain web pay page with a weixin:// link.
 * - /pay/query_order.php?app_order_id=<order_id> answers status 0 while unpaid, status 1 with
 *   data_list (money in whole yuan) once paid, and ret 1 for an unknown order.
 */
package standin.server;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class GamePayRoutes {
    static final String HOST = "api.game.example";

    static final class Order {
        String orderId, goodsName, payType;
        int fen;
        volatile boolean paid;
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    private GamePayRoutes() {
    }

    public static void register() {
        StandInServer.route(HOST, "/pay/create_order.php", GamePayRoutes::createOrder);
        StandInServer.route(HOST, "/pay/query_order.php", GamePayRoutes::queryOrder);
        StandInServer.route(HOST, "/pay/page.html", GamePayRoutes::page);
    }

    /** Test-only: the order is paid from now on. */
    public static void markPaid(String orderId) {
        ORDERS.get(orderId).paid = true;
    }

    private static String createOrder(StandInServer.Request r) throws Exception {
        GameAccountRoutes.Account account = GameAccountRoutes.findBySession(r.param("session_id"));
        if (account == null || !account.userId.equals(r.param("user_id"))) {
            return StandInServer.fail(1, "请先登录");
        }
        int fen;
        try {
            fen = Integer.parseInt(r.param("money"));
        } catch (NumberFormatException e) {
            fen = 0;
        }
        if (fen < 1 || r.param("goods_name").isEmpty()) {
            return StandInServer.fail(2, "订单信息错误");
        }
        Order order = new Order();
        order.orderId = "LB" + System.currentTimeMillis() + SEQ.incrementAndGet();
        order.goodsName = r.param("goods_name");
        order.payType = r.param("pay_type");
        order.fen = fen;
        ORDERS.put(order.orderId, order);

        String payData = "order_id=" + order.orderId + "&money=" + fen + "&goods_name="
                + URLEncoder.encode(order.goodsName, "UTF-8") + "&pay_type=" + order.payType;
        String payUrl = "wxpay".equals(order.payType)
                ? "https://" + HOST + "/pay/page.html?order_id=" + order.orderId : "";
        return StandInServer.ok(new JSONObject()
                .put("order_id", order.orderId)
                .put("pay_data", payData)
                .put("pay_url", payUrl));
    }

    private static String queryOrder(StandInServer.Request r) throws Exception {
        Order order = ORDERS.get(r.param("app_order_id"));
        if (order == null) {
            return StandInServer.fail(1, "订单不存在");
        }
        JSONObject data = new JSONObject().put("status", order.paid ? 1 : 0);
        if (order.paid) {
            data.put("data_list", new JSONObject()
                    .put("goods_attribute", "")
                    .put("goods_name", order.goodsName)
                    .put("goods_id", "1")
                    .put("goods_num", 1)
                    .put("pay_channel", order.payType)
                    .put("pay_currency", "CNY")
                    .put("money", order.fen / 100));
        }
        return StandInServer.ok(data);
    }

    private static String page(StandInServer.Request r) {
        Order order = ORDERS.get(r.param("order_id"));
        if (order == null) {
            return "<html><body><p>订单不存在</p></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body>"
                + "<p>" + order.goodsName + " " + String.format("%.2f", order.fen / 100f) + "元</p>"
                + "<p><a href=\"weixin://wap/pay?prepayid=" + order.orderId + "\">打开微信支付</a></p>"
                + "</body></html>";
    }
}
