package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.common.ISdkEventListener;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.UserInfo;
import com.lanbebex.sdk.Util.LTEncryptDecrypt;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.fragment.FindPasswordViewFragment;
import com.lanbebex.sdk.fragment.FirstStartFragment;
import com.lanbebex.sdk.fragment.FloatNewsFragment;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.ModifyPasswordViewFragment;
import com.lanbebex.sdk.fragment.NetworkProcotolFragment;
import com.lanbebex.sdk.fragment.RegisterViewFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.GameAccountRoutes;
import standin.server.StandInServer;
import testsupport.Wait;

/** The channel's account jobs, run from LancSdk as a game calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final AtomicInteger SEQ = new AtomicInteger();

    static class Listener implements ISdkEventListener {
        volatile boolean inited, logout;
        volatile UserInfo user;

        public void initSuccess() { inited = true; }
        public void initFail(String errMsg) { }
        public void loginSuccess(UserInfo userInfo) { user = userInfo; }
        public void loginFail(String errMsg) { }
        public void logout() { logout = true; }
        public void exit() { }
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private Listener listener;
    private Activity game;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh account name: prefix + digits, at most 20 characters. */
    private static String newName(String prefix) {
        return prefix + (System.currentTimeMillis() % 10000000L) + SEQ.incrementAndGet();
    }

    private static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000L);
    }

    @Before
    public void initGame() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listener = new Listener();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LancSdk.getInstance().init(game, listener);
        Wait.until(() -> listener.inited);
        // the channel keeps the activity of its first init, which an earlier test may have closed
        LanbeBexManager.m_activity = game;
        LanbeBexManager.logout(game);
        listener.logout = false;
        LancSdk.getInstance().onResume();
        Wait.mainLooper();
        shadowOf(app()).clearNextStartedActivities();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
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

    private static Activity nextSdkScreen() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LanbeBexActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LanbeBexActivity.class, intent).setup().get();
    }

    private Activity openLogin() {
        LancSdk.getInstance().onResume();
        LancSdk.getInstance().login();
        return nextSdkScreen();
    }

    private static void waitToast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account on the server, made through the SDK's own register request. */
    private static void serverAccount(String name, String password) {
        final String[] answer = new String[1];
        LTUtil.httpGet(2, LTUtil.getRegisterUrl(app(), name, password), (t, code, result) -> answer[0] = result);
        Wait.until(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"ret\":0"));
    }

    private Activity login(String name, String password) {
        listener.user = null;
        LTUtil.s_isfirstStart = 0;
        Activity sdk = openLogin();
        type(sdk, "lanbebex_login_edit_user", name);
        type(sdk, "lanbebex_login_edit_password", password);
        click(sdk, "lanbebex_login_btn");
        Wait.until(() -> listener.user != null);
        return sdk;
    }

    private boolean floatWindowShown() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (v instanceof AVCallFloatView) {
                return true;
            }
        }
        return false;
    }

    private static int requests(String path) {
        int n = 0;
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loginShowsFirstStartOrLastAccountAndReachesTheGame() {
        String phone = newPhone();
        serverAccount(phone, "secret1");

        LTUtil.s_isfirstStart = 1;
        Activity sdk = openLogin();
        assertTrue(screen(sdk) instanceof FirstStartFragment);
        click(sdk, "lanbebex_first_start_to_login_btn");
        assertTrue(screen(sdk) instanceof LoginViewFragment);

        int logins = requests("/user/login.php");
        type(sdk, "lanbebex_login_edit_user", phone);
        click(sdk, "lanbebex_login_btn");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(sdk, "lanbebex_login_edit_password", "wrong99");
        assertEquals(logins, requests("/user/login.php"));
        click(sdk, "lanbebex_login_btn");
        waitToast("登录失败：密码错误");
        assertFalse(sdk.isFinishing());

        type(sdk, "lanbebex_login_edit_password", "secret1");
        click(sdk, "lanbebex_login_btn");
        Wait.until(() -> listener.user != null);
        GameAccountRoutes.Account account = GameAccountRoutes.findBySession(listener.user.getSessionId());
        assertEquals(phone, account.name);
        assertEquals(account.userId, listener.user.getUserId());
        assertEquals(account.userId, LTUserData.s_curUserId);
        assertEquals(account.userId, LTUtil.user_id);
        assertEquals(phone, LTUtil.s_userPhone);
        assertTrue(LTUserData.s_hasLogin);
        assertTrue(sdk.isFinishing());
        assertTrue(floatWindowShown());

        Activity again = openLogin();
        assertTrue(screen(again) instanceof LoginViewFragment);
        assertEquals(phone, ((TextView) view(again, "lanbebex_login_edit_user")).getText().toString());
        assertEquals("secret1", ((TextView) view(again, "lanbebex_login_edit_password")).getText().toString());
    }

    @Test
    public void registerWithAgreementPageAndFastRegisterLogIn() {
        LTUtil.s_isfirstStart = 1;
        Activity sdk = openLogin();
        click(sdk, "lanbebex_first_start_to_register_btn");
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
        Wait.until(() -> listener.user != null);
        assertEquals(name, LTUserData.s_curUserName);
        assertTrue(sdk.isFinishing());
        String userId = listener.user.getUserId();
        // CollectionManager.submitRegister reports event 2 for the new user
        Wait.until(() -> StandInServer.requests().stream().anyMatch(r -> r.path.equals("/log/debug.php")
                && r.param("evt").equals("2") && r.param("user_id").equals(userId)));

        listener.user = null;
        LTUtil.s_isfirstStart = 1;
        sdk = openLogin();
        click(sdk, "lanbebex_first_start_to_fast_register_btn");
        assertEquals(1, RegisterViewFragment.register_type);
        String proposed = ((TextView) view(sdk, "lanbebex_register_edit_user")).getText().toString();
        click(sdk, "lanbebex_register_btn");
        Wait.until(() -> listener.user != null);
        assertEquals(proposed, LTUserData.s_curUserName);
        assertNotEquals(userId, listener.user.getUserId());
    }

    @Test
    public void findPasswordBySmsCodeThenModifyPassword() {
        String phone = newPhone();
        serverAccount(phone, "first1");

        LTUtil.s_isfirstStart = 0;
        Activity sdk = openLogin();
        click(sdk, "lanbebex_login_find_password");
        assertTrue(screen(sdk) instanceof FindPasswordViewFragment);
        type(sdk, "lanbebex_find_password_edit_phone", phone);
        click(sdk, "lanbebex_find_password_get_code_btn");
        Wait.until(() -> GameAccountRoutes.lastCode(phone) != null);
        type(sdk, "lanbebex_find_password_edit_code", GameAccountRoutes.lastCode(phone));
        type(sdk, "lanbebex_find_password_edit_password", "second2");
        click(sdk, "lanbebex_find_password_btn");
        waitToast("修改密码成功！");
        assertTrue(screen(sdk) instanceof LoginViewFragment);
        login(phone, "second2");

        sdk = openLogin();
        click(sdk, "lanbebex_login_modify_password");
        assertTrue(screen(sdk) instanceof ModifyPasswordViewFragment);
        assertEquals(phone, ((TextView) view(sdk, "lanbebex_modify_edit_user")).getText().toString());
        type(sdk, "lanbebex_modify_edit_old_password", "second2");
        type(sdk, "lanbebex_modify_edit_new_password", "third3");
        click(sdk, "lanbebex_modify_btn_submit");
        waitToast("修改密码成功！");
        login(phone, "third3");
    }

    @Test
    public void serverRefusalsAreShownAndTheScreenStays() {
        String name = newName("dup");
        serverAccount(name, "pass123");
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
        type(sdk, "lanbebex_modify_edit_user", newName("none"));
        click(sdk, "lanbebex_modify_btn_submit");
        waitToast("帐号不存在");

        String phone = newPhone();
        serverAccount(phone, "pass123");
        click(sdk, "lanbebex_modify_btn_return");
        click(sdk, "lanbebex_login_find_password");
        type(sdk, "lanbebex_find_password_edit_phone", phone);
        type(sdk, "lanbebex_find_password_edit_code", "0000");
        type(sdk, "lanbebex_find_password_edit_password", "other12");
        click(sdk, "lanbebex_find_password_btn");
        waitToast("修改密码失败:验证码错误");
        assertTrue(screen(sdk) instanceof FindPasswordViewFragment);
        assertFalse(sdk.isFinishing());
    }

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
        LTUserData.s_roleId = "";
        int reports = requests("/user/report.php");
        LancSdk.getInstance().submitExtraData(role(2, "r1", 1));
        assertEquals("", LTUserData.s_roleId);

        String name = newName("role");
        serverAccount(name, "pass123");
        login(name, "pass123");
        LancSdk.getInstance().submitExtraData(role(2, "r1", 1));
        assertEquals("r1", LTUserData.s_roleId);
        assertEquals("server one", LTUserData.s_serverName);
        LancSdk.getInstance().submitExtraData(role(3, "r1", 1));
        Wait.until(() -> requests("/user/report.php") == reports + 2);
        LancSdk.getInstance().submitExtraData(role(4, "r1", 7));
        assertEquals("7", LTUserData.s_roleLevel);
        StandInServer.Request last = null;
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.path.equals("/user/report.php")) {
                last = r;
            }
        }
        assertEquals(LTUserData.s_curUserId, last.param("user_id"));
        assertEquals("r1", last.param("role_id"));
    }

    @Test
    public void logoutClearsTheUserAndPayAsksForLoginAgain() {
        String name = newName("out");
        serverAccount(name, "pass123");
        login(name, "pass123");
        assertTrue(floatWindowShown());

        LancSdk.getInstance().logout();
        Wait.mainLooper();
        assertTrue(listener.logout);
        assertEquals("", LTUserData.s_curUserId);
        assertFalse(LTUserData.s_hasLogin);
        assertFalse(floatWindowShown());
        assertEquals(name, LTUtil.querySavedUsers(app()).get(0).userName);

        PaymentInfo payment = new PaymentInfo();
        payment.setOrderId("o" + SEQ.incrementAndGet());
        payment.setAmount(6f);
        payment.setProductName("gems");
        LancSdk.getInstance().onResume();
        LancSdk.getInstance().pay(payment);
        nextSdkScreen();
        assertEquals(LanbeBexManager.ACTIVITY_TYPE_LOGIN, LTUtil.s_acitvityType);
    }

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
        TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        int titleId = splash.getResources().getIdentifier("lanbebex_privacy_message_title", "id", splash.getPackageName());
        assertEquals("用户协议与隐私政策", ((TextView) dialog.findViewById(titleId)).getText().toString());
        assertFalse(splash.stopped);

        int acceptId = splash.getResources().getIdentifier("lanbebex_privacy_message_button_accept", "id", splash.getPackageName());
        dialog.findViewById(acceptId).performClick();
        Wait.mainLooper();
        assertFalse(dialog.isShowing());
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        int image = splash.getResources().getIdentifier("lanbebex_splash_0", "drawable", splash.getPackageName());
        assertEquals(image, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Robolectric runs the fade animations while the main looper idles
        assertTrue(splash.stopped);
    }

    @Test
    public void minorIsKickedWithTheYouthNoticeWhenTimeIsUp() {
        String name = newName("minor");
        serverAccount(name, "pass123");
        login(name, "pass123");
        assertNotEquals("", LTUserData.s_curUserId);

        Wait.until(() -> listener.logout);
        assertEquals("", LTUserData.s_curUserId);
        Activity notice = nextSdkScreen();
        Fragment fragment = screen(notice);
        assertTrue(fragment instanceof FloatNewsFragment);
        int titleId = notice.getResources().getIdentifier("youth_protect_title", "string", notice.getPackageName());
        assertEquals(notice.getString(titleId), ((TextView) view(notice, "text_float_news_floatview")).getText().toString());
    }

    @Test
    public void inputChecksRefuseBadValuesWithAToast() {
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
        assertTrue(LTUtil.checkNetInfo());
    }

    @Test
    public void urlSignSortsKeysAndEncodesValues() {
        String query = LTUtil.getUrlSign(new String[]{"b", "2", "a", "x y&"});
        String sign = LTEncryptDecrypt.MD5("x y&2" + LanbeBexManager.getAppKey());
        assertEquals("b=2&a=x+y%26&sign=" + sign, query);
        assertNotEquals("", LanbeBexManager.getAppKey());
    }

    @Test
    public void savedAccountsKeepOneRowPerNameNewestFirst() {
        LTUtil.s_isfirstStart = 1;
        LTUtil.getInstance().saveUserData(app(), "alpha1", "pw-one");
        LTUtil.getInstance().saveUserData(app(), "beta22", "pw-two");
        LTUtil.getInstance().saveUserData(app(), "alpha1", "pw-three");
        List<LTUserData> saved = LTUtil.querySavedUsers(app());
        assertEquals(2, saved.size());
        assertEquals("alpha1", saved.get(0).userName);
        assertEquals("pw-three", saved.get(0).GetSrcPassword());
        assertEquals("beta22", saved.get(1).userName);
        assertEquals(0, LTUtil.s_isfirstStart);
        for (int i = 0; i < 12; i++) {
            LTUtil.getInstance().saveUserData(app(), "many" + i, "pw" + i);
        }
        saved = LTUtil.querySavedUsers(app());
        assertEquals(10, saved.size());
        assertEquals("many11", saved.get(0).userName);
    }

    @Test
    public void encryptDecryptRoundTripAndMd5() {
        String secret = LTEncryptDecrypt.encrypt("pässword 1");
        assertNotEquals("pässword 1", secret);
        assertEquals("pässword 1", LTEncryptDecrypt.decrypt(secret));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LTEncryptDecrypt.MD5("abc"));
    }
}
