/*
 * Collects fixed strings and numbers shared across the SDK: its tag, version, package name and
 * asset paths, channel class names, SDK state codes, and the key names used in config, device,
 * login, result, payment and role data. Each is a compile-time constant, so Java inlines it into
 * the classes that use it, and changing a value means rebuilding every one of those classes.
 */
package com.fennerio.sdk.base.utils;

public class Constants {

    public static final String TAG = "InfoLancAny";

    // SdkVersionName
    public static final String VERSION_NAME = "1.0.0";
    // 最后更新时间
    public static final String LAST_UPDATE_TIME = "2021-9-26";
    // LanC SDK 包名
    public static final String SDK_PACKAGE_NAME = "com.fennerio.sdk";
    /**
     * A bare directory name with no separator, like SPLASH_DIR; callers must join it to a base
     * path themselves.
     */
    public static final String LOG_DIR = "LancAny";
    // 启动图资源路径
    public static final String SPLASH_DIR = "lanc_splash";
    // 编码
    public static final String ENCODING_UTF8 = "UTF-8";
    // 渠道注册类
    public static final String CHANNEL_SDK_NAME = "com.fennerio.sdk.channel.ChannelSdk";
    /**
     * Class names kept as strings rather than class references, so the compiler does not catch a
     * moved or renamed channel class, and any lookup by this name fails only at run time.
     */
    public static final String CHANNEL_SDK_APPLICATION_NAME = "com.fennerio.sdk.channel.ChannelApplication";
    // 游戏启动Activity别名
    public static final String GAME_ACTION_NAME = "lanc.game.MAIN";

    // sdk初始化状态                  默认     0	初始化中 1	初始化>成功 2	登录成功     3    登出成功    4
    public static final int STATE_DEFAULT = 0, STATE_INITING = 1, STATE_INITED = 2, STATE_LOGINED = 3, STATE_LOGOUT = 4;

    // game.config
    public static final String SDK_KEY_NAME = "lanc";
    /**
     * A path relative to a root that uses a forward slash and starts with the same folder name as
     * SDK_KEY_NAME. PERMISSION_FILE below sits in that same folder.
     */
    public static final String PROPERTIES_NAME = "lanc/game.properties";
    // #game.config 权限
    public static final String PERMISSION_FILE = "lanc/permission.txt";

    // #landscape=1;	 横竖屏模式 1横屏 0竖屏
    public static final String IS_LANDSCAPE = "IsLandscape";
    // #channelTag=lanc_huawei
    public static final String CHANNEL_TAG = "channelTag";
    // #lanc_h_xxxxxxxxxx
    public static final String APP_ID = "appId";
    // #com.huawei.gameservice.app_id=xxxxx
    public static final String APP_KEY = "appKey";
    /**
     * Like the keys around it, this is the name under which a value is looked up, not the value
     * itself.
     */
    public static final String PLATFORM_ID = "platformId";
    // 渠道ID
    public static final String CHANNEL_ID = "channelId";

    //游戏接入时提供的唯一游戏ID
    public static final String GAME_ID = "gameId";
    //分配给渠道唯一游戏ID
    public static final String SUB_ID = "sub_id";

    // 设备信息
    public static final String DEVICE = "device";
    // 操作系统
    public static final String OS = "os";
    // 包名
    public static final String PKG_NAME = "pkg_name";
    /**
     * pkg_name and packageName are two different map keys for the package name. Writer and reader
     * must use the same one, or the lookup misses.
     */
    public static final String PACKAGE_NAME = "packageName";
    // 版本编码
    public static final String VERSION_CODE = "version_code";
    // 版本号
    public static final String PKG_VER = "pkg_ver";
    /**
     * A second version key alongside PKG_VER. The two are distinct map keys and do not alias each
     * other.
     */
    public static final String VER = "ver";
    // SDK 版本
    public static final String SDK_VER = "sdk_ver";
    /**
     * Another distinct key next to SDK_VER. A value stored under one is not found under the other.
     */
    public static final String SDK_VERSION = "sdkVersion";
    // IMEI号
    public static final String IMEI = "imei";
    // 手机型号
    public static final String PHONE_MODEL = "phone_model";
    // 手机品牌
    public static final String PHONE_BRAND = "phone_brand";
    // android_id
    public static final String ANDROID_ID = "android_id";
    // 设备号
    public static final String DEVICE_ID = "device_id";
    // MAC地址
    public static final String MAC = "mac";
    //SERIAL
    public static final String SERIAL = "serial";

    // login 登录
    public static final String USER_ID = "user_id";
    // 时间戳
    public static final String TIME = "time";
    /**
     * These login keys are snake case, like USER_ID and TIME above, unlike the camel-case payment
     * keys below.
     */
    public static final String SESSION_ID = "session_id";

    // 结果
    public static final String RET = "ret";
    // 结果描述
    public static final String MSG = "msg";
    // 结果
    public static final String DATA = "data";

    // 扩展信息
    public static final String EXTENSION = "extension";

    // 扩展信息 userName用户名 password密码
    public static final String USER_NAME = "userName";
    /**
     * Only the key name is defined here. No password value appears in this class.
     */
    public static final String PASSWORD = "password";

    // 支付 产品ID
    public static final String PRODUCT_ID = "productId";
    // 产品名称
    public static final String PRODUCT_NAME = "productName";
    // 产品描述
    public static final String PRODUCT_DESC = "productDesc";
    // 结与基准货币的换费率
    public static final String RATIO = "ratio";
    // 外部扩展信息
    public static final String EXT_INFO = "extInfo";
    // 创建订单 支付金额
    public static final String AMOUNT = "amount";
    /**
     * The order key is camel case, unlike most of the role keys below.
     */
    public static final String ORDER_ID = "orderId";
    // 签名
    public static final String SIGN = "sign";

    //角色信息
    public static final String SCENE_ID = "scene_Id";
    /**
     * Role keys mix styles: SCENE_ID equals the RoleInfo field name exactly, while role_id,
     * role_name, role_level and the server keys are snake case. Code mapping RoleInfo fields to
     * keys must therefore list each key rather than reuse the field names.
     */
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL = "role_level";
    public static final String SERVER_ID = "server_id";
    public static final String SEVER_NAME = "server_name";
    public static final String BALANCE = "balance";
    public static final String VIP = "vip";
    /**
     * This key and the three after it match the RoleInfo field names exactly.
     */
    public static final String PARTY_NAME = "partyName";
    public static final String ROLE_CTIME = "roleCTime";
    public static final String ROLE_LEVEL_MTIME = "roleLevelMTime";
    public static final String REINCARNATE_LEVEL = "reincarnateLevel";
    /**
     * These two payment keys follow the role keys but are not RoleInfo fields.
     */
    public static final String PAY_WAY = "payWay";
    public static final String PAY_TYPE = "payType";

    // method
    public static final String METHOD = "method";
    // errorCode
    public static final String ERROR_CODE = "errorCode";
    // errorMsg
    public static final String ERROR_MSG = "errorMsg";

    //手机号
    public static final String PHONE_NUM = "phone_num";

}
