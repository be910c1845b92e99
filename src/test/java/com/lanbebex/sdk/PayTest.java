/*
 * Drives the channel SDK's payment flow end to end through LancSdk.pay under Robolectric. It
 * checks the pay screen, the create-order and query-order requests the server receives, the local
 * DBOrder table and the result screens. Before each test, initAndLogIn logs in a fresh account, so
 * every order carries a real user id. createOrder ties one button click to exactly one new create
 * request and one new order row. nextCheck moves OrderCheck's polling on a minute at a time, so
 * each query round can be checked on its own. DBOrder's singleton rows and LanbeBexManager's
 * static pay flags are shared by all tests.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Game.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.UserInfo;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.fragment.PayFailFragment;
import com.lanbebex.sdk.fragment.PaySuccessFragment;
import com.lanbebex.sdk.fragment.PayViewFragment;
import com.lanbebex.sdk.order.DBOrder;
import com.lanbebex.sdk.order.OrderCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.GamePayRoutes;
import standin.server.StandInServer;
import testsupport.Game;
import testsupport.Wait;

/** The channel's payment jobs, run from LancSdk as a game calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The account logged in before each test; the create request and the recorded order must both
     * carry its user id.
     */
    private UserInfo user;

    /** The game inits the SDK and logs in a fresh account through the login screen. */
    @Before
    public void initAndLogIn() {
        Game game = Game.start();
        game.login(newName("pay"), "pass123");
        user = game.listener.user;
        // Login may have started activities; clearing them makes started() see only the activity a
        // payment opens.
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * Builds the order as a game passes it. Only the amount, product name and order id vary, which
     * are the fields the refusal test changes (0.005, an empty name, an empty order id).
     */
    private static PaymentInfo payment(float amount, String name, String orderId) {
        PaymentInfo payment = new PaymentInfo();
        payment.setOrderId(orderId);
        payment.setAmount(amount);
        payment.setProductName(name);
        payment.setProductDesc("a bag of gems");
        payment.setExtension("ext");
        return payment;
    }

    /** The pay screen as LancSdk.pay opens it. */
    private static Activity openPay(float amount) {
        // Each call uses a fresh game order id; started() then asserts that the next launched
        // activity is the SDK's pay activity and builds it.
        LancSdk.getInstance().pay(payment(amount, "gems", newName("game")));
        return started(LanbeBexActivity.class);
    }

    /**
     * Counts the order queries the server got for one game order id, matched on app_order_id;
     * nextCheck uses the count to tell when OrderCheck has polled again.
     */
    private static int queries(String orderId) {
        int n = 0;
        for (StandInServer.Request r : requests("/pay/query_order.php")) {
            if (r.param("app_order_id").equals(orderId)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Collects the ids of the rows selectAllOrders returns; createOrder compares two of these
     * snapshots.
     */
    private static List<String> pendingOrders() {
        List<String> ids = new ArrayList<>();
        for (DBOrder.OrderRecord r : DBOrder.getInstance().selectAllOrders()) {
            ids.add(r.getOrderid());
        }
        return ids;
    }

    /** Picks a pay type on the pay screen and returns the order the server created and the SDK recorded. */
    private static String createOrder(Activity pay, String button) {
        // The counts are taken before the click, so the new create request and the new row can be
        // told apart from leftovers of earlier tests.
        int before = requests("/pay/create_order.php").size();
        List<String> pending = pendingOrders();
        click(pay, button);
        // The pay screen finishing marks the end of order creation, so the counts are compared
        // only after it.
        Wait.until(() -> pay.isFinishing());
        assertEquals(before + 1, requests("/pay/create_order.php").size());
        List<String> added = pendingOrders();
        // Removing the earlier ids leaves only the rows this click added; exactly one must remain,
        // and its id is returned.
        added.removeAll(pending);
        assertEquals(1, added.size());
        return added.get(0);
    }

    @Test
    public void payLoggedInCreatesTheOrderAndShowsTheFailPageForTheUnpaidAnswer() {
        // An amount of 6f shows as "6.00元" and is sent as money "600", so amounts reach the server
        // in hundredths.
        Activity pay = openPay(6f);
        assertTrue(screen(pay) instanceof PayViewFragment);
        assertEquals("gems", text(pay, "lanbebex_pay_goods_name"));
        assertEquals("6.00元", text(pay, "lanbebex_pay_money"));

        String orderId = createOrder(pay, "lanbebex_pay_alipay");
        List<StandInServer.Request> created = requests("/pay/create_order.php");
        // The last create request is the one just made, because createOrder checked that the count
        // grew by one.
        StandInServer.Request create = created.get(created.size() - 1);
        assertEquals(user.getUserId(), create.param("user_id"));
        assertEquals("600", create.param("money"));
        assertEquals("alipay", create.param("pay_type"));
        DBOrder.OrderRecord record = DBOrder.getInstance().selectOrder(orderId);
        // A freshly created order is stored as ORDER_START with this user's id, the product name
        // and amount 6.
        assertEquals(DBOrder.ORDER_START, record.getStatus());
        assertEquals(user.getUserId(), record.getUid());
        assertEquals("gems", record.getProductName());
        assertEquals(6f, record.getMoney(), 0f);

        // With no payment made, the payment plugin reports a cancelled transaction as a toast, and
        // the SDK opens the status activity on its fail fragment.
        assertEquals("onIpaynowTransResult:交易状态:取消", ShadowToast.getTextOfLatestToast());
        Activity status = started(LanbeBexPayStatusActivity.class);
        assertTrue(screen(status) instanceof PayFailFragment);
        click(status, "lanbebex_pay_fail_btn");
        assertTrue(status.isFinishing());

        // A second pay screen, here for 1, must consume the back key and finish itself.
        Activity again = openPay(1f);
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void payRefusesTooSmallAmountEmptyGoodsNameAndEmptyOrderId() {
        // 0.005 is below the one-fen minimum, so pay refuses it with a toast and opens nothing.
        LancSdk.getInstance().pay(payment(0.005f, "gems", newName("game")));
        assertEquals("支付金额不能小于1分钱", ShadowToast.getTextOfLatestToast());
        // Saving the toast count shows that an empty product name and an empty order id are both
        // refused silently, with no activity started.
        int toasts = ShadowToast.shownToastCount();
        LancSdk.getInstance().pay(payment(6f, "", newName("game")));
        LancSdk.getInstance().pay(payment(6f, "gems", ""));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // 0.01, exactly one fen, is the smallest amount accepted and opens the pay screen.
        LancSdk.getInstance().pay(payment(0.01f, "gems", newName("game")));
        assertTrue(screen(started(LanbeBexActivity.class)) instanceof PayViewFragment);
    }

    @Test
    public void webPayOpensThePayPageAndHandsTheWeixinLinkToTheApp() {
        // The wechat button creates an order and opens the web pay activity; its intent carries a
        // page URL that includes the new order id.
        String orderId = createOrder(openPay(6f), "lanbebex_pay_wechat");
        Activity web = started(LanbeBexPayActivity.class);
        String url = web.getIntent().getStringExtra(PayViewFragment.EXTRA_PAY_URL);
        assertTrue(url, url.startsWith("https://api.game.example/pay/page.html?order_id=" + orderId));
        WebView webView = (WebView) view(web, "lanbebex_pay_web_view");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // rebuilt, e.g. on rotation: still one page
        Activity rebuilt = Robolectric.buildActivity(LanbeBexPayActivity.class, web.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) view(rebuilt, "lanbebex_pay_activity")).getChildCount());

        // the page's link, as the web view would follow it
        final String[] page = new String[1];
        LTUtil.httpGet(0, url, (t, code, result) -> page[0] = result);
        Wait.until(() -> page[0] != null);
        String link = page[0].replaceFirst("(?s).*href=\"(weixin://[^\"]+)\".*", "$1");
        assertTrue(link, link.startsWith("weixin://wap/pay?"));

        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
        // phone appears to lack the app.
        shadowOf(app()).checkActivities(true);
        // The web view client still claims the link, toasts that the app is missing and keeps the
        // pay page open.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());

        // Registering a resolver for the link's exact view intent lets the same call start that
        // intent and finish the pay page.
        Intent wechat = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo wechatApp = new ResolveInfo();
        wechatApp.activityInfo = new ActivityInfo();
        wechatApp.activityInfo.packageName = "com.tencent.mm";
        wechatApp.activityInfo.name = "com.tencent.mm.PayActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(wechat, wechatApp);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        assertTrue(web.isFinishing());
    }

    /** When OrderCheck's thread runs its next query; ZERO when none is scheduled. */
    private static Duration nextQuery() {
        // OrderCheck runs on a looper thread named "order"; the time of its next scheduled task
        // shows whether another query is queued.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("order")) {
                return shadowOf(looper).getNextScheduledTaskTime();
            }
        }
        return Duration.ZERO;
    }

    /** Once the last answer has scheduled the next query, lets OrderCheck's minute pass. */
    private static void nextCheck(String orderId, int queries) {
        // Waits until a query is queued, then moves the main looper 61 seconds forward, just past
        // one minute, and waits until the server has seen at least the expected number of queries
        // for the order.
        Wait.until(() -> !nextQuery().isZero());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Wait.until(() -> queries(orderId) >= queries);
    }

    private static boolean paymentReported(String userId) {
        // Looks in the debug log requests for one with evt "3", this user id and money "6"; that
        // is how the paid order's report is recognised.
        for (StandInServer.Request r : requests("/log/debug.php")) {
            if (r.param("evt").equals("3") && r.param("user_id").equals(userId) && r.param("money").equals("6")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void orderCheckKeepsUnpaidOrdersPendingFailsUnknownOnesAndReportsPaidOnes() {
        // One order is created through the pay screen, so the server knows it but sees it unpaid;
        // the other is handed straight to OrderCheck under an id the server never created.
        String paid = createOrder(openPay(6f), "lanbebex_pay_alipay");
        String unknown = newName("unknown");
        OrderCheck.getInstance().checkOrder(unknown, "gems", 6);

        // First round: the unknown order is queried once and set to ORDER_FAIL, while the unpaid
        // order stays ORDER_START.
        nextCheck(paid, 1);
        Wait.until(() -> DBOrder.getInstance().selectOrder(unknown).getStatus() == DBOrder.ORDER_FAIL);
        assertEquals(1, queries(unknown));
        assertEquals(DBOrder.ORDER_START, DBOrder.getInstance().selectOrder(paid).getStatus());

        // Second round: the failed order is not queried again, and no payment is reported.
        nextCheck(paid, 2);
        assertEquals(DBOrder.ORDER_START, DBOrder.getInstance().selectOrder(paid).getStatus());
        assertEquals(1, queries(unknown));
        assertFalse(paymentReported(user.getUserId()));

        // Once the server marks the order paid, the third round sets ORDER_SUCCESS and sends the
        // report, and nothing is left scheduled on the order thread.
        GamePayRoutes.markPaid(paid);
        nextCheck(paid, 3);
        Wait.until(() -> DBOrder.getInstance().selectOrder(paid).getStatus() == DBOrder.ORDER_SUCCESS);
        Wait.until(() -> paymentReported(user.getUserId()));
        assertTrue(nextQuery().isZero());
    }

    /**
     * A bare row for user "u1"; its status and retry count are left to whatever insertOrder sets.
     */
    private static DBOrder.OrderRecord order(String id) {
        DBOrder.OrderRecord record = new DBOrder.OrderRecord();
        record.setUid("u1");
        record.setOrderid(id);
        record.setProductName("gems");
        record.setMoney(6);
        return record;
    }

    @Test
    public void dbOrderKeepsOneRowPerOrderAndPicksTheLeastRetriedPendingOne() {
        DBOrder db = DBOrder.getInstance();
        // Failing every existing row first means getStartOrders can only pick one of the two rows
        // added here.
        for (DBOrder.OrderRecord pending : db.selectAllOrders()) {
            db.setOrderFail(pending.getOrderid());
        }
        String a = newName("dbA"), b = newName("dbB");
        db.insertOrder(order(a));
        db.insertOrder(order(b));
        // With a retried once and b not at all, b is picked; after b reaches two retries, a, with
        // one, is picked, so the least retried pending row comes first.
        db.updateOrderRetry(a);
        assertEquals(b, db.getStartOrders().getOrderid());
        db.updateOrderRetry(b);
        db.updateOrderRetry(b);
        assertEquals(a, db.getStartOrders().getOrderid());

        // Inserting b again after it failed keeps the existing row, still failed with two retries,
        // so insertOrder does not overwrite an id that is already stored.
        db.setOrderFail(b);
        db.insertOrder(order(b));
        assertEquals(DBOrder.ORDER_FAIL, db.selectOrder(b).getStatus());
        assertEquals(2, db.selectOrder(b).getRetry());
        assertEquals(a, db.getStartOrders().getOrderid());
        // Nine more retries bring a to ten, after which getStartOrders returns null, while
        // selectAllOrders still returns one row.
        for (int i = 0; i < 9; i++) {
            db.updateOrderRetry(a);
        }
        assertNull(db.getStartOrders());
        assertEquals(1, db.selectAllOrders().size());

        // setOrderStart makes b the pick again; marking a successful still leaves selectAllOrders
        // at one row.
        db.setOrderStart(b);
        db.setOrderSuccess(a);
        assertEquals(b, db.getStartOrders().getOrderid());
        assertEquals(DBOrder.ORDER_SUCCESS, db.selectOrder(a).getStatus());
        assertEquals(1, db.selectAllOrders().size());
    }

    @Test
    public void statusScreenShowsSuccessFirstAndTheNextPaymentItsOwnResult() {
        // With both flags at 2, the success fragment is shown first; once its button closes that
        // screen, the next status screen shows the fail fragment.
        LanbeBexManager.PAY_SUCCESS_STATUS = 2;
        LanbeBexManager.PAY_FAIL_STATUS = 2;
        Activity status = Robolectric.buildActivity(LanbeBexPayStatusActivity.class).setup().get();
        assertTrue(screen(status) instanceof PaySuccessFragment);
        click(status, "lanbebex_pay_success_btn");
        assertTrue(status.isFinishing());

        assertTrue(screen(Robolectric.buildActivity(LanbeBexPayStatusActivity.class).setup().get()) instanceof PayFailFragment);

        // With PAY_FAIL_STATUS at 0, the status screen adds no fragment at all.
        LanbeBexManager.PAY_FAIL_STATUS = 0;
        assertNull(screen(Robolectric.buildActivity(LanbeBexPayStatusActivity.class).setup().get()));
        // Set back to 1 because the static field outlives this test.
        LanbeBexManager.PAY_FAIL_STATUS = 1;
    }
}
