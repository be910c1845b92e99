/*
 * Stand-in for the SDK's back end: the channel's account routes on api.game.example (login,
 * register, SMS code, password change, privacy text, role and logout reports, event log) and the
 * user agreement page on api.sdkvendor.example. Accounts live in memory while the server runs.
 * SMS codes are not sent: each is printed to System.out and kept for the phone number.
 * Minors: an account whose name starts with "minor" is under 18 and may play MINOR_SECONDS more
 * (the SDK keeps a 30 s margin, so it is kicked at the first 5 s tick); every other is an adult.
 */
package standin.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameAccountRoutes {
    static final String HOST = "api.game.example";
    static final int MINOR_SECONDS = 35;

    public static final class Account {
        public final String name;
        public volatile String password;
        public final String phone;
        public final String userId;
        public volatile String sessionId = "";
        public volatile int platformCurrency;

        Account(String name, String password, String phone, String userId) {
            this.name = name;
            this.password = password;
            this.phone = phone;
            this.userId = userId;
        }

        public boolean isAdult() {
            return !name.toLowerCase().startsWith("minor");
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** phone -> last SMS code sent to it */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_USER_ID = new AtomicInteger(100001);
    private static final SecureRandom RANDOM = new SecureRandom();
    /** events received by /log/debug.php ("evt" values), in order */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private GameAccountRoutes() {
    }

    public static Account findBySession(String sessionId) {
        for (Account account : ACCOUNTS.values()) {
            if (!sessionId.isEmpty() && sessionId.equals(account.sessionId)) {
                return account;
            }
        }
        return null;
    }

    public static Account findByUserId(String userId) {
        for (Account account : ACCOUNTS.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** by account name, else by bound phone */
    static Account findByNameOrPhone(String name) {
        Account account = ACCOUNTS.get(name);
        if (account == null && !name.isEmpty()) {
            for (Account a : ACCOUNTS.values()) {
                if (name.equals(a.phone)) {
                    return a;
                }
            }
        }
        return account;
    }

    /** the last SMS code sent to the phone, or null */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    public static void register() {
        StandInServer.route(HOST, "/user/login.php", GameAccountRoutes::login);
        StandInServer.route(HOST, "/user/register.php", GameAccountRoutes::register);
        StandInServer.route(HOST, "/user/send_code.php", GameAccountRoutes::sendCode);
        StandInServer.route(HOST, "/user/modify_passwd.php", GameAccountRoutes::modifyPassword);
        StandInServer.route(HOST, "/sdk/privacy.php", r -> StandInServer.ok(new JSONObject()
                .put("privacy_switch", 1)
                .put("privacy_title", "用户协议与隐私政策")
                .put("privacy_content", "欢迎使用本游戏。我们会收集设备标识和账号信息，用于登录、支付和防沉迷。"
                        + "\\n点击“同意”即表示您已阅读并同意《用户协议》和《隐私政策》。")));
        StandInServer.route(HOST, "/user/report.php", r -> StandInServer.ok(null));
        StandInServer.route(HOST, "/user/logout_report.php", r -> StandInServer.ok(null));
        StandInServer.route(HOST, "/log/debug.php", r -> {
            EVENTS.add(r.param("evt"));
            return StandInServer.ok(null);
        });
        StandInServer.route("api.sdkvendor.example", "/kf/serviceapp_register.html", r ->
                "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                        + "<h2>用户协议</h2><p>1. 请妥善保管您的账号和密码。</p>"
                        + "<p>2. 未成年人的游戏时间受防沉迷规定限制。</p>"
                        + "<p>3. 充值前请确认商品和金额。</p></body></html>");
    }

    private static String login(StandInServer.Request r) throws Exception {
        Account account = ACCOUNTS.get(r.param("user_name"));
        if (account == null) {
            return StandInServer.fail(-1, "帐号不存在");
        }
        if (!account.password.equals(r.param("password"))) {
            return StandInServer.fail(-2, "密码错误");
        }
        return loginAnswer(account);
    }

    private static String register(StandInServer.Request r) throws Exception {
        String name = r.param("user_name");
        String password = r.param("password");
        if (!name.matches("[A-Za-z0-9_]{4,20}") || !password.matches("[\\x21-\\x7e]{6,20}")) {
            return StandInServer.fail(-4, "账号或密码格式不正确");
        }
        String phone = name.matches("1\\d{10}") ? name : "";
        Account account = new Account(name, password, phone, "" + NEXT_USER_ID.getAndIncrement());
        if (ACCOUNTS.putIfAbsent(name, account) != null) {
            return StandInServer.fail(-3, "账号已存在");
        }
        return loginAnswer(account);
    }

    private static String loginAnswer(Account account) throws Exception {
        account.sessionId = UUID.randomUUID().toString().replace("-", "");
        return StandInServer.ok(new JSONObject()
                .put("user_id", account.userId)
                .put("session_id", account.sessionId)
                .put("user_name", account.name)
                .put("phone", account.phone)
                .put("is_adult", account.isAdult() ? 1 : 0)
                .put("remain_time", account.isAdult() ? 0 : MINOR_SECONDS)
                .put("activity_open", 1));
    }

    private static String sendCode(StandInServer.Request r) throws Exception {
        String phone = r.param("phone");
        if (!phone.matches("1\\d{10}")) {
            return StandInServer.fail(-1, "手机号格式不正确");
        }
        if ("reset_passwd".equals(r.param("type")) && findByNameOrPhone(phone) == null) {
            return StandInServer.fail(-1, "该手机号未绑定账号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("[standin] SMS code for " + phone + ": " + code);
        return StandInServer.ok(new JSONObject());
    }

    private static String modifyPassword(StandInServer.Request r) throws Exception {
        Account account = findByNameOrPhone(r.param("user_name"));
        if (account == null) {
            return StandInServer.fail(-1, "帐号不存在");
        }
        String newPassword = r.param("new_passwd");
        if ("reset_passwd".equals(r.param("type"))) {
            String code = CODES.get(account.phone);
            if (code == null || !code.equals(r.param("code"))) {
                return StandInServer.fail(-3, "验证码错误");
            }
        } else if (!account.password.equals(r.param("old_passwd"))) {
            return StandInServer.fail(-2, "原密码错误");
        }
        if (!newPassword.matches("[\\x21-\\x7e]{6,20}")) {
            return StandInServer.fail(-4, "新密码格式不正确");
        }
        CODES.remove(account.phone);
        account.password = newPassword;
        return StandInServer.ok(new JSONObject().put("user_name", account.name));
    }
}
