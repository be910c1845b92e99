/*
 * Stand-in for the SDK's back end: the user center routes of api.game.example. Accounts and
 * their platform currency are GameAccountRoutes' (looked up by session_id, which must belong to
 * user_id).
 * - /user/platform_currency.php: {platform_currency, incentive_video_num (rewarded videos a day),
 *   incentive_video_reward (currency per video)}.
 * - /advert/info.php: a new trans_id for one rewarded video and surplus_num, the rewards left
 *   today; with none left trans_id is "" and surplus_num 0.
 * - /advert/reward.php?trans_id=...: pays a trans_id once, while rewards are left today: credits
 *   the account and answers the amount as top-level "ad_money".
 * - /activity/redpaper.html: the plain red packet page.
 * Unknown sessions answer ret 1, a trans_id that is unknown or already paid ret 2, a day's limit
 * reached ret 3.
 */
package standin.server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GameUserCenterRoutes {
    static final String HOST = "api.game.example";
    static final int VIDEOS_PER_DAY = 3;
    static final int REWARD = 10;

    /** trans_id -> user_id of the videos asked for and not yet paid */
    private static final Map<String, String> TRANS = new ConcurrentHashMap<>();
    /** user_id + date -> rewards paid that day */
    private static final Map<String, Integer> PAID = new ConcurrentHashMap<>();

    private GameUserCenterRoutes() {
    }

    public static void register() {
        StandInServer.route(HOST, "/user/platform_currency.php", GameUserCenterRoutes::platformCurrency);
        StandInServer.route(HOST, "/advert/info.php", GameUserCenterRoutes::advertInfo);
        StandInServer.route(HOST, "/advert/reward.php", GameUserCenterRoutes::advertReward);
        StandInServer.route(HOST, "/activity/redpaper.html", r -> "<html><head><meta charset=\"utf-8\">"
                + "<title>领取红包</title></head><body><p>红包活动</p></body></html>");
    }

    private static GameAccountRoutes.Account account(StandInServer.Request r) {
        GameAccountRoutes.Account account = GameAccountRoutes.findBySession(r.param("session_id"));
        return account != null && account.userId.equals(r.param("user_id")) ? account : null;
    }

    private static String today(GameAccountRoutes.Account account) {
        return account.userId + "|" + LocalDate.now();
    }

    private static int left(GameAccountRoutes.Account account) {
        return VIDEOS_PER_DAY - PAID.getOrDefault(today(account), 0);
    }

    private static String platformCurrency(StandInServer.Request r) throws Exception {
        GameAccountRoutes.Account account = account(r);
        if (account == null) {
            return StandInServer.fail(1, "用户未登录");
        }
        return StandInServer.ok(new JSONObject()
                .put("platform_currency", account.platformCurrency)
                .put("incentive_video_num", VIDEOS_PER_DAY)
                .put("incentive_video_reward", REWARD));
    }

    private static String advertInfo(StandInServer.Request r) throws Exception {
        GameAccountRoutes.Account account = account(r);
        if (account == null) {
            return StandInServer.fail(1, "用户未登录");
        }
        int left = left(account);
        String transId = "";
        if (left > 0) {
            transId = UUID.randomUUID().toString();
            TRANS.put(transId, account.userId);
        }
        return StandInServer.ok(new JSONObject().put("trans_id", transId).put("surplus_num", Math.max(left, 0)));
    }

    private static String advertReward(StandInServer.Request r) throws Exception {
        GameAccountRoutes.Account account = account(r);
        if (account == null) {
            return StandInServer.fail(1, "用户未登录");
        }
        synchronized (account) {
            if (!TRANS.remove(r.param("trans_id"), account.userId)) {
                return StandInServer.fail(2, "无效的奖励");
            }
            if (left(account) <= 0) {
                return StandInServer.fail(3, "今天已达奖励上限");
            }
            PAID.merge(today(account), 1, Integer::sum);
            account.platformCurrency += REWARD;
            return new JSONObject().put("ret", 0).put("msg", "").put("ad_money", REWARD)
                    .put("data", new JSONObject().put("platform_currency", account.platformCurrency)).toString();
        }
    }
}
