/*
 * Fans game events out to three attribution wrappers (TouTiaoUtiles, KuaiShouUtiles, GdtUtiles)
 * and to CollectionUtiles' own log request. init must be called first: it stores the Activity and
 * sets is_open from the CM_Open parameter, and later calls read those two fields. Register, pay,
 * user-ID and lifecycle calls are posted to the UI thread through the stored Activity and are
 * dropped while it is null or finishing. Level, VIP, role and server calls go to KuaiShou alone,
 * on the caller's thread. Launch, register and pay also produce a CollectionUtiles log request
 * whether or not is_open is set.
 */
package com.lanbebex.sdk.Collection;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.fennerio.sdk.base.model.SdkParams;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.LogUtil;

public class CollectionManager {

    /**
     * Volatile so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile CollectionManager instance;
    /**
     * Lazily creates the one shared manager; the lock is taken only while the field is still null.
     */
    public static CollectionManager getInstance() {
        if (instance == null) {
            synchronized (CollectionManager.class) { //同步锁
                if (instance == null)
                    instance = new CollectionManager();
            }
        }
        return instance;
    }

    public void logSdk(String msg) {
        Log.w("Lanc","CollectionManager======"+msg);
    }

    /**
     * Set by init and used both to post work to the UI thread and to tell whether init has run;
     * while it is null every posting method does nothing.
     */
    private Activity mActivity;
    /**
     * False until init reads CM_Open equal to 1; while false the three SDKs receive nothing.
     */
    private boolean is_open = false;

    public void init(Activity context,SdkParams params)
    {
        mActivity = context;
        try {
            // Only exactly 1 enables collection; 0 or 2 leave it off. If reading throws, is_open
            // keeps its previous value and the launch log below is skipped too, since both sit in
            // the same try.
            is_open = params.getInt("CM_Open") == 1;
            logSdk("初始化统计sdk " + is_open);
            if (is_open) {

                // Each init has its own try, so a failure in one SDK does not stop the following
                // ones.
                initTouTiao(context,params);
                initKuaiShou(context,params);
                initGdt(context,params);
            }

            // Event 1 is the launch log, sent even when the SDKs are disabled.
            CollectionUtiles.getInstance().lclog(1,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void  initGdt(Activity context,SdkParams params){
            try{
                logSdk("初始化广点通sdk");
                // Empty ID or key are rejected inside GdtUtiles.init, not here.
                String setID = params.getString("GDT_SetID");
                String secretKey = params.getString("GDT_SecretKey");
                GdtUtiles.getInstance().init(context,setID,secretKey);
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    private void initTouTiao(Activity context,SdkParams params)
    {
        try{

            logSdk("初始化头条sdk");

            String appId = params.getString("TT_AppId");
            String Channel = params.getString("TT_Channel");

            // Without an app ID the TouTiao SDK is skipped and the manager's toutiao_is_open flag
            // is left as it was; an empty channel is still accepted.
            if (!TextUtils.isEmpty(appId)) {
                LogUtil.warning("init toutiao sdk appid="+appId);
                LanbeBexManager.toutiao_is_open = true;
                TouTiaoUtiles.getInstance().init(context,appId,Channel);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initKuaiShou(Activity context,SdkParams params)
    {
        try {
            logSdk("初始化快手sdk");

            String appId = params.getString("KS_AppId");
            String appName = params.getString("KS_AppName");

            // The channel is fixed to "1" instead of read from the parameters.
            String appChannel = "1";
            KuaiShouUtiles.getInstance().init(context, appId, appName,appChannel);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void submitRegister(final String method,final boolean isSuccess)
    {
        try{
            // Nothing is posted, not even the log request, before init or once the stored Activity
            // is finishing.
            if(mActivity != null && !mActivity.isFinishing())
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // is_open is read when the task runs on the UI thread, not when it was
                        // posted.
                        if(is_open) {
                            TouTiaoUtiles.getInstance().submitRegister(method,isSuccess);
                            KuaiShouUtiles.getInstance().submitRegister(method,isSuccess);
                            GdtUtiles.getInstance().submitRegister(method,isSuccess);
                        }
                        // Event 2 is the registration log.
                        CollectionUtiles.getInstance().lclog(2,0);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void submitPay(final String goods_attribute,final String name,final String goods_id,final int goods_num,final String pay_channel,final String pay_currency,final int money){
        try{
            if(mActivity != null && !mActivity.isFinishing())
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(is_open) {
                            TouTiaoUtiles.getInstance().submitPay(goods_attribute,name,goods_id,goods_num,pay_channel,pay_currency,money);
                            // KuaiShou receives only the amount and a fixed true; GdtUtiles
                            // multiplies the amount by 100, so money 6 is reported there as 600
                            // while the log request below keeps 6.
                            KuaiShouUtiles.getInstance().submitPay(money,true);
                            GdtUtiles.getInstance().submitPay(goods_attribute,name,goods_id,goods_num,pay_channel,pay_currency,money);
                        }
                        CollectionUtiles.getInstance().lclog(3,money);
                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread without checking the stored Activity, and only KuaiShou receives
     * the level; the next three methods work the same way.
     */
    public void submitLevelUp(int level)
    {
        if(is_open) {
            try {
                KuaiShouUtiles.getInstance().submitUpdateLevel(level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void submitVipLevelUp(int vipLevel)
    {
        if(is_open) {
            try {
                KuaiShouUtiles.getInstance().submitVipLevelUp(vipLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void submitCreateRole(String rolename)
    {
        if(is_open) {
            try{
                KuaiShouUtiles.getInstance().submitCreateRole(rolename);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void reportGameServer()
    {
        if(is_open) {
            try{
                KuaiShouUtiles.getInstance().reportGameServer(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public void setUserUniqueID()
    {
        if(is_open) {
            try {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The ID is the tag concatenated with the user ID, both read when the
                            // task runs; tag "a" and user 42 give "a42". KuaiShou is not given
                            // this ID.
                            String userUniqueId = LTUtil.s_tag1 + LTUtil.user_id;
                            TouTiaoUtiles.getInstance().setUserUniqueId(userUniqueId);
                            GdtUtiles.getInstance().setUserUniqueId(userUniqueId);

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearUserUniqueID(){
        if(is_open) {
            try {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only TouTiao is told to clear its ID.
                            TouTiaoUtiles.getInstance().clearUserUniqueId();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onResume(final Activity activity)
    {
        if(is_open) {
            try {
                // The Activity passed in is the one forwarded to the SDKs, while the one stored by
                // init decides whether anything is posted.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TouTiaoUtiles.getInstance().onResume(activity);
                            KuaiShouUtiles.getInstance().onResume(activity);
                            GdtUtiles.getInstance().onResume(activity);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause(final Activity activity)
    {
        if(is_open) {
            try {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TouTiaoUtiles.getInstance().onPause(activity);
                            KuaiShouUtiles.getInstance().onPause(activity);
                            GdtUtiles.getInstance().onPause(activity);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
