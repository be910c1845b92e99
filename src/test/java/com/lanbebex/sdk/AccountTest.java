/*
 * Drives the channel SDK's account flows end to end under Robolectric. Each test opens the SDK's
 * login activity or calls LancSdk the way a game would, then types into and clicks views found by
 * resource name. It then waits for toasts, listener callbacks or requests recorded by
 * StandInServer. The tests set static SDK state such as LTUtil.s_isfirstStart before opening a
 * screen, because it decides which fragment comes first, and they read LTUserData and LTUtil
 * fields afterwards to confirm that login or logout reached them. Later tests cover splash privacy
 * consent, youth-protection logout, input checks, URL signing, saved-account storage and
 * encryption.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Game.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.lanbebex.sdk.Util.LTEncryptDecrypt;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.PrivacyMessageDialog;
import com.lanbebex.sdk.fragment.FindPasswordViewFragment;
import com.lanbebex.sdk.fragment.FirstStartFragment;
import com.lanbebex.sdk.fragment.FloatNewsFragment;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.ModifyPasswordViewFragment;
import com.lanbebex.sdk.fragment.NetworkProcotolFragment;
import com.lanbebex.sdk.fragment.RegisterViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import standin.server.GameAccountRoutes;
import standin.server.StandInServer;
import testsupport.Game;
import testsupport.Wait;

/** The channel's account jobs, run from LancSdk as a game calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Its listener fields (user, loginFail, logout) are how each test sees what the game would be
     * told.
     */
    private Game game;

    @Before
    public void initGame() {
        // Runs before each test. A test that logs in twice still clears game.listener.user itself
        // between the two logins.
        game = Game.start();
    }

    /**
     * Login must add the AVCallFloatView window, and logout and onDestroy must remove it;
     * game.windowView returns null when it is not attached.
     */
    private boolean floatWindowShown() {
        return game.windowView(AVCallFloatView.class) != null;
    }

    @Test
    public void loginShowsFirstStartOrLastAccountAndReachesTheGame() {
        String phone = newPhone();
        register(phone, "secret1");

        // A value of 1 makes the login activity open on FirstStartFragment. Saving an account
        // resets it to 0, as savedAccountsKeepOneRowPerNameNewestFirst shows, so it is set again
        // before each opening.
        LTUtil.s_isfirstStart = 1;
        Activity sdk = openLogin();
        assertTrue(screen(sdk) instanceof FirstStartFragment);
        click(sdk, "lanbebex_first_start_to_login_btn");
        assertTrue(screen(sdk) instanceof LoginViewFragment);

        // The baseline count is compared again after the wrong password is typed but before it is
        // submitted. This proves that the empty-password click was refused locally with a toast
        // and sent nothing.
        int logins = requests("/user/login.php").size();
        type(sdk, "lanbebex_login_edit_user", phone);
        click(sdk, "lanbebex_login_btn");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(sdk, "lanbebex_login_edit_password", "wrong99");
        assertEquals(logins, requests("/user/login.php").size());
        click(sdk, "lanbebex_login_btn");
        // A server refusal is shown as a toast and is also passed to the game's login-fail
        // callback, while the login form and its activity stay open for another try.
        waitToast("登录失败：密码错误");
        Wait.until(() -> game.listener.loginFail != null);
        assertEquals("登录失败：密码错误", game.listener.loginFail);
        assertTrue(screen(sdk) instanceof LoginViewFragment);
        assertFalse(sdk.isFinishing());

        type(sdk, "lanbebex_login_edit_password", "secret1");
        click(sdk, "lanbebex_login_btn");
        Wait.until(() -> game.listener.user != null);
        // Looks up the account by the session id the game received, which ties the callback's user
        // to the account the server holds for this phone.
        GameAccountRoutes.Account account = GameAccountRoutes.findBySession(game.listener.user.getSessionId());
        assertEquals(phone, account.name);
        assertEquals(account.userId, game.listener.user.getUserId());
        assertEquals(account.userId, LTUserData.s_curUserId);
        assertEquals(account.userId, LTUtil.user_id);
        assertEquals(phone, LTUtil.s_userPhone);
        assertTrue(LTUserData.s_hasLogin);
        // A successful login finishes the SDK activity and shows the float window.
        assertTrue(sdk.isFinishing());
        assertTrue(floatWindowShown());

        // Reopening after a login skips the first-start screen and prefills the form with the last
        // saved account and its decrypted password.
        Activity again = openLogin();
        assertTrue(screen(again) instanceof LoginViewFragment);
        assertEquals(phone, text(again, "lanbebex_login_edit_user"));
        assertEquals("secret1", text(again, "lanbebex_login_edit_password"));
    }

    @Test
    public void registerWithAgreementPageAndFastRegisterLogIn() {
        LTUtil.s_isfirstStart = 1;
        Activity sdk = openLogin();
        click(sdk, "lanbebex_first_start_to_register_btn");
        // register_type is 0 for the normal form. The fast-register button sets it to 1, and that
        // form proposes a name itself.
        assertEquals(0, RegisterViewFragment.register_type);
        click(sdk, "lanbebex_register_protocol");
        Fragment agreement = screen(sdk);
        assertTrue(agreement instanceof NetworkProcotolFragment);
        ((ViewGroup) agreement.getView()).getChildAt(0).performClick();
        Wait.mainLooper();
        assertTrue(screen(sdk) instanceof RegisterViewFragment);

        String name = newName("reg");
        type(sdk, "lanbebex_register_edit_user", name);
        type(sdk, "lanbebex_register_edit_password", "pass123");
        click(sdk, "lanbebex_register_btn");
        Wait.until(() -> game.listener.user != null);
        assertEquals(name, LTUserData.s_curUserName);
        assertTrue(sdk.isFinishing());
        String userId = game.listener.user.getUserId();
        // CollectionManager.submitRegister reports event 2 for the new user
        Wait.until(() -> requests("/log/debug.php").stream().anyMatch(r -> r.param("evt").equals("2")
                && r.param("user_id").equals(userId)));

        // Cleared so that the wait below sees the second registration's callback and not the first
        // one's.
        game.listener.user = null;
        LTUtil.s_isfirstStart = 1;
        sdk = openLogin();
        click(sdk, "lanbebex_first_start_to_fast_register_btn");
        assertEquals(1, RegisterViewFragment.register_type);
        // The proposed name is submitted unchanged and must become the logged-in name, with a user
        // id different from the first registration's.
        String proposed = text(sdk, "lanbebex_register_edit_user");
        click(sdk, "lanbebex_register_btn");
        Wait.until(() -> game.listener.user != null);
        assertEquals(proposed, LTUserData.s_curUserName);
        assertNotEquals(userId, game.listener.user.getUserId());
    }

    @Test
    public void findPasswordBySmsCodeThenModifyPassword() {
        String phone = newPhone();
        register(phone, "first1");

        // A value of 0 opens straight on the login form, which holds the find-password and
        // modify-password links.
        LTUtil.s_isfirstStart = 0;
        Activity sdk = openLogin();
        click(sdk, "lanbebex_login_find_password");
        assertTrue(screen(sdk) instanceof FindPasswordViewFragment);
        type(sdk, "lanbebex_find_password_edit_phone", phone);
        click(sdk, "lanbebex_find_password_get_code_btn");
        // The code is read back from what GameAccountRoutes issued for this phone, so the wait
        // lasts until the code request has reached the server.
        Wait.until(() -> GameAccountRoutes.lastCode(phone) != null);
        type(sdk, "lanbebex_find_password_edit_code", GameAccountRoutes.lastCode(phone));
        type(sdk, "lanbebex_find_password_edit_password", "second2");
        click(sdk, "lanbebex_find_password_btn");
        waitToast("修改密码成功！");
        assertTrue(screen(sdk) instanceof LoginViewFragment);
        // After a reset, the newest saved account is this phone with the new password, so the next
        // login form is prefilled with it.
        LTUserData reset = LTUtil.querySavedUsers(app()).get(0);
        assertEquals(phone, reset.userName);
        assertEquals("second2", reset.GetSrcPassword());
        game.loginExisting(phone, "second2");

        sdk = openLogin();
        click(sdk, "lanbebex_login_modify_password");
        assertTrue(screen(sdk) instanceof ModifyPasswordViewFragment);
        // The modify form is prefilled with the saved account name. Only the passwords are typed.
        assertEquals(phone, text(sdk, "lanbebex_modify_edit_user"));
        type(sdk, "lanbebex_modify_edit_old_password", "second2");
        type(sdk, "lanbebex_modify_edit_new_password", "third3");
        click(sdk, "lanbebex_modify_btn_submit");
        waitToast("修改密码成功！");
        game.loginExisting(phone, "third3");
    }

    @Test
    public void serverRefusalsAreShownAndTheScreenStays() {
        // The name is registered first, so registering it again through the form hits the
        // duplicate-account refusal.
        String name = newName("dup");
        register(name, "pass123");
        LTUtil.s_isfirstStart = 0;
        Activity sdk = openLogin();
        click(sdk, "lanbebex_login_to_register");
        type(sdk, "lanbebex_register_edit_user", name);
        type(sdk, "lanbebex_register_edit_password", "pass123");
        click(sdk, "lanbebex_register_btn");
        waitToast("注册失败：账号已存在");
        assertTrue(screen(sdk) instanceof RegisterViewFragment);

        click(sdk, "lanbebex_register_btn_return");
        click(sdk, "lanbebex_login_modify_password");
        type(sdk, "lanbebex_modify_edit_user", name);
        type(sdk, "lanbebex_modify_edit_old_password", "nothis1");
        type(sdk, "lanbebex_modify_edit_new_password", "other12");
        click(sdk, "lanbebex_modify_btn_submit");
        waitToast("原密码错误");
        // Only the user field changes before the second submit, so the passwords stay typed and
        // the different toast comes from the unknown account alone.
        type(sdk, "lanbebex_modify_edit_user", newName("none"));
        click(sdk, "lanbebex_modify_btn_submit");
        waitToast("帐号不存在");

        String phone = newPhone();
        register(phone, "pass123");
        click(sdk, "lanbebex_modify_btn_return");
        click(sdk, "lanbebex_login_find_password");
        type(sdk, "lanbebex_find_password_edit_phone", phone);
        // This code was never issued for the phone. The refusal must leave the find-password
        // screen and its activity open.
        type(sdk, "lanbebex_find_password_edit_code", "0000");
        type(sdk, "lanbebex_find_password_edit_password", "other12");
        click(sdk, "lanbebex_find_password_btn");
        waitToast("修改密码失败:验证码错误");
        assertTrue(screen(sdk) instanceof FindPasswordViewFragment);
        assertFalse(sdk.isFinishing());
    }

    /**
     * Builds the RoleInfo that submitExtraData receives. The role test passes scene 2, 3 and 4 and
     * checks what each one changes in LTUserData and in the report requests.
     */
    private static RoleInfo role(int scene, String roleId, int level) {
        RoleInfo role = new RoleInfo();
        role.setScene_Id(scene);
        role.setRoleId(roleId);
        role.setRoleName("hero");
        role.setRoleLevel(level);
        role.setServerId("s1");
        role.setSeverName("server one");
        return role;
    }

    @Test
    public void roleDataReachesTheChannelOnlyWhenLoggedIn() {
        // Cleared so that the first call, made while logged out, can be seen to store nothing.
        LTUserData.s_roleId = "";
        int reports = requests("/user/report.php").size();
        LancSdk.getInstance().submitExtraData(role(2, "r1", 1));
        assertEquals("", LTUserData.s_roleId);

        String name = newName("role");
        game.login(name, "pass123");
        LancSdk.getInstance().submitExtraData(role(2, "r1", 1));
        assertEquals("r1", LTUserData.s_roleId);
        assertEquals("server one", LTUserData.s_serverName);
        LancSdk.getInstance().submitExtraData(role(3, "r1", 1));
        // The baseline was taken while logged out, so the two new report requests come after the
        // logged-in calls with scene 2 and scene 3.
        Wait.until(() -> requests("/user/report.php").size() == reports + 2);
        LancSdk.getInstance().submitExtraData(role(4, "r1", 7));
        // Scene 4 updates the stored level, which is kept as a string.
        assertEquals("7", LTUserData.s_roleLevel);
        // The newest report carries the current user id and the role id.
        List<StandInServer.Request> sent = requests("/user/report.php");
        StandInServer.Request last = sent.get(sent.size() - 1);
        assertEquals(LTUserData.s_curUserId, last.param("user_id"));
        assertEquals("r1", last.param("role_id"));
    }

    @Test
    public void logoutClearsTheUserAndPayAsksForLoginAgain() {
        String name = newName("out");
        game.login(name, "pass123");
        assertTrue(floatWindowShown());

        // Logout tells the game, clears the current user id and the login flag, and removes the
        // float window. The saved account list is kept.
        LancSdk.getInstance().logout();
        Wait.mainLooper();
        assertTrue(game.listener.logout);
        assertEquals("", LTUserData.s_curUserId);
        assertFalse(LTUserData.s_hasLogin);
        assertFalse(floatWindowShown());
        assertEquals(name, LTUtil.querySavedUsers(app()).get(0).userName);

        PaymentInfo payment = new PaymentInfo();
        payment.setOrderId(newName("o"));
        payment.setAmount(6f);
        payment.setProductName("gems");
        LancSdk.getInstance().onResume();
        // With no user logged in, pay starts no payment and opens LanbeBexActivity in login mode
        // instead.
        LancSdk.getInstance().pay(payment);
        started(LanbeBexActivity.class);
        assertEquals(LanbeBexManager.ACTIVITY_TYPE_LOGIN, LTUtil.s_acitvityType);
    }

    @Test
    public void gameDestroyReportsLeavingAndRemovesTheFloatWindow() {
        game.login(newName("bye"), "pass123");
        String userId = game.listener.user.getUserId();
        assertTrue(floatWindowShown());

        // onDestroy reports that the user is leaving, with their id, to the logout report path and
        // removes the float window.
        LancSdk.getInstance().onDestroy();
        // host api.game.example: LanbeBexManager.onDestroy -> LTUtil.onReportLogoutGame
        Wait.until(() -> requests("/user/logout_report.php").stream()
                .anyMatch(r -> r.param("user_id").equals(userId)));
        assertFalse(floatWindowShown());
    }

    /**
     * The smallest splash subclass the tests need: it records when the splash sequence ends and
     * gives a background colour.
     */
    public static class TestSplash extends LanbeBexSplashActivity {
        boolean stopped;

        @Override
        public void onSplashStop() {
            stopped = true;
        }

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }
    }

    @Test
    public void splashShowsPrivacyThenImagesThenStops() {
        // On a fresh start the splash first shows the privacy dialog, and it does not stop while
        // the dialog is open.
        TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        int titleId = splash.getResources().getIdentifier("lanbebex_privacy_message_title", "id", splash.getPackageName());
        assertEquals("用户协议与隐私政策", ((TextView) dialog.findViewById(titleId)).getText().toString());
        assertFalse(splash.stopped);

        int acceptId = splash.getResources().getIdentifier("lanbebex_privacy_message_button_accept", "id", splash.getPackageName());
        // Accepting closes the dialog, and the splash then shows its first drawable.
        dialog.findViewById(acceptId).performClick();
        Wait.mainLooper();
        assertFalse(dialog.isShowing());
        // The splash layout is the first child of the content view, and its first child is the
        // image.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        int image = splash.getResources().getIdentifier("lanbebex_splash_0", "drawable", splash.getPackageName());
        assertEquals(image, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Robolectric runs the fade animations while the main looper idles
        assertTrue(splash.stopped);
    }

    @Test
    public void splashGoesOnButRecordsNoConsentWhenThePrivacyRequestFails() throws Exception {
        // Makes the server answer the privacy request with an error.
        StandInServer.route("api.game.example", "/sdk/privacy.php", r -> StandInServer.fail(-1, "busy"));
        Class<?> status = Class.forName(PrivacyMessageDialog.class.getName() + "$RequestStatus");
        // The static request status goes back to its first enum constant and the switch to 0. This
        // splash then starts from that state rather than from one left by another test.
        ReflectionHelpers.setStaticField(PrivacyMessageDialog.class, "request_status", status.getEnumConstants()[0]);
        ReflectionHelpers.setStaticField(PrivacyMessageDialog.class, "privacy_switch", 0);
        try {
            TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
            Wait.until(() -> splash.stopped);
            // The splash still reaches its end, but with the request failed it writes no
            // acceptance file.
            assertFalse(new File(splash.getFilesDir(), "privacy_accept.txt").exists());
        } finally {
            // Registers GameAccountRoutes again, so the failing privacy route does not carry into
            // later tests.
            GameAccountRoutes.register();
        }
    }

    @Test
    public void minorIsKickedWithTheYouthNoticeWhenTimeIsUp() {
        String name = newName("minor");
        game.login(name, "pass123");
        assertNotEquals("", LTUserData.s_curUserId);

        // The test does nothing between login and this wait, so the logout comes from the SDK. The
        // SDK then opens LanbeBexActivity on FloatNewsFragment with the youth-protection title.
        Wait.until(() -> game.listener.logout);
        assertEquals("", LTUserData.s_curUserId);
        Activity notice = started(LanbeBexActivity.class);
        Fragment fragment = screen(notice);
        assertTrue(fragment instanceof FloatNewsFragment);
        int titleId = notice.getResources().getIdentifier("youth_protect_title", "string", notice.getPackageName());
        assertEquals(notice.getString(titleId), text(notice, "text_float_news_floatview"));
    }

    @Test
    public void inputChecksRefuseBadValuesWithAToast() {
        // Refusals are shown as toasts, and only the latest toast is checked after each group.
        // isMobile refuses "12912345678" even though it has 11 digits. checkCode passes both 4 and
        // 6 digits but refuses 3 digits or a letter. checkNameAndPassword refuses a 3-character
        // name, a name with a space and the 5-character password "short".
        Application c = app();
        assertTrue(LTUtil.checkPhoneName(c, "13912345678"));
        assertFalse(LTUtil.checkPhoneName(c, ""));
        assertFalse(LTUtil.checkPhoneName(c, "1391234567"));
        assertEquals("手机号应为11位数字", ShadowToast.getTextOfLatestToast());
        assertTrue(LTUtil.isMobile(c, "13912345678"));
        assertFalse(LTUtil.isMobile(c, "12912345678"));
        assertTrue(LTUtil.checkCode(c, "1234"));
        assertTrue(LTUtil.checkCode(c, "123456"));
        assertFalse(LTUtil.checkCode(c, "123"));
        assertFalse(LTUtil.checkCode(c, "12a4"));
        assertTrue(LTUtil.checkNameAndPassword(c, "user_01", "p@ss12"));
        assertFalse(LTUtil.checkNameAndPassword(c, "usr", "p@ss12"));
        assertFalse(LTUtil.checkNameAndPassword(c, "user 01", "p@ss12"));
        assertFalse(LTUtil.checkNameAndPassword(c, "user_01", "short"));
        assertEquals("密码应为6到20位字母、数字或符号", ShadowToast.getTextOfLatestToast());
        assertFalse(LTUtil.checkPassword(c, "has space"));
        assertFalse(LTUtil.checkPassword(c, ""));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlSignSortsKeysAndEncodesValues() {
        // The array holds key, value pairs. The query keeps the given key order (b before a) and
        // form-encodes the values, so "x y&" becomes x+y%26. The sign is the MD5 of the raw values
        // taken in key order, a's value then b's, followed by the app key.
        String query = LTUtil.getUrlSign(new String[]{"b", "2", "a", "x y&"});
        String sign = LTEncryptDecrypt.MD5("x y&2" + LanbeBexManager.getAppKey());
        assertEquals("b=2&a=x+y%26&sign=" + sign, query);
    }

    @Test
    public void savedAccountsKeepOneRowPerNameNewestFirst() {
        LTUtil.s_isfirstStart = 1;
        // Set to 1 to show that saving an account resets it to 0.
        LTUtil.getInstance().saveUserData(app(), "alpha1", "pw-one");
        LTUtil.getInstance().saveUserData(app(), "beta22", "pw-two");
        // Saving alpha1 again replaces its row instead of adding a second one, and moves it to the
        // front.
        LTUtil.getInstance().saveUserData(app(), "alpha1", "pw-three");
        List<LTUserData> saved = LTUtil.querySavedUsers(app());
        assertEquals(2, saved.size());
        assertEquals("alpha1", saved.get(0).userName);
        assertEquals("pw-three", saved.get(0).GetSrcPassword());
        // password holds the stored, encrypted form, and GetSrcPassword gives back the plain text.
        assertNotEquals("pw-three", saved.get(0).password);
        // kept in the app's private files, not on shared storage
        assertTrue(new File(app().getFilesDir(), "lancsdk/db/lanc_sdk.db").exists());
        assertEquals("beta22", saved.get(1).userName);
        assertEquals(0, LTUtil.s_isfirstStart);
        // Twelve more names push the list past its cap, so only ten rows come back, with many11,
        // the last saved, first.
        for (int i = 0; i < 12; i++) {
            LTUtil.getInstance().saveUserData(app(), "many" + i, "pw" + i);
        }
        saved = LTUtil.querySavedUsers(app());
        assertEquals(10, saved.size());
        assertEquals("many11", saved.get(0).userName);
    }

    @Test
    public void encryptDecryptRoundTripAndMd5() {
        // Round-trips a non-ASCII string. The MD5 is returned as lowercase hex.
        String secret = LTEncryptDecrypt.encrypt("pässword 1");
        assertNotEquals("pässword 1", secret);
        assertEquals("pässword 1", LTEncryptDecrypt.decrypt(secret));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LTEncryptDecrypt.MD5("abc"));
    }
}
