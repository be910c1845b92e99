/*
 * Wraps the AppLog reporting library behind a lazily created single instance, in the same shape as
 * the other collector. init checks the process and the appId, builds an InitConfig, starts AppLog,
 * sets isSdkInited and then reports the given activity as resumed. Each later method checks that
 * flag and either forwards to AppLog or GameReportHelper or just logs that the library is not
 * ready. init takes an Activity, which serves both as the Context for the process check and as the
 * first resumed page.
 */
package com.lanbebex.sdk.Collection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.lanbebex.sdk.Util.LogUtil;

import java.util.List;

public class TouTiaoUtiles {

    private static TouTiaoUtiles instance = null;

    /**
     * Set only after AppLog.init returns; any exception before that leaves it false, and every
     * reporting method then only logs.
     */
    private boolean isSdkInited = false;

    /**
     * Same double-checked lazy creation as in the other collector.
     */
    public static TouTiaoUtiles getInstance(){
        if(instance == null){
            synchronized (TouTiaoUtiles.class){
                if(instance == null){
                    instance = new TouTiaoUtiles();
                }
            }
        }
        return instance;
    }

    /**
     * Same pid-and-package-name test as in the other collector: only the process named exactly
     * after the package passes, and any exception yields false.
     */
    private boolean checkMainProcess(Context context) {
        boolean ret = false;
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            for (RunningAppProcessInfo info : appList) {
                if (info.pid == pid && info.processName.equals(context.getPackageName())) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * appChannel is not validated, so it can reach InitConfig empty or null. Exceptions anywhere
     * in the body, including from AppLog.init, are caught and logged with the flag still false.
     */
    public void init(Activity activity,String appId,String appChannel){
        try {
            if (!checkMainProcess(activity)){
                logSdk("init fail,当前线程非主线程，不进行初始化");
                return;
            }

            //必要参数校验
            if(TextUtils.isEmpty(appId)){
                logSdk("init fail,appId为空");
                return;
            }

            logSdk("start init sdk,appId="+appId+",appChannel="+appChannel);
            //初始化 AppLog SDK
            InitConfig config = new InitConfig(appId,appChannel);
            config.setUriConfig(0);
            // The logger discards every message and throwable, so AppLog's internal log output
            // goes nowhere.
            config.setLogger(new ILogger(){

                @Override
                public void log(String message, Throwable throwable) {

                }
            });
            config.setEnablePlay(true);
            config.setAutoStart(true);
            AppLog.init(activity, config);

            isSdkInited = true;

            // The flag is now set, so the activity already on screen is counted without waiting
            // for its next onResume.
            onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
            logSdk("初始化异常");
        }
    }

    //注册方法点传递
    public void submitRegister(String method,boolean isSuccess){
        if(isSdkInited){
            logSdk("submitRegister>>>type="+method+",isSuccess="+isSuccess);
            // Both the method string and isSuccess reach GameReportHelper, unlike the other
            // collector, where they are only logged.
            GameReportHelper.onEventRegister(method,isSuccess);
        }else{
            logSdk("sdk not init");
        }
    }

    /**付费行为
     * @param contentType 内容分类
     * @param contentName 内容名称
     * @param contentID 内容 ID
     * @param contentNum 购买数量
     * @param paymentChannel 支付渠道
     * @param currencyType 货币类型。3 位 ISO 4217 标准代码，例如美元为 USD
     * @param currencyAmount 货币数量。以 currencyType 为单位的实际货币价值
     */
    public void submitPay(String contentType,String contentName, String contentID, int contentNum, String paymentChannel, String currencyType,int currencyAmount){
        if(isSdkInited){
            logSdk("submitPay>>>money="+currencyAmount);
            // The literal true marks every forwarded purchase as successful; of the arguments,
            // only currencyAmount appears in the log.
            GameReportHelper.onEventPurchase(contentType,contentName,contentID,contentNum,paymentChannel,currencyType,true,currencyAmount);
        }else{
            logSdk("sdk not init");
        }
    }

    /**
     * 数据上报
     * onResume 在 Activity 的 onResume 方法添加了 AppLog.onResume 方法
     */
    public void onResume(Activity activity){
        if(isSdkInited){
            logSdk("onResume>>>");
            AppLog.onResume(activity);
        }else{
            logSdk("sdk not init");
        }
    }

    /**
     * 数据上报：
     * onPause 在 Activity 的 onPause 方法添加了 AppLog.onPause 方法
     */
    public void onPause(Activity activity){
        if (isSdkInited){
            logSdk("onPause>>>");
            AppLog.onPause(activity);
        }else {
            logSdk("sdk not init");
        }
    }

    public void setUserUniqueId(String uniqueId){
        if (isSdkInited){
            logSdk("setUserUniqueId "+uniqueId);
            // uniqueId is passed through unchecked; clearUserUniqueId below uses the same setter
            // with null.
            AppLog.setUserUniqueID(uniqueId);
        }else{
            logSdk("sdk not init");
        }
    }

    /**
     * 清除用户唯一ID
     */
    public void clearUserUniqueId(){
        if (isSdkInited){
            logSdk("clearUserUniqueId>>>");
            AppLog.setUserUniqueID(null);
        }else{
            logSdk("sdk not init");
        }
    }



    private void logSdk(String message){
        LogUtil.warning("TouTiaoUtiles:"+message);
    }

}
