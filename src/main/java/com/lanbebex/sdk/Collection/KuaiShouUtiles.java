/*
 * Wraps the TurboAgent reporting library behind a lazily created single instance. init checks the
 * process and the ids, configures TurboAgent, sets isSdkInited and then reports an app activation.
 * Every reporting method after that checks isSdkInited: it either forwards to the matching
 * TurboAgent call or only logs that the library is not ready, so calls made before a successful
 * init are dropped, not queued. Besides that flag, the only state is mVipLevel, which filters VIP
 * level reports.
 */
package com.lanbebex.sdk.Collection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.kwai.monitor.log.ServerType;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.lanbebex.sdk.Util.LogUtil;

import java.util.List;

public class KuaiShouUtiles {

    /**
     * Created on the first getInstance call and never reassigned, so the fields below persist
     * across all callers.
     */
    private static KuaiShouUtiles instance = null;

    /**
     * Set true only after TurboAgent.init returns without throwing, and never set back to false;
     * init does not consult it, so a second init call configures TurboAgent again.
     */
    private boolean isSdkInited = false;
    /**
     * Baseline used by submitVipLevelUp; 0 means no baseline has been recorded yet.
     */
    private int mVipLevel = 0;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static KuaiShouUtiles getInstance(){
        if(instance == null){
            synchronized (KuaiShouUtiles.class){
                if(instance == null){
                    instance = new KuaiShouUtiles();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the running-process list holds an entry with this process's pid whose
     * name equals the package name, which is the default process name; a process named like
     * package:suffix fails the comparison. Any exception during the lookup leaves the result
     * false, so init gives up.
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
     * Checks run in order (process, appId, appName), and the first failure logs and returns with
     * isSdkInited unchanged. appChannel is not checked and goes to the builder as is. Exceptions
     * from TurboAgent are caught and logged, leaving the flag false so later reports are skipped.
     */
    public  void init(Context context,String appId,String appName,String appChannel){
        try{
            if (!checkMainProcess(context)){
                logSdk("init fail,当前线程非主线程，不进行初始化");
                return;
            }

            if(TextUtils.isEmpty(appId)){
                logSdk("init fail,appId为空");
                return;
            }
            if(TextUtils.isEmpty(appName)){
                logSdk("init fail,appName为空");
                return;
            }

            logSdk("start init sdk,appId="+appId+",appName="+appName);
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                    .setAppId(appId) // AppID，填写由快手MB侧分配的App ID
                    .setAppName(appName) // AppName，填写由快手MB侧分配的App Name
                    .setAppChannel(appChannel) // AppChannel，填写媒介渠道要求点传递的渠道信息
                    .setEnableDebug(false) // 是否开启Debug模式，上线时请设置为false
                    .build());

            isSdkInited = true;
            logSdk("sdk init end");
            logSdk("isSdkInited="+isSdkInited);

            // Runs after the flag is set, because onAppActive checks isSdkInited itself and would
            // otherwise only log.
            onAppActive();
        }catch (Exception e){
            e.printStackTrace();
            logSdk("sdk init fail");
        }

    }

    //注册方法点传递
    public void submitRegister(String type,boolean isSuccess){
        if (isSdkInited){
            logSdk("submitRegister>>>type="+type+",isSuccess="+isSuccess);
            // type and isSuccess only appear in the log; onRegister takes no arguments, so failed
            // registrations are forwarded too.
            TurboAgent.onRegister();
        }else {
            logSdk("submitRegister>>>>>>>>>>sdk not init");
        }
    }

    //充值方法点传递
    public void submitPay(int money, boolean isSuccess){
        if (isSdkInited){
            logSdk("submitPay>>>money="+money+",isSuccess="+isSuccess);
            // 只上报成功的充值
            if (isSuccess) {
                TurboAgent.onPay(money);
            }
        }else {
            logSdk("submitPay>>>>>>>>>>sdk not init");
        }
    }

    //激活方法点传递
    public void onAppActive(){
        if (isSdkInited){
            logSdk("onAppActive>>>");
            TurboAgent.onAppActive();
        }else{
            logSdk("onAppActive>>>>>sdk not init");
        }
    }

    //角色创建方法点传递
    public void submitCreateRole(String roleName){
        if (isSdkInited){
            logSdk("submitCreateRole>>>roleName="+roleName);
            TurboAgent.onGameCreateRole(roleName);
        }else{
            logSdk("submitCreateRole>>>>>>sdk not init");
        }
    }

    //VIP等级提升方法点传递
    public void submitVipLevelUp(int level){
        if (isSdkInited){
            logSdk("onVipLevelUp>>>level="+level);
            // The first call only records a baseline and reports nothing; later calls report only
            // levels strictly above it, which then become the baseline, so baseline 2 followed by
            // 4, 4 reports 4 once. Passing 0 leaves the baseline unset.
            if(mVipLevel==0){
               mVipLevel = level;
            }else if(level>mVipLevel){
                logSdk("onVipLevelUp>=============>>level="+level);
                TurboAgent.onVipLevelUp(level);
                mVipLevel = level;
            }
        }else{
            logSdk("submitCreateRole>>>>>>sdk not init");
        }
    }

    //角色等级提升方法点传递
    public void submitUpdateLevel(int level){
        if (isSdkInited){
            logSdk("submitCreateRole>>>level="+level);
            // Every call is forwarded with no comparison against earlier levels, unlike
            // submitVipLevelUp.
            TurboAgent.onGameUpgradeRole(level);
        }else{
            logSdk("submitUpdateLevel>>>>>sdk not init");
        }
    }

    /**
     * Hands the activity to TurboAgent page tracking; onPause below is the matching call for
     * leaving the page.
     */
    public void onResume(Activity activity){
        if (isSdkInited){
            logSdk("onResume>>>");
            TurboAgent.onPageResume(activity);
        }else {
            logSdk("onResume>>>>>>>>>>sdk not init");
        }
    }

    public void onPause(Activity activity){
        if (isSdkInited){
            logSdk("onPause>>>");
            TurboAgent.onPagePause(activity);
        }else {
            logSdk("onPause>>>>>>>>>>sdk not init");
        }
    }

    public void reportGameServer(boolean isMixture){
        if(isSdkInited){
            logSdk("reportGameServer>>>");
            // DedicatedServer is the default, and isMixture true switches it to MixtureServer.
            ServerType type = ServerType.DedicatedServer;
            if(isMixture){
                type = ServerType.MixtureServer;
            }
            TurboAgent.reportGameServer(type);
        }else {
            logSdk("reportGameServer>>>>>>>>>>sdk not init");
        }
    }

    private void logSdk(String message){
        LogUtil.warning("KuaiShouUtiles:"+message);
    }
}
