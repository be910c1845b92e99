/*
 * Requests and immediately plays rewarded video ads from two networks, CSJ through TTAdSdk and GDT
 * through GDTADManager, behind one shared manager object. init reads each network's app ID from
 * string resources and starts only the networks whose ID is non-empty, recording the outcome in
 * static flags. registerAds checks those flags, records the screen orientation and dispatches on
 * the ad type. For rewarded video, both position IDs are read and the usable network is chosen,
 * alternating between the two when both are usable. Each loader requests an ad, shows it once the
 * SDK reports it cached, and forwards the SDK's events to the caller's LTAdsCallback.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.impl.LTAdsCallback;
import com.lanbebex.sdk.impl.LTAdsImpl;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * 广告管理类
 *
 */
public class LTAdsManager implements LTAdsImpl {

    String ADS_APP_ID = "";
    String BANNER_POS_ID = "";
    String REWARD_VIDEO_POS_ID = "";
    String INTERSTITIAL_VIDEO_POS_ID = "";
    /**
     * CSJ_APP_ID and GDT_APP_ID are filled by init. A value left at "" keeps that network
     * uninitialised for the life of the process unless init runs again.
     */
    String CSJ_APP_ID = "";
    String GDT_APP_ID = "";
    String APP_NAME = "";

    // 初始化标志
    static Boolean is_init = false;
    /**
     * The per-network flags are written only by init, and registerRewardVideo reads them to decide
     * which networks it may load from.
     */
    static Boolean gdt_is_init = false;
    static Boolean csj_is_init = false;
    //广告是否横屏
    static Boolean isLandscape = true;
    //广点通激励视频广告
    static RewardVideoAD rewardVideoAD;

    //---------------穿山甲sdk--------------------
    //是否加载完成
    static boolean mIsLoaded = false;
    //是否已开始下载
    static boolean mHasShowDownloadActive = false;
    //穿山甲激励视频广告
    static TTRewardVideoAd mttRewardVideoAd;

    //单例实例
    private static LTAdsManager instance = null;

    //定义一个共有的静态方法，返回该类型实例
    public static LTAdsManager getInstance() {
        // 如果为空就初始化并返回实例,不为空直接返回已有实例
        if (instance == null){
            instance = new LTAdsManager();
        }
        // The object is created on the first call and returned by every later call, so fields such
        // as the position IDs are shared by all callers.
        return instance;
    }

    // 私有构造
    private LTAdsManager() {
    }

    /**
     * 初始化
     *
     * @param context
     */
    @Override
    public void init(Context context) {
        // ResId is given this context before the ResId.getResId lookups below run.
        ResId.init(context);
        // 从资源文件中加载应用ID和推荐位ID
        // A lookup that throws leaves only its own ID at its current value (initially ""). An
        // empty ID then skips that network below instead of aborting init.
        try {
            CSJ_APP_ID = context.getString(ResId.getResId("string", "CSJ_APP_ID"));
        } catch (Exception e) {
        }
        try {
            GDT_APP_ID = context.getString(ResId.getResId("string", "GDT_APP_ID"));
        } catch (Exception e) {
        }
        try {
            // APP_NAME only feeds the TTAdSdk config below. If this lookup fails, the SDK is
            // configured with an empty app name.
            APP_NAME = context.getString(ResId.getResId("string", "app_name"));
        } catch (Exception e) {
        }

        // Each network is judged on its own ID alone. An empty CSJ ID does not stop GDT from
        // starting, and the reverse is also true.
        if (!"".equals(CSJ_APP_ID)) {
            // 开启穿山甲初始化配置
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(CSJ_APP_ID)
                            .useTextureView(true) //默认使用TextureView播放视频
                            .appName(APP_NAME) //下载时弹出东弹框中的appname展示
                            .titleBarTheme(1) //可选值：TTAdConstant.TITLE_BAR_THEME_DARK、TTAdConstant.TITLE_BAR_THEME_LIGHT
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(false) //测试阶段打开，可以通过日志排查问题
                            .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                            .supportMultiProcess(true) //是否支持多进程
                            .build());
            // This call comes after TTAdSdk.init because getAdManager is used on the SDK that was
            // just initialised.
            TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
            csj_is_init = true;
        } else {
            Log.e("LanbebexSdk", "穿山甲广告AppId参数为空");
            csj_is_init = false;
        }


        if (!"".equals(GDT_APP_ID)) {
            //激活广点通
            GDTADManager.getInstance().initWith(context, GDT_APP_ID);
            gdt_is_init = true;
        } else {
            Log.e("LanbebexSdk", "腾讯广点通广告AppId参数为空");
            gdt_is_init = false;
        }

        // is_init is true when at least one network started. For example, an empty CSJ ID with a
        // set GDT ID gives csj false, gdt true, is_init true. Calling init again recomputes all
        // three flags.
        if(!csj_is_init && !gdt_is_init){
            is_init = false;
        }else{
            is_init = true;
        }
    }

    /**
     * 判断是否初始化
     *
     * @return
     */
    public boolean hasInit() {
        // This is false before init, after an init in which both IDs were empty, and after onExit.
        return is_init;
    }

    /**
     * 注册广告信息
     *
     * @param activity 执行的Activity
     * @param type     推荐位类型
     * @param callback 广告回调
     */
    @Override
    public void registerAds(Activity activity, LTAdsImpl.LTAdsType type, final LTAdsCallback callback) {
        // Before init, or with a null callback, the method returns without loading anything and
        // without calling the callback.
        if (!is_init || callback == null) {
            return;
        }
        // 获取设备分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Equal width and height count as portrait. For example, 1920x1080 gives landscape and
        // 1080x1080 gives portrait. isLandscape is static, so loadRewardVideoCsj sees the value
        // from the most recent registerAds call.
        if (metrics.widthPixels > metrics.heightPixels) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }

        // 按照类型进行广告注册
        switch (type) {
            case BANNER:
                registerBannaer(activity, callback);
                break;
            case REWARD_VIDEO:
                registerRewardVideo(activity, callback);
                break;
            case INTERSTITIAL_VIDEO:
                registerInterstitialVideo(activity, callback);
                break;
            default:
                break;
        }
    }


    /**
     * 注册 Banner 广告
     *
     * @param activity 执行的Activity
     * @param callback 广告回调
     */
    private void registerBannaer(Activity activity, final LTAdsCallback callback) {
        // 从资源文件中加载推荐位ID
        BANNER_POS_ID = activity.getString(activity.getResources().getIdentifier("BANNER_POS_ID", "string", activity.getPackageName()));

        if ("".equals(BANNER_POS_ID)) {
            Log.e("LanbebexSdk", "banner广告位参数未配置");
            return;
        }
    }

    /**
     * 注册 激励视频 广告
     *
     * @param activity 执行的Activity
     * @param callback 广告回调
     */
    private void registerRewardVideo(Activity activity, final LTAdsCallback callback) {
        // 1 means the position ID string is non-empty and its network was initialised; an empty
        // value or an uninitialised network gives 0. If the string resource is missing,
        // getIdentifier returns 0 and getString(0) throws Resources.NotFoundException, which this
        // method does not catch.
        int csjFlg = 1, gdtFlg = 1;
        // 从资源文件中加载推荐位ID
        String csj_pos_id = activity.getString(activity.getResources().getIdentifier("CSJ_REWARD_VIDEO_POS_ID", "string", activity.getPackageName()));

        // The CSJ path is disabled when either its position ID is empty or TTAdSdk was not
        // initialised. The GDT check below follows the same rule.
        if ("".equals(csj_pos_id) || !csj_is_init) {
            Log.e("LanbebexSdk", "穿山甲激励视频广告位参数未配置");
            csjFlg = 0;
        }

        // 从资源文件中加载推荐位ID
        String gdt_pos_id = activity.getString(activity.getResources().getIdentifier("GDT_REWARD_VIDEO_POS_ID", "string", activity.getPackageName()));

        if ("".equals(gdt_pos_id) || !gdt_is_init) {
            Log.e("LanbebexSdk", "腾讯广点通激励视频广告位参数未配置");
            gdtFlg = 0;
        }

        // If only one network is usable, that network is always used. If neither is, nothing loads
        // and the callback is never called.
        if(csjFlg == 0 || gdtFlg == 0){
            if(csjFlg != 0){
                loadRewardVideoCsj(activity,csj_pos_id, callback);
            }else if(gdtFlg != 0){
                loadRewardVideoGdt(activity,gdt_pos_id, callback);
            }
        }else{
            // 两个平台都已配置时轮流加载
            if (reward_video_switch) {
                // reward_video_switch starts false, so with both networks usable the first call
                // loads CSJ, the second GDT, the third CSJ, and so on. The switch flips when the
                // request is made, whatever the load result.
                loadRewardVideoGdt(activity,gdt_pos_id, callback);
                reward_video_switch = false;
            } else {
                loadRewardVideoCsj(activity,csj_pos_id, callback);
                reward_video_switch = true;
            }
        }
    }

    /**
     * The switch is static, so the alternation is shared by every caller. It changes only when
     * both networks are usable.
     */
    private static Boolean reward_video_switch = false;

    /**
     * 加载穿山甲广告
     * @param mActivity
     * @param pos_id        广告位
     */
    private static void loadRewardVideoCsj(Activity mActivity,String pos_id,final LTAdsCallback callback){

        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = null;

        //判断广告是否横屏
        int orientation = TTAdConstant.HORIZONTAL;

        // The AdSlot's orientation follows the device display as measured in registerAds, not any
        // setting of the ad itself.
        if (isLandscape) {
            orientation = TTAdConstant.HORIZONTAL;
        } else {
            orientation = TTAdConstant.VERTICAL;
        }

        Log.i("LanbebexSdk", "广告横屏显示：" + isLandscape);

        // The user ID is read from LTUserData.s_curUserId at request time. The reward name is
        // empty and the amount is 0.
        adSlot = new AdSlot.Builder()
                .setCodeId(pos_id)
                .setSupportDeepLink(true)
                .setRewardName("") //奖励的名称
                .setRewardAmount(0)     //奖励的数量
                .setUserID(LTUserData.s_curUserId)//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        //step5:请求广告
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        // Events can arrive in three ways. onError reports failure. onRewardVideoAdLoad stores the
        // ad and attaches its listeners. onRewardVideoCached shows the stored ad.
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("LanbebexSdk", "Callback --> onError: " + code + ", " + message);
                // Only the message reaches the caller; the numeric error code is only logged.
                callback.onAdFailed(message);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e("LanbebexSdk", "Callback --> onRewardVideoCached");
                // onAdReady fires before playback starts. mIsLoaded is set true just before the
                // check, so whether the ad is shown depends only on mttRewardVideoAd being
                // non-null.
                callback.onAdReady();
                mIsLoaded = true;

                if (mttRewardVideoAd != null && mIsLoaded) {
                    Log.i("LanbebexSdk","开始播放穿山甲广告");
                    //展示广告，并传入广告展示的场景
                    mttRewardVideoAd.showRewardVideoAd(mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    // The static reference is cleared after showing, so a later cached event shows
                    // nothing unless a new ad has been loaded.
                    mttRewardVideoAd = null;
                }
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                Log.e("LanbebexSdk", "Callback --> onRewardVideoAdLoad");
                // Playback needs this event to arrive before onRewardVideoCached. If the cached
                // event came first, it would find a null ad and show nothing.
                mIsLoaded = false;
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        //展示广告
                        Log.d("LanbebexSdk", "Callback --> rewardVideoAd show");
                        callback.onAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("LanbebexSdk", "Callback --> rewardVideoAd bar click");
                        callback.onAdClick();
                    }

                    @Override
                    public void onAdClose() {
                        //广告关闭
                        Log.d("LanbebexSdk", "Callback --> rewardVideoAd close");
                        callback.onAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("LanbebexSdk", "Callback --> rewardVideoAd complete");
                        //视频播放完成
                        callback.onAdComplete();
                    }

                    @Override
                    public void onVideoError() {
                        Log.e("LanbebexSdk", "Callback --> rewardVideoAd error");
                        //视频播放失败
                        callback.onAdFailed("video error");
                        // A playback error reports failure and then finishes the activity that was
                        // passed in by registerAds.
                        mActivity.finish();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        String data = "verify:" + rewardVerify +  " amount:" +  rewardAmount + " name:" + rewardName;
                        Log.e("LanbebexSdk", "Callback --> " + data);
                        //视频播放完毕，验证激励
                        if (rewardVerify) {
                            // onReward is called only when the SDK verifies the reward. The amount
                            // and name are only logged.
                            callback.onReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip is only logged, so the caller gets no callback for it.
                        Log.e("LanbebexSdk", "Callback --> rewardVideoAd has onSkippedVideo");
                    }
                });

                //此处可以做下载监听
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // mHasShowDownloadActive is set true on the first progress event and
                        // returns to false when the download goes idle.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("LanbebexSdk","onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("LanbebexSdk","onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("LanbebexSdk","onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("LanbebexSdk","onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("LanbebexSdk","onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }
        });
    }

    /**
     * 加载广点通广告
     * @param mActivity
     * @param pos_id
     * @param callback
     */
    private void loadRewardVideoGdt(Activity mActivity,String pos_id,final LTAdsCallback callback){
        // The listener reaches the ad through the static field. The field is assigned here before
        // loadAD starts the request, so onVideoCached finds the ad.
        rewardVideoAD = new RewardVideoAD(mActivity, pos_id, new RewardVideoADListener() {
            // The GDT path never calls onAdReady; the first callback the caller receives is
            // onAdShow.
            @Override
            public void onADLoad() {
            }

            @Override
            public void onVideoCached() {
                Log.i("LanbebexSdk","开始播放广点通广告");
                // As on the CSJ path, the ad plays as soon as it is cached, with no call from the
                // caller.
                rewardVideoAD.showAD();
            }

            @Override
            public void onADShow() {
                callback.onAdShow();
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {
                callback.onReward();
            }

            @Override
            public void onADClick() {
                callback.onAdClick();
            }

            @Override
            public void onVideoComplete() {
                callback.onAdComplete();
            }

            @Override
            public void onADClose() {
                callback.onAdClose();
            }

            @Override
            public void onError(AdError adError) {
                // Only AdError's message is passed on.
                callback.onAdFailed(adError.getErrorMsg());
            }
        });
        rewardVideoAD.loadAD();
    }

    /**
     * 注册 插屏视频 广告
     *
     * @param activity 执行的Activity
     * @param callback 广告回调
     */
    private void registerInterstitialVideo(Activity activity, final LTAdsCallback callback) {
        // 从资源文件中加载推荐位ID
        INTERSTITIAL_VIDEO_POS_ID = activity.getString(activity.getResources().getIdentifier("INTERSTITIAL_VIDEO_POS_ID", "string", activity.getPackageName()));

        if ("".equals(INTERSTITIAL_VIDEO_POS_ID)) {
            Log.e("LanbebexSdk", "插屏视频广告位参数未配置");
            return;
        }
    }


    /**
     * 退出SDK
     *
     * @param context
     */
    public void onExit(Context context) {
        if (!is_init) {
            return;
        }
        // onExit clears only is_init and leaves the network flags and SDKs as they are.
        // registerAds then returns early until init runs again.
        is_init = false;
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param activity    执行的Activity
     * @param dpValue     dp的值
     * @return px的值
     */
    private int getPixelsFromDp(Activity activity, int dpValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (dpValue * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }
}
