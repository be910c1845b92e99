/*
 * Confirms payments by polling a server for each locally stored order. checkOrder with product
 * details records the order through DBOrder, then posts a delayed message to a background
 * HandlerThread. Each check signs the query, sends an HTTP GET and handles the reply in three
 * ways. A paid status reports the purchase and marks the order successful. A non-zero ret marks it
 * failed. Anything else schedules another check a minute later. setCheck turns polling on or off
 * and immediately re-checks every pending order in the database. While isCheck is false, checks
 * return without rescheduling.
 */
package com.lanbebex.sdk.order;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanbebex.sdk.Collection.CollectionManager;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class OrderCheck {
    /**
     * Message.what that the handler treats as "query this order id".
     */
    private static final int CODE_CHECK = 100;
    private Activity mActivity = LanbeBexManager.m_activity;
    private static final String CHECK_URL = "https://api.game.example/pay/query_order.php";
    private static OrderCheck instance;
    private Handler mHandler ;
    /**
     * False by default, so any check that runs before setCheck(true) is dropped.
     */
    private boolean isCheck = false;

    /**
     * The dedicated "order" thread runs the delayed checks off the caller's thread, and its
     * handler dispatches each CODE_CHECK message to checkOrder.
     */
    public OrderCheck() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("order");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == CODE_CHECK) {
                        // obj carries the order id placed there by delayCheck.
                        String order_id = (String) msg.obj;
                        checkOrder(order_id);
                    }
                }
            };
        }
    }

    public static OrderCheck getInstance() {
        if (instance == null) {
            synchronized (OrderCheck.class) {
                if (instance == null) {
                    instance = new OrderCheck();
                }
            }
        }
        return instance;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The flag is set before checkAllOrder so that the immediate checks see it. With false, each
     * check returns at once and pending orders are left until polling is enabled again.
     */
    public void setCheck(boolean check) {
        log("开启订单查询");
        isCheck = check;
        log("查询所有订单");
        checkAllOrder();
    }

    /**
     * Runs on the caller's thread and checks every pending order right away, whatever its retry
     * count. Any database exception is printed and ends the loop.
     */
    private void checkAllOrder() {
        try {
            List<DBOrder.OrderRecord> orderRecords = DBOrder.getInstance().selectAllOrders();
            if (orderRecords != null && orderRecords.size() > 0) {
                for (DBOrder.OrderRecord record : orderRecords) {
                    if (record != null) {
                        log("checkAllOrder---------开始查询订单：" + record);
                        checkOrder(record.getOrderid());
                    }
                }
            } else {
                log("checkAllOrder---------没有订单需要查询");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 服务端查询结果为1时，上报支付信息并将订单状态改为1000；
     * 服务端返回错误时将订单置为失败；其余情况延时再次查询
     */
    private void checkOrder(String order_id) {
        // Returning here also skips delayCheck, so the one-minute chain for this order stops.
        if (!isCheck){
            log("no need to checkOrder");
            return ;
        }
        try {
            log("start checkOrder");
            String app_id = LanbeBexManager.getAppId();
            long time = System.currentTimeMillis() / 1000;
            // Flat array of alternating keys and values; time is in seconds.
            String[] sign_map = {
                    "app_id", app_id,
                    "app_order_id", order_id,
                    "time", time + "",
                    "tag1", LTUtil.s_tag1,
                    "tag2", LTUtil.s_tag2,
                    "tag3", LTUtil.s_tag3,
                    "tag4", LTUtil.s_tag4,
            };

            String sign = LTUtil.getUrlSign(sign_map);

            // The string built by getUrlSign is used as the whole query string.
            final String url = CHECK_URL + "?" + sign;
            log("start checkOrder>>>url=" + url);
            LTUtil.httpGet(600, url, new LTUtil.HttpCallback() {
                @Override
                public void httpCallback(int id, int state, String str) {
                    // Starts true so that a non-zero state, ret 0 with a status other than 1, or a
                    // parse exception all lead to another check.
                    boolean delayCheck = true;
                    if (state == 0) {
                        try {
                            JSONObject result = new JSONObject(str);
                            log("result===" + result);
                            int ret = result.optInt("ret", 0);
                            if (ret == 0) {
                                JSONObject data = result.getJSONObject("data");
                                int status = data.optInt("status", 0);
                                log("status>>>>" + status);
                                if (status == 1) {
                                    JSONObject data_list = data.getJSONObject("data_list");
                                    String attribute = data_list.optString("goods_attribute");
                                    String goodsName = data_list.optString("goods_name");
                                    String goodId = data_list.optString("goods_id");
                                    int goods_num = data_list.optInt("goods_num");
                                    String channel = data_list.optString("pay_channel");
                                    String currency = data_list.optString("pay_currency");
                                    int goodsPrice = data_list.optInt("money");
                                    // The purchase is reported before delayCheck is cleared. If
                                    // reporting throws, delayCheck stays true and the order is
                                    // queried again a minute later.
                                    CollectionManager.getInstance().submitPay(attribute, goodsName, goodId, goods_num, channel, currency, goodsPrice);

                                    delayCheck=false;
                                    DBOrder.getInstance().setOrderSuccess(order_id);
                                    log("订单完成，上报支付信息>>>>"+order_id);
                                }
                            } else {
                                // Any non-zero ret, for example 2, ends polling and stores
                                // ORDER_FAIL. The retry count is not touched.
                                delayCheck=false;
                                DBOrder.getInstance().setOrderFail(order_id);
                                log("服务端终止请求>>>>"+order_id);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // No retry count is kept here, so an unresolved order is queried once a minute
                    // until it resolves or checking is turned off.
                    if (delayCheck) {
                        log("延时再次请求>>>>"+order_id);
                        delayCheck(order_id);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public entry after a payment call. It stores the order with the current user id and fixed
     * product id "1", type "gift" and pay type "1". insertOrder skips an existing id, but the
     * first check is still scheduled.
     */
    public void checkOrder(String order_id, String productName, int money) {
        log("checkOrder>>>>orderId=" + order_id + ">>>>>");
        DBOrder.OrderRecord bean = new DBOrder.OrderRecord();
        bean.setUid(LTUserData.s_curUserId);
        bean.setOrderid(order_id);
        bean.setProductName(productName);
        bean.setProductId("1");
        bean.setProductType("gift");
        bean.setPayType("1");
        bean.setMoney(money);
        DBOrder.getInstance().insertOrder(bean);
        delayCheck(order_id);
    }

    private void delayCheck(String order_id) {
        Message message = Message.obtain();
        message.what = CODE_CHECK;
        message.obj = order_id;
        // 1000*60 = 60,000 ms, so each check runs about one minute after it is scheduled.
        mHandler.sendMessageDelayed(message, 1000*60);
    }

    private void checkAll() {
        checkAllOrder();
    }

    private void log(String msg) {
        LogUtil.warning("OrderCheck>>>" + msg);
    }
}
