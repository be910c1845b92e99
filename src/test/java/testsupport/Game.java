package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.common.ISdkEventListener;
import com.fennerio.sdk.base.model.UserInfo;
import com.lanbebex.sdk.LanbeBexActivity;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

/**
 * The game's side of a test: its Activity with LancSdk initialised and a listener that records what
 * the SDK tells it, and the helpers that drive the SDK's screens (views looked up by name).
 */
public final class Game {
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** Records each ISdkEventListener call. */
    public static class Listener implements ISdkEventListener {
        public volatile boolean inited, logout, exit;
        public volatile UserInfo user;
        public volatile String loginFail, initFail;

        public void initSuccess() { inited = true; }
        public void initFail(String errMsg) { initFail = errMsg; }
        public void loginSuccess(UserInfo userInfo) { user = userInfo; }
        public void loginFail(String errMsg) { loginFail = errMsg; }
        public void logout() { logout = true; }
        public void exit() { exit = true; }
    }

    public final Activity activity = newActivity();
    public final Listener listener = new Listener();

    private Game() {
    }

    /** A game that granted the permissions and inited the SDK, with no user logged in and no screen pending. */
    public static Game start() {
        StandInServer.start();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        Game game = new Game();
        LancSdk.getInstance().init(game.activity, game.listener);
        Wait.until(() -> game.listener.inited);
        // the channel keeps the activity of its first init, which an earlier test may have closed
        LanbeBexManager.m_activity = game.activity;
        // Robolectric drops all windows after each test, but the float window's statics outlive it
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "floatView", null);
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "isWindowDismiss", true);
        LanbeBexManager.logout(game.activity);
        game.listener.logout = false;
        LancSdk.getInstance().onResume();
        Wait.mainLooper();
        shadowOf(app()).clearNextStartedActivities();
        return game;
    }

    /** An account on the server, made through the SDK's own register request. */
    public static void register(String name, String password) {
        final String[] answer = new String[1];
        LTUtil.httpGet(2, LTUtil.getRegisterUrl(app(), name, password), (t, code, result) -> answer[0] = result);
        Wait.until(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"ret\":0"));
    }

    /** Registers the account, then logs in with it on the login screen. */
    public void login(String name, String password) {
        register(name, password);
        loginExisting(name, password);
    }

    /** Logs in on the login screen that LancSdk.login opens and waits for loginSuccess. */
    public void loginExisting(String name, String password) {
        listener.user = null;
        LTUtil.s_isfirstStart = 0;
        Activity sdk = openLogin();
        type(sdk, "lanbebex_login_edit_user", name);
        type(sdk, "lanbebex_login_edit_password", password);
        click(sdk, "lanbebex_login_btn");
        Wait.until(() -> listener.user != null);
    }

    public static Activity openLogin() {
        LancSdk.getInstance().onResume();
        LancSdk.getInstance().login();
        return started(LanbeBexActivity.class);
    }

    /** The view of that type in the game's windows (the float window), or null. */
    public <T extends View> T windowView(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A fresh account name: prefix + digits, at most 20 characters for a prefix of up to 6. */
    public static String newName(String prefix) {
        return prefix + (System.currentTimeMillis() % 10000000L) + SEQ.incrementAndGet();
    }

    /** A fresh mobile number; an account named by it has it as its bound phone. */
    public static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000L);
    }

    public static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void click(Activity a, String id) {
        view(a, id).performClick();
        Wait.mainLooper();
    }

    /** The SDK's current fragment on that screen. */
    public static Fragment screen(Activity a) {
        return a.getFragmentManager().findFragmentByTag("flag");
    }

    /** The next started activity, which must be of that type, built and shown. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitToast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The requests the stand-in server received for that host and path, in order. */
    public static List<StandInServer.Request> requests(String host, String path) {
        List<StandInServer.Request> found = StandInServer.requests();
        found.removeIf(r -> !r.host.equals(host) || !r.path.equals(path));
        return found;
    }

    /** The channel's requests (host api.game.example) for that path. */
    public static List<StandInServer.Request> requests(String path) {
        return requests("api.game.example", path);
    }
}
