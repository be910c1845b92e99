/*
 * Exercises the SDK's float window and user center after a real login through Game. What the
 * screens show is checked against the account records the server holds, read through
 * GameAccountRoutes. Each test starts a fresh Game and logs out afterwards, so one test's session
 * does not carry into the next. Screens are driven by view resource names. The float icon is found
 * through the window manager and tapped with raw touch events, while the user center is opened by
 * building FWMiddleBridgeActivity directly.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Game.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennerio.sdk.base.LancSdk;
import com.lanbebex.sdk.Util.FloatNewsUtil;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.GameAccountRoutes;
import testsupport.Game;
import testsupport.Wait;

/** Float window and user center jobs, from the float icon after a real login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * One password for every account here; the password change test needs it to be the current
     * one.
     */
    private static final String PASSWORD = "secret1";

    private Game game;

    @Before
    public void initGame() {
        game = Game.start();
    }

    @After
    public void logOut() {
        // Logging out after each test keeps a logged-in session and its float icon from reaching
        // the next test.
        LanbeBexManager.logout(game.activity);
    }

    private static String masked(String phone) {
        // Keeps the first three characters and everything from index 7 on, so 13912345678 becomes
        // 139****5678; it assumes an 11-digit number.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** A finger down and up on the same spot. */
    private static void tap(View v) {
        // Down and up at the same point, 50 ms apart, are sent straight to the view so its own
        // touch handling runs, not just a click listener; the main looper then runs so that
        // whatever the tap opens appears.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Wait.mainLooper();
    }

    /**
     * A depth-first search for the first TextView whose text equals the given string; float menu
     * entries are found this way by their label.
     */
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
        // Built directly rather than from the icon, the bridge activity must still open on the
        // user center fragment.
        Activity center = Robolectric.buildActivity(FWMiddleBridgeActivity.class).setup().get();
        assertTrue(screen(center) instanceof UserCenterFragment);
        return center;
    }

    private static GameAccountRoutes.Account account() {
        // The server's record for the logged-in user id, used to check coins and passwords on the
        // server side.
        return GameAccountRoutes.findByUserId(LTUtil.user_id);
    }

    @Test
    public void floatIconTapOpensTheUserCenterAndFollowsPauseAndResume() {
        String phone = newPhone();
        game.login(phone, PASSWORD);
        assertEquals(1, LTUtil.mActiviyOpen);   // from the login answer; 0 gives the plain icon
        LTUtil.mActiviyOpen = 0;
        // Pausing removes the float icon from the game's windows, and resuming adds it back.
        LancSdk.getInstance().onPause();
        assertNull(game.windowView(AVCallFloatView.class));
        LancSdk.getInstance().onResume();
        AVCallFloatView icon = game.windowView(AVCallFloatView.class);
        assertNotNull(icon);

        // A tap on the icon opens the user center. It shows the account, the phone masked as
        // masked() does, and the platform currency once its request returns 0.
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
        game.login(newPhone(), PASSWORD);
        AVCallFloatView icon = game.windowView(AVCallFloatView.class);
        // the activity icon is sized from the lt_dp_80 dimen
        View image = icon.findViewById(game.activity.getResources().getIdentifier("float_image", "id", game.activity.getPackageName()));
        assertEquals(LTUtil.dip2px(game.activity, 80), image.getLayoutParams().width);

        // Here the tap opens a menu whose entries are views inside the icon, found by their label.
        tap(icon);
        withText(icon, "用户中心").performClick();
        assertTrue(screen(started(FWMiddleBridgeActivity.class)) instanceof UserCenterFragment);

        // The red packet entry adds a WebView to the game's windows; it loads the activity page
        // with the logged-in user id as a query parameter.
        withText(icon, "领取红包").performClick();
        WebView page = game.windowView(WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.game.example/activity/redpaper.html?"));
        assertTrue(url, url.contains("user_id=" + LTUtil.user_id + "&"));
        // the menu stays open: a second tap leaves the page that is shown
        withText(icon, "领取红包").performClick();
        assertSame(page, game.windowView(WebView.class));
    }

    @Test
    public void earnCoinsShowsTheRulesAndARewardedAdGivesTheCoins() {
        game.login(newPhone(), PASSWORD);
        Activity center = userCenter();
        // The earn-coins page shows today's count, 0 for a new account, and the rules text.
        click(center, "usercenter_earn_coin");
        Wait.until(() -> text(center, "earn_coin_number").equals("0"));
        assertEquals("每天可观看3次激励视频，每次奖励10平台币", text(center, "earn_coin_rules"));

        // Watching one rewarded ad credits 10 coins on the server account and shows a toast.
        click(center, "earn_coin_btn");
        waitToast("获得10平台币");
        assertEquals(10, account().platformCurrency);
        // closing the ad reopens the user center
        assertEquals(FWMiddleBridgeActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earnCoinsStopsAtTheDailyLimitAndShowsServerRefusals() {
        game.login(newPhone(), PASSWORD);
        Activity center = userCenter();
        click(center, "usercenter_earn_coin");
        // Three ads bring the account to 10, 20 and then 30 coins; a fourth is refused with the
        // daily limit toast, and the balance stays at 30.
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
        // After the new login, the next ad request gets a not-logged-in answer as a toast.
        click(center, "earn_coin_btn");
        waitToast("用户未登录");
        // Clearing the toasts lets the wait below see only the one from the reopened center, whose
        // currency line is then hidden.
        ShadowToast.reset();
        Activity again = userCenter();
        waitToast("用户未登录");
        assertEquals(View.GONE, view(again, "usercenter_currency").getVisibility());
    }

    @Test
    public void changePasswordByPhoneCodeRefusesBadInputThenShowsTheSuccessPage() {
        String phone = newPhone();
        game.login(phone, PASSWORD);
        Activity center = userCenter();
        click(center, "usercenter_modify_pswd");
        // The change-password page shows the bound phone masked.
        assertEquals(masked(phone), text(center, "modifyphone_use_phone"));

        click(center, "lanbebex_modifyphone_get_code_btn");
        // The code is read from the server's record of codes sent to this phone; Wait.mainLooper
        // lets the SDK handle the answer before the form is filled.
        Wait.until(() -> GameAccountRoutes.lastCode(phone) != null);
        Wait.mainLooper();
        type(center, "modifyphone_edit_mesgcode", GameAccountRoutes.lastCode(phone));
        // Reusing the current password is refused first, then two new passwords that differ; the
        // server's password stays unchanged through both refusals.
        type(center, "edit_modifyphone_newpswd", PASSWORD);
        type(center, "edit_modifyphone_againnewpswd", PASSWORD);
        click(center, "sure_modifyphone");
        assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());
        type(center, "edit_modifyphone_newpswd", "newpass1");
        type(center, "edit_modifyphone_againnewpswd", "newpass2");
        click(center, "sure_modifyphone");
        assertEquals("二次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(PASSWORD, account().password);

        // Once the two entries match, the change succeeds, the success fragment appears and the
        // server holds newpass1; its back button returns to the user center.
        type(center, "edit_modifyphone_againnewpswd", "newpass1");
        click(center, "sure_modifyphone");
        Wait.until(() -> screen(center) instanceof ModifyPswdFloatSucessFragment);
        assertEquals("newpass1", account().password);
        click(center, "modifypswd_success_back");
        assertTrue(screen(center) instanceof UserCenterFragment);
    }

    @Test
    public void rechargeGoesThroughThePaymentPluginToTheFailPage() {
        game.login(newPhone(), PASSWORD);
        LanbeBexManager.PAY_SUCCESS_STATUS = 0;   // a paid result elsewhere would leave it set
        Activity center = userCenter();
        // Recharging 6 closes the user center and, with no payment made, ends on the status
        // activity's fail fragment.
        type(center, "usercenter_recharge_money", "6");
        click(center, "usercenter_recharge");
        Wait.until(center::isFinishing);
        assertTrue(screen(started(LanbeBexPayStatusActivity.class)) instanceof PayFailFragment);
    }

    @Test
    public void switchAccountLogsOutAndTheGameLogsInAnotherAccount() {
        game.login(newPhone(), PASSWORD);
        Activity center = userCenter();
        // Switching account reports logout to the game, closes the user center and removes the
        // float icon.
        click(center, "usercenter_switch_account");
        assertTrue(game.listener.logout);
        assertTrue(center.isFinishing());
        assertNull(game.windowView(AVCallFloatView.class));

        // A plain name rather than a phone number, so the center reports no bound phone; logging
        // in brings the float icon back.
        String other = newName("h6user");
        game.login(other, PASSWORD);
        Activity again = userCenter();
        assertEquals("账号：" + other, text(again, "usercenter_account"));
        assertEquals("未绑定手机", text(again, "usercenter_phone"));
        assertNotNull(game.windowView(AVCallFloatView.class));
    }

    @Test
    public void newsOpensTheDetailPageWithItsTitleAndContent() {
        LTUtil.s_isfirstStart = 0;
        Activity sdk = openLogin();
        // openView is given the login screen's current fragment; afterwards the screen shows the
        // news detail fragment with the given title and content.
        FloatNewsUtil.openView((LTBaseFragment) screen(sdk), "维护公告", "今晚22点停服维护");
        Wait.mainLooper();
        assertTrue(screen(sdk) instanceof NewsCoreDetailFragment);
        assertEquals("维护公告", text(sdk, "text_float_news_floatview"));
        assertEquals("今晚22点停服维护", text(sdk, "text_news"));
    }
}
