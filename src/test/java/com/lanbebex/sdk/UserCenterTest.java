package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.common.ISdkEventListener;
import com.fennerio.sdk.base.model.UserInfo;
import com.lanbebex.sdk.Util.FloatNewsUtil;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.fragment.LTBaseFragment;
import com.lanbebex.sdk.fragment.ModifyPswdFloatSucessFragment;
import com.lanbebex.sdk.fragment.NewsCoreDetailFragment;
import com.lanbebex.sdk.fragment.PayFailFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import standin.server.GameAccountRoutes;
import standin.server.StandInServer;
import testsupport.Wait;

/** Float window and user center jobs, from the float icon after a real login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final String PASSWORD = "secret1";

    private volatile UserInfo user;
    private volatile boolean loggedOut;
    private Activity game;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void initGame() {
        // per test: the server's TLS needs the Conscrypt provider that Robolectric installs per test
        StandInServer.start();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean[] inited = new boolean[1];
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LancSdk.getInstance().init(game, new ISdkEventListener() {
            public void initSuccess() { inited[0] = true; }
            public void initFail(String errMsg) { }
            public void loginSuccess(UserInfo userInfo) { user = userInfo; }
            public void loginFail(String errMsg) { }
            public void logout() { loggedOut = true; }
            public void exit() { }
        });
        Wait.until(() -> inited[0]);
        // the channel keeps the activity of its first init, which an earlier test may have closed
        LanbeBexManager.m_activity = game;
        // Robolectric drops all windows after each test, but the float window's statics outlive it
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "floatView", null);
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "isWindowDismiss", true);
        LanbeBexManager.logout(game);
        loggedOut = false;
        shadowOf(app()).clearNextStartedActivities();
    }

    @After
    public void logOut() {
        LanbeBexManager.logout(game);
    }

    /** A fresh account named by a mobile number, so that number is its bound phone. */
    private static String newPhone() {
        return String.format("137%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000L);
    }

    /** Registers the account through the SDK's register request, then logs in on the login screen. */
    private void login(String name) {
        final String[] answer = new String[1];
        LTUtil.httpGet(2, LTUtil.getRegisterUrl(app(), name, PASSWORD), (t, code, result) -> answer[0] = result);
        Wait.until(() -> answer[0] != null);
        user = null;
        LTUtil.s_isfirstStart = 0;
        LancSdk.getInstance().onResume();
        LancSdk.getInstance().login();
        Activity sdk = started(LanbeBexActivity.class);
        type(sdk, "lanbebex_login_edit_user", name);
        type(sdk, "lanbebex_login_edit_password", PASSWORD);
        click(sdk, "lanbebex_login_btn");
        Wait.until(() -> user != null);
    }

    private static Activity started(Class<? extends Activity> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    private static void click(Activity a, String id) {
        view(a, id).performClick();
        Wait.mainLooper();
    }

    private static Fragment screen(Activity a) {
        return a.getFragmentManager().findFragmentByTag("flag");
    }

    private static void waitToast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private <T extends View> T windowView(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** A finger down and up on the same spot. */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Wait.mainLooper();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user center as the float icon opens it. */
    private static Activity userCenter() {
        Activity center = Robolectric.buildActivity(FWMiddleBridgeActivity.class).setup().get();
        assertTrue(screen(center) instanceof UserCenterFragment);
        return center;
    }

    private static GameAccountRoutes.Account account() {
        return GameAccountRoutes.findByUserId(LTUtil.user_id);
    }

    @Test
    public void floatIconTapOpensTheUserCenterAndFollowsPauseAndResume() {
        String phone = newPhone();
        login(phone);
        assertEquals(1, LTUtil.mActiviyOpen);   // from the login answer; 0 gives the plain icon
        LTUtil.mActiviyOpen = 0;
        LancSdk.getInstance().onPause();
        assertNull(windowView(AVCallFloatView.class));
        LancSdk.getInstance().onResume();
        AVCallFloatView icon = windowView(AVCallFloatView.class);
        assertNotNull(icon);

        tap(icon);
        Activity center = started(FWMiddleBridgeActivity.class);
        assertTrue(screen(center) instanceof UserCenterFragment);
        assertEquals("账号：" + phone, text(center, "usercenter_account"));
        assertEquals("绑定手机：" + masked(phone), text(center, "usercenter_phone"));
        Wait.until(() -> text(center, "usercenter_currency").equals("平台币：0"));
        click(center, "usercenter_go_close");
        assertTrue(center.isFinishing());
    }

    @Test
    public void activityMenuOpensTheUserCenterAndTheRedPacketPage() {
        login(newPhone());
        AVCallFloatView icon = windowView(AVCallFloatView.class);
        // the activity icon is sized from the lt_dp_80 dimen
        View image = icon.findViewById(game.getResources().getIdentifier("float_image", "id", game.getPackageName()));
        assertEquals(LTUtil.dip2px(game, 80), image.getLayoutParams().width);

        tap(icon);
        withText(icon, "用户中心").performClick();
        assertTrue(screen(started(FWMiddleBridgeActivity.class)) instanceof UserCenterFragment);

        withText(icon, "领取红包").performClick();
        String url = shadowOf(windowView(WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.game.example/activity/redpaper.html?"));
        assertTrue(url, url.contains("user_id=" + LTUtil.user_id + "&"));
    }

    @Test
    public void earnCoinsShowsTheRulesAndARewardedAdGivesTheCoins() {
        login(newPhone());
        Activity center = userCenter();
        click(center, "usercenter_earn_coin");
        Wait.until(() -> text(center, "earn_coin_number").equals("0"));
        assertEquals("每天可观看3次激励视频，每次奖励10平台币", text(center, "earn_coin_rules"));

        click(center, "earn_coin_btn");
        waitToast("获得10平台币");
        assertEquals(10, account().platformCurrency);
        // closing the ad reopens the user center
        assertEquals(FWMiddleBridgeActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earnCoinsStopsAtTheDailyLimitAndShowsServerRefusals() {
        login(newPhone());
        Activity center = userCenter();
        click(center, "usercenter_earn_coin");
        for (int i = 1; i <= 3; i++) {
            click(center, "earn_coin_btn");
            final int coins = 10 * i;
            Wait.until(() -> account().platformCurrency == coins);
        }
        click(center, "earn_coin_btn");
        waitToast("您今天已达奖励上限，请明天再来.");
        assertEquals(30, account().platformCurrency);

        // the account logs in elsewhere: this session is no longer valid
        final String[] answer = new String[1];
        LTUtil.httpGet(1, LTUtil.getLoginUrl(app(), LTUtil.s_userPhone, PASSWORD), (t, code, result) -> answer[0] = result);
        Wait.until(() -> answer[0] != null);
        click(center, "earn_coin_btn");
        waitToast("用户未登录");
        ShadowToast.reset();
        Activity again = userCenter();
        waitToast("用户未登录");
        assertEquals(View.GONE, view(again, "usercenter_currency").getVisibility());
    }

    @Test
    public void changePasswordByPhoneCodeRefusesBadInputThenShowsTheSuccessPage() {
        String phone = newPhone();
        login(phone);
        Activity center = userCenter();
        click(center, "usercenter_modify_pswd");
        assertEquals(masked(phone), text(center, "modifyphone_use_phone"));

        click(center, "lanbebex_modifyphone_get_code_btn");
        Wait.until(() -> GameAccountRoutes.lastCode(phone) != null);
        Wait.mainLooper();
        type(center, "modifyphone_edit_mesgcode", GameAccountRoutes.lastCode(phone));
        type(center, "edit_modifyphone_newpswd", PASSWORD);
        type(center, "edit_modifyphone_againnewpswd", PASSWORD);
        click(center, "sure_modifyphone");
        assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());
        type(center, "edit_modifyphone_newpswd", "newpass1");
        type(center, "edit_modifyphone_againnewpswd", "newpass2");
        click(center, "sure_modifyphone");
        assertEquals("二次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(PASSWORD, account().password);

        type(center, "edit_modifyphone_againnewpswd", "newpass1");
        click(center, "sure_modifyphone");
        Wait.until(() -> screen(center) instanceof ModifyPswdFloatSucessFragment);
        assertEquals("newpass1", account().password);
        click(center, "modifypswd_success_back");
        assertTrue(screen(center) instanceof UserCenterFragment);
    }

    @Test
    public void rechargeGoesThroughThePaymentPluginToTheFailPage() {
        login(newPhone());
        LanbeBexManager.PAY_SUCCESS_STATUS = 0;   // a paid result elsewhere would leave it set
        Activity center = userCenter();
        type(center, "usercenter_recharge_money", "6");
        click(center, "usercenter_recharge");
        Wait.until(center::isFinishing);
        assertTrue(screen(started(LanbeBexPayStatusActivity.class)) instanceof PayFailFragment);
    }

    @Test
    public void switchAccountLogsOutAndTheGameLogsInAnotherAccount() {
        login(newPhone());
        Activity center = userCenter();
        click(center, "usercenter_switch_account");
        assertTrue(loggedOut);
        assertTrue(center.isFinishing());
        assertNull(windowView(AVCallFloatView.class));

        String other = "h6user" + SEQ.incrementAndGet() + System.currentTimeMillis() % 100000;
        login(other);
        Activity again = userCenter();
        assertEquals("账号：" + other, text(again, "usercenter_account"));
        assertEquals("未绑定手机", text(again, "usercenter_phone"));
        assertNotNull(windowView(AVCallFloatView.class));
    }

    @Test
    public void newsOpensTheDetailPageWithItsTitleAndContent() {
        LTUtil.s_isfirstStart = 0;
        LancSdk.getInstance().login();
        Activity sdk = started(LanbeBexActivity.class);
        FloatNewsUtil.openView((LTBaseFragment) screen(sdk), "维护公告", "今晚22点停服维护");
        Wait.mainLooper();
        assertTrue(screen(sdk) instanceof NewsCoreDetailFragment);
        assertEquals("维护公告", text(sdk, "text_float_news_floatview"));
        assertEquals("今晚22点停服维护", text(sdk, "text_news"));
    }
}
