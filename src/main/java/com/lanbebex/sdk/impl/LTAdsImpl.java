/*
 * Ad component contract: initialize it with a context, then register a callback for an activity
 * and one of three ad types.
 */
package com.lanbebex.sdk.impl;

import android.app.Activity;
import android.content.Context;

public interface LTAdsImpl {

    //初始化广告组件
    void init(Context context);

    //注册广告监听器
    void registerAds(Activity activity, LTAdsType adsType, LTAdsCallback callback);

    enum LTAdsType{
    BANNER,REWARD_VIDEO,INTERSTITIAL_VIDEO;}

}
