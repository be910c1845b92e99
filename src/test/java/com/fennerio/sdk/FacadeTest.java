/*
 * Robolectric tests that drive the LancSdk facade end to end. They cover start-up configuration,
 * the permission dialog, splash and privacy, the signed configuration and start report, login,
 * ordering, role keep-alives, exit, anti-addiction and request signing. StandInServer answers the
 * SDK's HTTP calls and records them, and requests and last read those records for the API host.
 * initialisedGame grants permissions beforehand so init completes without a dialog, and serverGame
 * adds the base request fields; Wait.until polls for asynchronous results. Tests that touch static
 * SDK state, such as LTUtil.s_payInfo or LTUserData.s_curUserId, null or reset it so waits see
 * fresh values.
 */
package com.fennerio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Game.PERMISSIONS;
import static testsupport.Game.app;
import static testsupport.Game.newActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.SplashActivity;
import com.fennerio.sdk.base.manager.RequestManager;
import com.fennerio.sdk.base.manager.SdkManager;
import com.fennerio.sdk.base.model.GameConfig;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.SdkParams;
import com.fennerio.sdk.base.utils.DeviceUtils;
import com.fennerio.sdk.base.utils.ResourceUtils;
import com.fennerio.sdk.channel.ChannelSdk;
import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;
import testsupport.Game;
import testsupport.Game.Listener;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {

    /**
     * The key the configuration test expects from the game's properties and the signing test
     * appends before hashing.
     */
    private static final String APP_KEY = "7c3bfbe6aeb1b9561ed5809a2523ae58";

    @BeforeClass
    public static void startServer() {
        // Started once before all tests, so recorded requests accumulate across tests; tests count
        // them first and compare afterwards.
        StandInServer.start();
    }

    /** The game's activity after LancSdk.init, with the permissions granted beforehand. */
    private static Activity initialisedGame(final Listener listener) {
        // Granting beforehand lets init finish without the permission dialog that
        // initAsksForPermissionsThenInitialisesTheChannel answers by hand.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // A fixed ANDROID_ID, which the start report test expects back at index 14.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c9e0b7d3f2468");
        Activity activity = newActivity();
        LancSdk.getInstance().init(activity, listener);
        // init finishes asynchronously, so this blocks until the listener's inited flag is set.
        Wait.until(() -> listener.inited);
        return activity;
    }

    /** As initialisedGame, with the fields initAnySdk gives every server request (no second keep-alive timer). */
    private static Activity serverGame(Listener listener) {
        Activity activity = initialisedGame(listener);
        RequestManager.getInstance().initBaseRequestMap(activity);
        return activity;
    }

    /** Answers Android's permission dialog the way the user would. */
    private static void answerPermissionDialog(Activity activity, boolean grant) {
        // Lets queued main-thread work run so that the permission request has been started.
        Wait.mainLooper();
        // Robolectric records the permission request as an activity started for result; its intent
        // lists the requested names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("permission dialog shown", request);
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The SDK must ask for exactly PERMISSIONS, in that order.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(names));
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // On grant the app then really holds the permissions; on denial each name is marked as
        // wanting a rationale.
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        } else {
            for (String name : names) {
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
            }
        }
        // Delivers the result in the same extras the platform's permission activity uses, so the
        // activity's permission callback runs.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Wait.mainLooper();
    }

    private static List<StandInServer.Request> requests(String path) {
        // Only requests to this host are returned.
        return Game.requests("api.playsvc.example", path);
    }

    private static StandInServer.Request last(String path) {
        // Throws if no request on the path was recorded, since index -1 is out of range.
        List<StandInServer.Request> found = requests(path);
        return found.get(found.size() - 1);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x keeps leading zeros, so every digest becomes 32 lowercase hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static HashMap<String, String> channelLogin(String userId, String sessionId) {
        // The user_id and session_id pair that a channel login hands to onSdkLoginSuccess.
        HashMap<String, String> ext = new HashMap<>();
        ext.put("user_id", userId);
        ext.put("session_id", sessionId);
        return ext;
    }

    @Test
    public void startUpReadsGamePropertiesAndReachesChannelApplication() {
        GameConfig config = LancSdk.getInstance().getGameConfig();
        // Values read from the game's properties at start-up.
        assertEquals(10001, config.getAppId());
        assertEquals(APP_KEY, config.getAppKey());
        assertEquals(3, config.getChannelId());
        assertEquals(301, config.getSubId());
        assertFalse(config.isLandscape());
        assertEquals("210001", LancSdk.getInstance().getSdkParams().getString("TT_AppId"));
        assertSame(app(), LancSdk.getInstance().getApplication());

        // Clearing the plugin first shows that onProxyCreate is what creates it.
        LanbeBexManager.ipaynowPlugin = null;
        LancSdk.getInstance().onProxyCreate();
        assertNotNull(LanbeBexManager.ipaynowPlugin);
    }

    @Test
    public void initAsksForPermissionsThenInitialisesTheChannel() {
        Listener listener = new Listener();
        Activity activity = newActivity();
        LancSdk.getInstance().init(activity, listener);
        // Without pre-granted permissions init waits for the dialog, so nothing is initialised
        // yet.
        assertFalse(listener.inited);

        answerPermissionDialog(activity, true);
        Wait.until(() -> listener.inited);
        // The channel receives the game's app id as a string.
        assertEquals("10001", LanbeBexManager.getAppId());
    }

    @Test
    public void deniedPermissionLeavesTheSdkUninitialised() {
        Listener listener = new Listener();
        Activity activity = newActivity();
        LancSdk.getInstance().init(activity, listener);

        answerPermissionDialog(activity, false);
        // Denial leaves inited false and ends with the missing-permission toast.
        assertFalse(listener.inited);
        assertEquals("当前应用缺少必要权限，请到手机设置界面开启所需权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashShowsImageThenServerPrivacyAndAcceptStartsTheGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = (ImageView) shadowOf(splash).getContentView();
        // After 100 ms on the main looper the splash image is already set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(image.getDrawable());

        // Three more seconds bring up the privacy dialog, whose text names the app id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(ResourceUtils.getId(splash, "lanc_privacy_message_title"));
        TextView content = dialog.findViewById(ResourceUtils.getId(splash, "lanc_privacy_message_content"));
        assertEquals("用户协议与隐私政策", title.getText().toString());
        assertTrue(content.getText().toString().contains("（应用 10001）。\n"));
        // Counted before accepting so the test can show that the second start sends no new privacy
        // request.
        int privacyRequests = requests("/sdk/privacy.php").size();

        // Accepting starts the game's activity by the lanc.game.MAIN action and finishes the
        // splash.
        dialog.findViewById(ResourceUtils.getId(splash, "lanc_privacy_message_button_accept")).performClick();
        assertEquals("lanc.game.MAIN", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());

        // Remembered: the next start goes on to the game without asking the server again.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("lanc.game.MAIN", shadowOf(again).getNextStartedActivity().getAction());
        assertEquals(privacyRequests, requests("/sdk/privacy.php").size());
    }

    @Test
    public void initAnySdkSendsSignedConfAndStartReport() throws Exception {
        Activity activity = initialisedGame(new Listener());
        int events = requests("/log/event.php").size();
        // initAnySdk sends the configuration request and then the start event; waiting for a new
        // event request covers both.
        LancSdk.getInstance().initAnySdk();
        Wait.until(() -> requests("/log/event.php").size() > events);

        StandInServer.Request conf = last("/sdk/conf.php");
        assertEquals("10001", conf.param("app_id"));
        assertEquals(activity.getPackageName(), conf.param("pkg_name"));
        assertEquals("Android", conf.param("os"));
        String data = last("/log/event.php").param("data");
        assertTrue(data.startsWith("start\t"));
        // pkg_name, pkg_ver, then (after the game's version name) sdk_ver, device_id, android_id, serial
        List<String> fields = Arrays.asList(data.split("\t", -1));
        // Index 11 is left unchecked between these two ranges.
        assertEquals(Arrays.asList(activity.getPackageName(), "0"), fields.subList(9, 11));
        assertEquals(Arrays.asList("1.0.0", DeviceUtils.getInstance().getDeviceId(activity), "5a1c9e0b7d3f2468", ""),
                fields.subList(12, 16));
        // First start of this installation, then no more.
        assertTrue(data.endsWith("\t1"));
        // A second start report from the same installation ends in 0 instead of 1.
        SdkManager.getInstance().startReport(activity);
        assertTrue(last("/log/event.php").param("data").endsWith("\t0"));
    }

    @Test
    public void serverLoginShowsLoadingThenReportsTheUser() {
        Listener listener = new Listener();
        Activity activity = serverGame(listener);

        LancSdk.getInstance().onSdkLoginSuccess(channelLogin("ch_5001", "chsess5001"));
        // The loading dialog is already up, before the server has answered.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(ResourceUtils.getId(activity, "lanc_tv_loading_dialog")));
        // Success means both that a user was reported and that the loading dialog was dismissed.
        Wait.until(() -> listener.user != null && !loading.isShowing());
        assertEquals("ch_5001", listener.user.getUserId());
        // The game receives a 32-character session id, while the channel's own session id is what
        // the login request carried.
        assertEquals(32, listener.user.getSessionId().length());
        assertSame(listener.user, LancSdk.getInstance().getmUserInfo());
        assertEquals("chsess5001", last("/user/login.php").param("session_id"));
    }

    @Test
    public void createOrderPaysThroughTheChannelWithTheServersOrderId() {
        Listener listener = new Listener();
        serverGame(listener);
        // The channel's login screen reports its user.
        LancSdk.getInstance().login();
        // Set to the same id the callback reports; this is static, so the last line clears it for
        // other tests.
        LTUserData.s_curUserId = "u_7001";
        LanbeBexLoginCallback.Data data = new LanbeBexLoginCallback.Data();
        data.userId = "u_7001";
        data.sessionId = "s_7001";
        LanbeBexManager.loginCallback(0, "succeed", data);
        assertEquals("u_7001", listener.user.getUserId());

        // Nulled so the wait below detects the pay info this order produces.
        LTUtil.s_payInfo = null;
        PaymentInfo payment = new PaymentInfo();
        payment.setOrderId("game-order-1");
        payment.setAmount(6f);
        payment.setProductName("60钻石");
        payment.setProductDesc("60颗钻石");
        payment.setExtension("ext-1");
        payment.setRoleInfo(new RoleInfo(3, "r1", "勇者", 10, "s1", "一服", 0, 0, "", 0, 0, 0));
        SdkManager.getInstance().createOrder(payment);
        Wait.until(() -> LTUtil.s_payInfo != null);

        StandInServer.Request order = last("/pay/create_order.php");
        assertEquals("u_7001", order.param("user_id"));
        assertEquals("game-order-1", order.param("app_order_id"));
        // The float amount 6f is sent in its Java string form, 6.0.
        assertEquals("6.0", order.param("money"));
        // The channel pays under an order id that starts with LC and the app id 10001, not under
        // the game's own order id.
        assertTrue(LTUtil.s_payInfo.getOrderId().startsWith("LC10001"));
        assertEquals("60钻石", LTUtil.s_payInfo.getGoodsName());
        LTUserData.s_curUserId = "";
    }

    @Test
    public void roleInfoSendsKeepAliveForCreateRoleAndEnterGameOnly() {
        Listener listener = new Listener();
        serverGame(listener);
        LancSdk.getInstance().onSdkLoginSuccess(channelLogin("ch_6001", "chsess6001"));
        Wait.until(() -> listener.user != null);

        // Keep-alives already recorded are counted so that only this test's requests are checked.
        int alive = requests("/user/alive.php").size();
        // Scene 4 is submitted first with level 12, then scene 2, then scene 3 with level 2.
        SdkManager.getInstance().submitRoleInfo(new RoleInfo(4, "r6", "法师", 12, "s2", "二服", 0, 0, "", 0, 0, 0));
        SdkManager.getInstance().submitRoleInfo(new RoleInfo(2, "r6", "法师", 1, "s2", "二服", 0, 0, "", 0, 0, 0));
        Wait.until(() -> requests("/user/alive.php").size() > alive);
        SdkManager.getInstance().submitRoleInfo(new RoleInfo(3, "r6", "法师", 2, "s2", "二服", 0, 0, "", 0, 0, 0));
        // Waiting for level 2 ensures that the scene 3 keep-alive has arrived after the scene 2
        // one.
        Wait.until(() -> last("/user/alive.php").param("role_level").equals("2"));

        List<StandInServer.Request> sent = requests("/user/alive.php");
        for (StandInServer.Request keepAlive : sent.subList(alive, sent.size())) {
            assertEquals("ch_6001", keepAlive.param("user_id"));
            assertEquals("r6", keepAlive.param("role_id"));
            // Keep-alives carry the user and the role but no ver field, and none carries level 12,
            // which only scene 4 used.
            assertFalse(keepAlive.params.containsKey("ver"));
            assertFalse("scene 4 sends no keep-alive", keepAlive.param("role_level").equals("12"));
        }
    }

    @Test
    public void channelInitErrorReachesInitFail() {
        Listener listener = new Listener();
        Activity activity = initialisedGame(listener);
        // the channel's own params are missing, as without onProxyAttachBaseContext
        new ChannelSdk().init(activity, null);
        // The failure text must start with sdk init fail, and the full text serves as the
        // assertion message.
        assertTrue(listener.initFail, listener.initFail.startsWith("sdk init fail"));
    }

    @Test
    public void exitDialogQuitGivesTheGameExit() {
        Listener listener = new Listener();
        initialisedGame(listener);
        LancSdk.getInstance().exit();

        // exit shows a confirmation dialog; the game hears nothing until the positive button is
        // clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏", shadowOf(dialog).getMessage().toString());
        assertFalse(listener.exit);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Queued main-thread work runs before the exit flag is checked.
        Wait.mainLooper();
        assertTrue(listener.exit);
    }

    @Test
    public void antiAddictionKickToastsAndLogsOut() {
        Listener listener = new Listener();
        initialisedGame(listener);
        // Starting the anti-addiction check with 1 leads to a logout and the over-time toast.
        LancSdk.getInstance().startAntiAddiction(1);

        Wait.until(() -> listener.logout);
        Wait.mainLooper();
        assertEquals("您当天的游戏时间已超出防沉迷的规定时间，请注意休息。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestBodyIsSortedEncodedAndSignedWithTheAppKey() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "x y&");
        params.put("c", null);
        // Keys are sorted, values are URL-encoded (space to plus, & to %26) and null is sent as
        // empty; sign is the MD5 of the values in key order, with null adding nothing, followed by
        // APP_KEY, here x y&2 plus the key.
        assertEquals("a=x+y%26&b=2&c=&sign=" + md5("x y&2" + APP_KEY),
                RequestManager.getInstance().createRequestBody(params));
    }

    @Test
    public void requestFailuresReachOnFail() {
        // A route that answers with an empty body; missing.php has no route, so it gets a 404.
        StandInServer.route("api.playsvc.example", "/test/empty.php", request -> "");
        AtomicReference<String> notFound = new AtomicReference<>();
        AtomicReference<String> empty = new AtomicReference<>();
        RequestManager.getInstance().request("https://api.playsvc.example/test/missing.php", new HashMap<>(), failInto(notFound));
        RequestManager.getInstance().request("https://api.playsvc.example/test/empty.php", new HashMap<>(), failInto(empty));
        // Both requests should report through onFail, so the wait ends once both references are
        // filled.
        Wait.until(() -> notFound.get() != null && empty.get() != null);
        assertEquals("ERROR 404", notFound.get());
        // An empty reply is reported as the network error message, and a 404 as ERROR 404.
        assertEquals("网络异常", empty.get());

        // ret != 0: the server refuses a login without the channel's session, with its message.
        Listener listener = new Listener();
        serverGame(listener);
        // An empty channel session id makes the server refuse with a nonzero ret and its own
        // message.
        LancSdk.getInstance().onSdkLoginSuccess(channelLogin("ch_5002", ""));
        Wait.until(() -> listener.loginFail != null);
        assertEquals("登录验证失败", listener.loginFail);
    }

    private static RequestManager.IRequestCallback failInto(final AtomicReference<String> message) {
        return new RequestManager.IRequestCallback() {
            public void onSuccess(String json) {
                // A success is recorded with a prefix, so an unexpected one shows up in the
                // failing assertion.
                message.set("success: " + json);
            }

            public void onFail(String msg) {
                message.set(msg);
            }
        };
    }

    @Test
    public void sdkParamsFallBackToDefaults() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sub_id", "12.5");
        map.put("IsLandscape", "1");
        SdkParams params = new SdkParams(map);
        // Non-integer text such as 12.5 and missing keys both read as 0.
        assertEquals(0, params.getInt("sub_id"));
        assertEquals(0, params.getInt("channelId"));
        // The value 1 does not read as true for getBoolean.
        assertFalse(params.getBoolean("IsLandscape"));
        // A missing string reads as empty, not null.
        assertEquals("", params.getString("appKey"));
    }
}
