/*
 * Shows the user's platform coin balance and the rewarded-video rules, and runs the
 * watch-an-ad-for-coins flow. When the view is built, a background thread sends request type 13,
 * and httpCallback stores the balance and two reward figures from the reply, then redraws the
 * labels. Pressing play sends type 23; if that reply still allows rewards, a reward video is
 * registered with the reply's trans_id. The video's reward callback sends type 24 with the same
 * id. The back button swaps in the user center fragment.
 */
package com.lanbebex.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.FWMiddleBridgeActivity;
import com.lanbebex.sdk.LTAdsManager;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.impl.LTAdsCallback;
import com.lanbebex.sdk.impl.LTAdsImpl;

import org.json.JSONObject;

/**
 * 赚金币
 */

public class EarnCoinFragment extends LTBaseFragment{
    /**
     * Bound in onCreateView; if inflation or lookup throws there, the catch leaves the remaining
     * views null.
     */
    TextView tv_rules;
    TextView tv_coin_number;
    ImageButton btn_play;
    ImageView btn_goback;

    /**
     * These stay 0 until a type 13 reply with ret 0 arrives, and updateView reads all three.
     */
    int m_max_reward = 0;
    int m_reward_num = 0;
    int m_platform_coin = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Any exception from here on, such as a resource name that does not resolve, is caught
            // below, so the method may return null or a view with only some fields bound.
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_earn_coin"), container, false);
            tv_rules = view.findViewById(ResId.getResId("id", "earn_coin_rules"));
            tv_coin_number = view.findViewById(ResId.getResId("id", "earn_coin_number"));
            btn_play = view.findViewById(ResId.getResId("id", "earn_coin_btn"));
            btn_goback = view.findViewById(ResId.getResId("id", "earn_coin_goback"));
            regClickListener(view, ResId.getResId("id", "earn_coin_goback"));
            regClickListener(view, ResId.getResId("id", "earn_coin_btn"));
            // Loading starts as soon as the view exists, so the balance is fetched again each time
            // this fragment's view is created.
            getPlatformInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on every click and compared with the clicked view's id, so a
        // view with neither id is ignored.
        if (v.getId() == ResId.getResId("id", "earn_coin_btn")) {
            getAdvertInfo();
        } else if (v.getId() == ResId.getResId("id", "earn_coin_goback")) {
            closeFragment();
        }
    }

    @Override
    public void httpCallback(int type, int resultCode, String result) {
        try {
            // Type 13 is the code getPlatformInfo sends; a non-zero resultCode shows the raw
            // result text and stops.
            if (type == 13) {

                if(resultCode != 0){
                    Toast.makeText(getActivity(), "获取平台币失败" + result, Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject jobj = new JSONObject(result);
                int ret = jobj.getInt("ret");
                // Only ret 0 changes state; any other ret is dropped without a message.
                if(ret == 0){
                    if(!jobj.has("data") || jobj.getJSONObject("data") == null){
                        Log.e("LanbebexSdk","login callback data empty!");
                        return;
                    }
                    JSONObject jdata = jobj.getJSONObject("data");
                    // Each of the three keys must hold an int, otherwise getInt throws and the
                    // catch below leaves the old values and labels in place.
                    m_platform_coin = jdata.getInt("platform_currency");
                    m_max_reward = jdata.getInt("incentive_video_num");
                    m_reward_num = jdata.getInt("incentive_video_reward");

                    updateView();

                }

            } else if (type == 23) {
                // Type 23 is the advert info request sent by getAdvertInfo when play is pressed.
                if (resultCode != 0) {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i("LanbebexSdk", "REQUEST_TYPE_ADVERT: " + result);
                JSONObject jobj = new JSONObject(result);
                int ret = jobj.getInt("ret");
                if (ret != 0) {
                    Toast.makeText(getActivity(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // data is read as a string and parsed into its own object; its trans_id is kept
                // for the later reward request tied to this advert.
                JSONObject jobj_object = new JSONObject(jobj.getString("data"));
                String trans_id = jobj_object.getString("trans_id");
                int surplus_num = jobj_object.getInt("surplus_num");
                // surplus_num is the rewards left today: 0 or below shows the limit message and no
                // ad, while for example 3 shows a toast with 3 and goes on to showAds.
                if (surplus_num <= 0) {
                    Toast.makeText(getActivity(), "您今天已达奖励上限，请明天再来.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), "您今天还能领取" + surplus_num + "次奖励.", Toast.LENGTH_SHORT).show();
                showAds(getActivity(),trans_id);
            }else if(type == 24){
                // Type 24 is the reward request sent from onReward; on success ad_money is read
                // from the top level of the reply, not from a data object.
                if (resultCode != 0) {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jobj = new JSONObject(result);
                String ad_money = jobj.getString("ad_money");
                Toast.makeText(getActivity(),"获得"+ ad_money +"平台币" , Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void closeFragment() {
        // Leaving this screen swaps in a new UserCenterFragment inside the
        // lanbebex_midbriger_activity container.
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), userCenterFragment);
    }

    private void updateView() {
        // The rules resource is filled with m_max_reward first and m_reward_num second, so the
        // placeholder order in that string must match.
        String rules = String.format(getString(ResId.getResId("string", "lanbebex_earn_coin_rules")),
                m_max_reward, m_reward_num);
        tv_rules.setText(rules);
        tv_coin_number.setText(String.valueOf(m_platform_coin));
    }

    private void getPlatformInfo() {

        // The request runs on a new thread each call; httpCallback handles the matching type 13.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = LTUtil.getSeePlatformCurrentyUrl();
                httpRequest(13, url);
            }
        }).start();

    }

    private void getAdvertInfo() {
        // Each press starts a separate thread, so repeated presses send repeated type 23 requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpRequest(23, LTUtil.getAdvertInfoUrl());
            }
        }).start();
    }

    /**
     * Only onAdClose and onReward act; the other callbacks are left empty.
     */
    private void showAds(final Activity mActivity, final String trans_id) {
        LTAdsManager.getInstance().registerAds(getActivity(), LTAdsImpl.LTAdsType.REWARD_VIDEO,
                new LTAdsCallback() {
                    @Override
                    public void onAdReady() {}

                    @Override
                    public void onAdFailed(String errorMsg) {}

                    @Override
                    public void onAdShow() {}

                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onAdClose() {

                        // Closing the ad opens FWMiddleBridgeActivity from the activity passed in.
                        Intent intent = new Intent(mActivity, FWMiddleBridgeActivity.class);
                        mActivity.startActivity(intent);

                    }

                    @Override
                    public void onAdComplete() {}

                    @Override
                    public void onReward() {

                        // trans_id from the type 23 reply links this reward request to that
                        // advert.
                        httpRequest(24, LTUtil.sendAdvertRewardUrl(trans_id));

                    }
                });
    }
}
