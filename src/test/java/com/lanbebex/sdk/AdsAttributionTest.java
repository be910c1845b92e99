/*
 * Exercises ad playback through LTAdsManager and LanbeBexRewardVideoActivity, attribution
 * reporting through CollectionManager, OAID reading and WeChat sharing, all under Robolectric. The
 * server is started once for the class. Reward-video tests register a Recorder, wait until it
 * records "close", and compare the event order with the CSJ or GDT sequence. AppLog, TurboAgent
 * and GDTAction keep their event lists across tests, so the attribution tests compare only the
 * events added after counts taken beforehand. Those tests also reset the three reporter
 * singletons, set the current process name on the shadow ActivityManager, and read the SDK's own
 * logs back from StandInServer.requests.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.provider.Settings;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.fennerio.sdk.base.model.SdkParams;
import com.fennerio.sdk.base.utils.Utils;
import com.kwai.monitor.log.TurboAgent;
import com.lanbebex.sdk.Collection.CollectionManager;
import com.lanbebex.sdk.Collection.GdtUtiles;
import com.lanbebex.sdk.Collection.KuaiShouUtiles;
import com.lanbebex.sdk.Collection.TouTiaoUtiles;
import com.lanbebex.sdk.Util.LtOaidHelper;
import com.lanbebex.sdk.impl.LTAdsCallback;
import com.lanbebex.sdk.impl.LTAdsImpl;
import com.lanbebex.sdk.ysdk.WxSharing;
import com.qq.gdt.action.GDTAction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import standin.server.StandInServer;
import testsupport.Game;
import testsupport.Wait;

/** Ads (LTAdsManager, LanbeBexRewardVideoActivity), attribution, OAID and WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class AdsAttributionTest {
    /**
     * The expected event order for each network. CSJ reports ready before show, and GDT starts at
     * show.
     */
    private static final String CSJ = "[ready, show, complete, reward, close]";
    private static final String GDT = "[show, complete, reward, close]";

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Collects what one registerAds call reports. */
    static class Recorder implements LTAdsCallback {
        final List<String> events = new ArrayList<>();
        public void onAdReady() { events.add("ready"); }
        public void onAdShow() { events.add("show"); }
        public void onAdClick() { events.add("click"); }
        public void onAdComplete() { events.add("complete"); }
        public void onAdClose() { events.add("close"); }
        public void onAdFailed(String error) { events.add("failed " + error); }
        public void onReward() { events.add("reward"); }
    }

    /** An activity built without a CSJ reward position id (once armed). */
    public static class NoCsjActivity extends Activity {
        /**
         * armed stays false while Robolectric builds the activity. Once it is set, getResources
         * returns a wrapper that answers CSJ_REWARD_VIDEO_POS_ID with an empty string.
         */
        boolean armed;
        private Resources resources;

        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            if (!armed) {
                return base;
            }
            // The wrapper is built once and cached, with the id looked up from the base resources.
            if (resources == null) {
                final int id = base.getIdentifier("CSJ_REWARD_VIDEO_POS_ID", "string", getPackageName());
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int resId) {
                        return resId == id ? "" : super.getString(resId);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Returns the events in List.toString form, so they can be compared directly with CSJ and GDT.
     */
    private static String play(Activity activity) {
        final Recorder recorder = new Recorder();
        LTAdsManager.getInstance().registerAds(activity, LTAdsImpl.LTAdsType.REWARD_VIDEO, recorder);
        Wait.until(() -> recorder.events.contains("close"));
        return recorder.events.toString();
    }

    @Test
    public void rewardVideoAlternatesBetweenTheNetworks() {
        Activity activity = Game.newActivity();
        LTAdsManager.getInstance().init(Game.app());
        // Two plays cover both networks in either order, and a third play repeats the first, so
        // the manager alternates.
        String first = play(activity);
        String second = play(activity);
        assertEquals(new HashSet<>(Arrays.asList(CSJ, GDT)), new HashSet<>(Arrays.asList(first, second)));
        assertEquals(first, play(activity));
    }

    @Test
    public void rewardVideoFallsBackAndNeedsInit() {
        NoCsjActivity activity = Robolectric.buildActivity(NoCsjActivity.class).setup().get();
        // With no CSJ position id, every play falls back to GDT.
        activity.armed = true;
        assertEquals(GDT, play(activity));
        assertEquals(GDT, play(activity));

        LTAdsManager ads = LTAdsManager.getInstance();
        // as init leaves it for an empty CSJ_APP_ID: the network has a position id but no init
        LTAdsManager.csj_is_init = false;
        try {
            Activity plain = Game.newActivity();
            assertEquals(GDT, play(plain));
            assertEquals(GDT, play(plain));
        } finally {
            ads.init(Game.app());
        }
        Recorder before = new Recorder();
        // After onExit, registering an ad reports nothing, even once the looper has drained. init
        // afterwards restores the manager.
        ads.onExit(activity);
        try {
            ads.registerAds(activity, LTAdsImpl.LTAdsType.REWARD_VIDEO, before);
        } finally {
            ads.init(Game.app());
        }
        Wait.mainLooper();
        assertEquals("[]", before.events.toString());
    }

    @Test
    public void rewardVideoActivityPlaysAndClosesWithTheAd() {
        // Vertical orientation makes the activity request portrait, and it finishes once the ad
        // closes.
        Intent intent = new Intent(Game.app(), LanbeBexRewardVideoActivity.class)
                .putExtra("codeId", "900000001").putExtra("orientation", TTAdConstant.VERTICAL);
        LanbeBexRewardVideoActivity activity =
                Robolectric.buildActivity(LanbeBexRewardVideoActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Wait.until(activity::isFinishing);

        // no ad to load: back to the game instead of an empty screen
        LanbeBexRewardVideoActivity empty = Robolectric.buildActivity(LanbeBexRewardVideoActivity.class,
                new Intent(Game.app(), LanbeBexRewardVideoActivity.class)).setup().get();
        Wait.until(empty::isFinishing);
    }

    /** Starts the three reporters afresh (their init runs once per process). */
    private static void freshReporters() throws Exception {
        // Each reporter keeps a static instance, and setting it to null lets the next getInstance
        // run its init again.
        for (Class<?> c : Arrays.asList(TouTiaoUtiles.class, KuaiShouUtiles.class, GdtUtiles.class)) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Replaces the running-process list with a single entry under the given name and this pid.
     * This is the name the reporters' main-process check sees.
     */
    private static void setProcess(Context context, String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                name, android.os.Process.myPid(), null);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    private static List<String> since(List<String> events, int from) {
        return events.subList(from, events.size());
    }

    /** Every report a game makes, through CollectionManager as ChannelSdk and the SDK call it. */
    private static void reportAll(Activity activity, SdkParams params) {
        // The VIP reports 2, 3, 3, 1 are checked against the rule noted in
        // attributionOnReachesTheThreeStandIns.
        CollectionManager cm = CollectionManager.getInstance();
        cm.init(activity, params);
        cm.submitRegister("account", true);
        cm.submitPay("coin", "60coins", "p1", 1, "ipaynow", "CNY", 6);
        cm.submitCreateRole("hero");
        cm.submitLevelUp(5);
        cm.submitVipLevelUp(2);
        cm.submitVipLevelUp(3);
        cm.submitVipLevelUp(3);
        cm.submitVipLevelUp(1);
        cm.reportGameServer();
        cm.onResume(activity);
        cm.onPause(activity);
        Wait.mainLooper();
    }

    @Test
    public void attributionOnReachesTheThreeStandIns() throws Exception {
        Activity activity = Game.newActivity();
        setProcess(activity, activity.getPackageName());
        freshReporters();
        // Counts taken before reporting, so only this test's events are compared.
        int tt = AppLog.events().size(), ks = TurboAgent.events().size(), gdt = GDTAction.events().size();
        reportAll(activity, Utils.getSdkParams(activity)); // lanc/game.properties: CM_Open=1
        // The false argument marks the payment as failed, and TurboAgent's list below has just one
        // pay.
        KuaiShouUtiles.getInstance().submitPay(7, false);

        assertEquals(Arrays.asList("init appId=210001 channel=lanc_toutiao did=" + AppLog.getDid(),
                "onResume Activity", "register method=account success=true",
                "purchase type=coin name=60coins id=p1 num=1 channel=ipaynow currency=CNY success=true amount=6",
                "onResume Activity", "onPause Activity"), since(AppLog.events(), tt));
        // VIP level: the first report is the baseline; only levels above it are sent, once each.
        // A failed payment is not reported.
        assertEquals(Arrays.asList("init appId=81001 appName=LancGame channel=1", "appActive", "register",
                "pay money=6", "createRole name=hero", "upgradeRole level=5", "vipLevelUp level=3",
                "gameServer type=MixtureServer", "pageResume Activity", "pagePause Activity"),
                since(TurboAgent.events(), ks));
        // GDT's PURCHASE carries value=600 for the amount 6, which is 100 times the amount, while
        // AppLog keeps amount=6.
        assertEquals(Arrays.asList("init setId=1110001", "START_APP", "REGISTER method=account success=true",
                "PURCHASE type=coin name=60coins id=p1 num=1 channel=ipaynow currency=CNY value=600 success=true",
                "START_APP"), since(GDTAction.events(), gdt));
        // The SDK's own launch log carries the ids AppLog handed out at its init.
        assertFalse(AppLog.getDid().isEmpty());
        // The SDK's own launch log carries the ssid, did and iid joined together, and it is
        // matched against the "evt/money/ids" form.
        Wait.until(() -> debugLogs().contains("1/0/" + AppLog.getSsid() + AppLog.getDid() + AppLog.getIid()));
    }

    @Test
    public void attributionStartsOnlyInTheMainProcess() throws Exception {
        Activity activity = Game.newActivity();
        // A ":remote" suffix makes this a secondary process. The finally block restores the main
        // name for later tests.
        setProcess(activity, activity.getPackageName() + ":remote");
        freshReporters();
        int tt = AppLog.events().size(), ks = TurboAgent.events().size(), gdt = GDTAction.events().size();
        try {
            reportAll(activity, Utils.getSdkParams(activity));
        } finally {
            setProcess(activity, activity.getPackageName());
        }
        assertEquals("[][][]", since(AppLog.events(), tt) + "" + since(TurboAgent.events(), ks)
                + since(GDTAction.events(), gdt));
    }

    @Test
    public void attributionOffStillSendsTheOwnLog() {
        Activity activity = Game.newActivity();
        setProcess(activity, activity.getPackageName());
        // Copies the config before changing CM_Open, so the params from Utils.getSdkParams stay as
        // they were.
        SdkParams off = new SdkParams(new HashMap<>(Utils.getSdkParams(activity).getConfig()));
        off.getConfig().put("CM_Open", "0");
        int tt = AppLog.events().size(), ks = TurboAgent.events().size(), gdt = GDTAction.events().size();
        int sent = StandInServer.requests().size();
        reportAll(activity, off);

        assertEquals("[][][]", since(AppLog.events(), tt) + "" + since(TurboAgent.events(), ks)
                + since(GDTAction.events(), gdt));
        // Counting from the request baseline, the SDK's own logs for events 1, 2 and 3 still
        // arrive, with money 6 only on the pay.
        Wait.until(() -> debugLogs(sent).containsAll(Arrays.asList("1/0", "2/0", "3/6")));
    }

    private static List<String> debugLogs() {
        return debugLogs(0);
    }

    /** "evt/money" of each own log the server received from index from on, then "evt/money/ids". */
    private static List<String> debugLogs(int from) {
        // Each matching request adds two entries, so callers can match either the short form or
        // the form with ids.
        List<String> logs = new ArrayList<>();
        List<StandInServer.Request> requests = StandInServer.requests();
        for (StandInServer.Request r : requests.subList(from, requests.size())) {
            if ("api.game.example".equals(r.host) && "/log/debug.php".equals(r.path)) {
                String evt = r.param("evt") + "/" + r.param("money");
                logs.add(evt);
                logs.add(evt + "/" + r.param("ssid") + r.param("did") + r.param("iid"));
            }
        }
        return logs;
    }

    @Test
    public void oaidComesFromTheDevice() {
        Context context = Game.app();
        // The OAID follows ANDROID_ID: a different ANDROID_ID gives a different OAID, and OAID,
        // VAID and AAID are three distinct values.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LtOaidHelper.init(context);
        String oaid = LtOaidHelper.getOaid();
        assertFalse(oaid.isEmpty());
        assertEquals(3, new HashSet<>(Arrays.asList(oaid, LtOaidHelper.getVaid(), LtOaidHelper.getAaid())).size());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "90a1b2c3d4e5f607");
        LtOaidHelper.init(context);
        assertNotEquals(oaid, LtOaidHelper.getOaid());
    }

    @Test
    public void wxSharingRegistersOnceAndSendsTheRequests() {
        LanbeBexManager.m_activity = Game.newActivity();
        LanbeBexManager.wx_sharing_appid = "wx0123456789abcdef";
        LanbeBexManager.wx_sharing_title = "share-title";
        LanbeBexManager.wx_sharing_web_url = "https://game.example/share";
        // isRegister is reset so registerApp runs again, and the log is cleared so only this
        // test's WxSharing lines are compared.
        WxSharing.isRegister = false;
        ShadowLog.clear();

        // Scene 1 shares a webpage and scene 0 an image. The image share logs a null title.
        LanbeBexManager.wxSharingUrl(1);
        LanbeBexManager.wxSharingImg(0);

        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WxSharing")) {
            logs.add(item.msg);
        }
        // No WeChat on this device: the OpenSDK says so and sends nothing.
        assertEquals(Arrays.asList("registerApp wx0123456789abcdef: false",
                "share webpage scene=1 title=share-title thumb=false installed=false sent=false",
                "share img scene=0 title=null thumb=false installed=false sent=false"), logs);
    }
}
