/*
 * Reads the ad code id, orientation and express flag from the launching intent, sets the screen
 * orientation, and requests one rewarded video through the ad SDK's TTAdNative. The load callback
 * keeps the ad and attaches its interaction and download listeners. The cached callback then plays
 * it and drops the reference. Closing the ad, a playback error or a load error each finish the
 * activity.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lanbebex.sdk.Util.LTUserData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

/**
 * Full-screen host for one rewarded video ad. It loads the ad on create, plays it once it is
 * cached, and closes when the ad closes, its video fails or it cannot be loaded.
 */
public class LanbeBexRewardVideoActivity extends Activity {
    /**
     * Same value as LanbeBexManager.TAG, so logs from the ad screen and from the SDK share one
     * tag.
     */
    private static final String TAG = "LanbebexSdk";

    private RewardVideoAD rewardVideoAD;//激励视频
    private TTAdNative mTTAdNative;
    /**
     * Set in onRewardVideoAdLoad and cleared right after it is shown, so one loaded ad plays at
     * most once.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    private boolean mIsExpress = false; //是否请求模板广告
    private String mCodeId;//广告id
    private int mOrientation;//屏幕

    /**
     * Goes false when ad material loads and true when the video is cached.
     */
    private boolean mIsLoaded = false;//广告是否加载完成
    /**
     * Goes true on the first active-download callback and back to false on idle.
     */
    private boolean mHasShowDownloadActive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run first, because the orientation check and loadAd below read the fields it
        // fills. With a null intent the fields keep their defaults: code id null, orientation 0
        // and non-express.
        getExtraInfo();

        RelativeLayout mContentView = new RelativeLayout(this);
        mContentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置横竖屏
        if (mOrientation == TTAdConstant.VERTICAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mOrientation == TTAdConstant.HORIZONTAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(mContentView);

        //step3:创建TTAdNative对象,用于调用广告请求接口
        TTAdManager mTTAdManager = TTAdSdk.getAdManager();
        mTTAdManager.requestPermissionIfNecessary(this);

        // The ad loader is built from the application context, not from this activity.
        mTTAdNative = mTTAdManager.createAdNative(getApplicationContext());
        loadAd(mCodeId, mOrientation);

    }

    private void getExtraInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        //开代码位Id
        mCodeId = intent.getStringExtra("codeId");
        // A missing orientation extra falls back to horizontal.
        mOrientation = intent.getIntExtra("orientation", TTAdConstant.HORIZONTAL);
        mIsExpress = intent.getBooleanExtra("is_express", false);
    }

    /**
     * 拉取广告
     *
     * @param codeId
     * @param orientation
     */

    private void loadAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = null;
        // Express ads need an accepted view size, here 500x500 dp. Both slot kinds ask for 3 "金币"
        // tied to the current user id, played in the given orientation.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp，请传入实际需要的大小，
            //比如：广告下方拼接logo与适配逻辑等。注意该setExpressViewAcceptedSize只有在setImageAcceptedSize不设置的时候生效。
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    //支持深度链接
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)   //奖励的数量
                    //必选参数，期望个性化模板广告view的size,单位dp
                    .setExpressViewAcceptedSize(500, 500)
                    .setUserID(LTUserData.s_curUserId)//用户id,必传参数
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
        } else {
            // The standard slot has the same code id, reward, user id and orientation as the
            // express one but no accepted view size.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    //支持深度链接
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)   //奖励的数量
                    .setUserID(LTUserData.s_curUserId)//用户id,必传参数
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
        }

        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                // No ad to show: return to the game.
                finish();
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");

                // Since the flag is set just before the check, whether the ad plays depends only
                // on whether onRewardVideoAdLoad has already stored an ad. Clearing the field
                // afterwards stops a repeated cached callback from playing it again.
                mIsLoaded = true;

                if (mttRewardVideoAd != null && mIsLoaded){
                    mttRewardVideoAd.showRewardVideoAd(LanbeBexRewardVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd = null;
                }
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoAdLoad");
                // Reset so the ad counts as not loaded until its video is cached.
                mIsLoaded = false;
                mttRewardVideoAd = ad;

                // Listeners are attached here, before the cached callback shows the ad, so show,
                // close and error events reach this activity.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close");
                        // Closing the ad ends this screen and returns to the activity that started
                        // it.
                        finish();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardVideoAd error");
                        finish();
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The verification result, amount and name are only logged here.
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName;
                        Log.e(TAG, "Callback --> " + logString);

                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                    }
                });
                // Download progress for the ad's app is only logged, except for the active/idle
                // flag.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d(TAG, "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d(TAG, "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }
        });

    }

    /**
     * 试玩广告类型
     *
     * @return
     */
    private String getAdType(int type) {
        switch (type) {
            case 0:
                return "普通激励视频，type=" + type;
            case 1:
                return "Playable激励视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
