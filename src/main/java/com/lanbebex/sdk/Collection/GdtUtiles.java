/*
 * Wraps the GDTAction and ActionUtils reporting calls behind a singleton whose isSdkInited flag
 * gates every report. init must succeed first: it requires the app's main process and a non-empty
 * action set ID and secret key, and on success reports a start action at once through onResume.
 * The other methods check the flag and otherwise only log "sdk not init"; onPause and
 * clearUserUniqueId log even when initialised but report nothing.
 */
package com.lanbebex.sdk.Collection;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.lanbebex.sdk.Util.LogUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.List;

public class GdtUtiles {
    private static GdtUtiles instance;

    public static GdtUtiles getInstance() {
        if (instance == null) {
            synchronized (GdtUtiles.class) {
                if (instance == null)
                    instance = new GdtUtiles();
            }
        }
        return instance;
    }

    /**
     * Set only after GDTAction.init returns without an exception, and never reset.
     */
    private boolean isSdkInited = false;


    /**
     * Finds this process by pid among the running processes and compares its name with the package
     * name, which is the name of an app's default process. Any exception while querying leaves the
     * result false, so init is refused.
     */
    private boolean checkMainProcess(Context context) {
        boolean flag = false;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo ai : infos) {
                if (ai.pid == pid) {
                    if (ai.processName.equals(context.getPackageName())) {
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 只有主进程才允许被初始化
     *
     * @param activity
     * @param appid
     * @param appSecretKey
     */
    public void init(Activity activity, String appid, String appSecretKey) {
        try {
            // The checks run in this order, and each failure logs and returns with isSdkInited
            // still false.
            if (!checkMainProcess(activity)) {
                logSdk("init fail,当前线程非主线程，不进行初始化");
                return;
            }
            if (TextUtils.isEmpty(appid)) {
                logSdk("init fail,userActionSetID 为空");
                return;
            }
            if (TextUtils.isEmpty(appSecretKey)) {
                logSdk("init fail,appSecretKey 为空");
                return;
            }
            logSdk("start init sdk,userActionSetID=" + appid);
            GDTAction.init(activity, appid, appSecretKey);
            isSdkInited = true;
            // Because the flag is already set, this call makes initialisation itself report
            // START_APP.
            onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
            logSdk("初始化异常");
        }
    }

    /**
     * 上报注册
     *
     * @param isSuccess
     */
    public void submitRegister(String enterSource, boolean isSuccess) {
        // enterSource is passed straight through as the registration method name.
        if (isSdkInited) {
            logSdk("submitRegister>>>type=" + enterSource + ",isSuccess=" + isSuccess);
            ActionUtils.onRegister(enterSource, isSuccess);
        } else {
            logSdk("sdk not init");
        }
    }

    /**
     * 上报充值
     *
     * @param productName 商品名称
     * @param payMoney    充值的金额 int，上报时乘以100
     */
    public void submitPay(String productType,String productName, String productId, int count, String payChannel, String currencyType,int payMoney) {
        if (isSdkInited) {
            // The amount is multiplied by 100 in int arithmetic, so 6 becomes 600 and values above
            // 21474836 overflow; the last argument to onPurchase is a fixed true.
            logSdk("submitPay>>>amount=" + (payMoney * 100));
            ActionUtils.onPurchase(productType,productName,productId,count,payChannel,currencyType,100 * payMoney, true);
        } else {
            logSdk("sdk not init");
        }
    }

    public void onResume(final Activity activity) {
        // Reports START_APP on every resume after init; the activity argument is not passed to the
        // SDK.
        if (isSdkInited) {
            logSdk("onResume>>>");
            // 上报启动事件
            GDTAction.logAction("START_APP");
        } else {
            logSdk("sdk not init");
        }
    }

    public void onPause(final Activity activity) {
        if (isSdkInited) {
            logSdk("onPause>>>");
        } else {
            logSdk("sdk not init");
        }
    }

    public void setUserUniqueId(final String uniqueId) {
        if (isSdkInited) {
            logSdk("setUserUniqueId>>>");
            // The ID is handed over as given; CollectionManager builds it from tag and user ID.
            GDTAction.setUserUniqueId(uniqueId);
        } else {
            logSdk("sdk not init");
        }
    }

    public void submitCreateRole(String role_name)
    {
        if (isSdkInited) {
            logSdk("submitCreateRole>>>roleName=" + role_name);
            ActionUtils.onCreateRole(role_name);
        } else {
            logSdk("submitCreateRole>>>>>>sdk not init");
        }
    }

    public void submitUpdateLevel(int level)
    {
        if (isSdkInited) {
            logSdk("submitCreateRole>>>level=" + level);
            ActionUtils.onUpdateLevel(level);
        } else {
            logSdk("submitUpdateLevel>>>>>sdk not init");
        }
    }

    public void clearUserUniqueId() {
        if (isSdkInited) {
            logSdk("clearUserUniqueId>>>");
        } else {
            logSdk("sdk not init");
        }
    }

    private void logSdk(String msg) {
        LogUtil.warning("GdtUtiles:" + msg);
    }
}
