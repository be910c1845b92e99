/*
 * Maps the base SDK's login, payment, role reporting, exit and lifecycle calls onto
 * LanbeBexManager and CollectionManager, and turns their callbacks back into LancSdk and inherited
 * BaseSdk notifications. The callbacks are built once in initSdkCallBack and reused for every
 * login and exit call. Role events go to both LanbeBexManager and CollectionManager.
 */
package com.fennerio.sdk.channel;

import android.app.Activity;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.common.BaseSdk;
import com.fennerio.sdk.base.model.OrderInfo;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.SdkParams;
import com.fennerio.sdk.base.model.UserInfo;
import com.fennerio.sdk.base.utils.Constants;
import com.fennerio.sdk.base.utils.LogUtil;
import com.lanbebex.sdk.Collection.CollectionManager;
import com.lanbebex.sdk.LanbeBexDataMode;
import com.lanbebex.sdk.LanbeBexExitCallback;
import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexLogoutCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.LanbeBexUserInfo;

/**
 * Bridges the base SDK to LanbeBexManager. initSdkCallBack must run before doSdkInit, which
 * registers mLogoutCallback and would otherwise register null.
 */
public class ChannelSdk extends BaseSdk {

	private LanbeBexLoginCallback mLoginCallback;
	private LanbeBexExitCallback mExitCallback;
	private LanbeBexLogoutCallback mLogoutCallback;

	/**
	 * Set on a successful login callback and cleared by the logout callback.
	 */
	private boolean isLogin = false;

	public ChannelSdk() {

	}

	@Override
	public void initSdkCallBack() {
		// Registered in doSdkInit; it clears the login flag before forwarding to the inherited
		// onSdkLogoutGame.
		mLogoutCallback = new LanbeBexLogoutCallback() {
			@Override
			public void run() {
				isLogin = false;
				onSdkLogoutGame();
			}
		};

		mLoginCallback = new LanbeBexLoginCallback() {
			@Override
			public void run(int resultCode, String msg, LanbeBexLoginCallback.Data data) {
				String logMsg = "login resultCode:" + resultCode + " userId:" + data.userId + " sessionId:"
						+ data.sessionId;
				// Only resultCode 0 counts as success: its userId and sessionId become the
				// UserInfo passed to LancSdk with an empty message, while any other code passes
				// null and the channel's message.
				if (resultCode == 0) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(data.userId);
					userInfo.setSessionId(data.sessionId);
					// logged-in state
					sdkState = Constants.STATE_LOGINED;
					LancSdk.getInstance().onAuthFinish(true, userInfo, "");
					isLogin = true;
				} else {

					LancSdk.getInstance().onAuthFinish(false, null, msg);
				}
			}
		};

		// A false bExit does nothing; when the channel provides no exit handling, LancSdk shows
		// its own exit dialog instead.
		mExitCallback = new LanbeBexExitCallback() {
			@Override
			public void onSdkExit(Boolean bExit) {
				if (bExit) {
					onSdkExitGame();
				}
			}

			@Override
			public void onNoSdkExitProvide() {
				LancSdk.getInstance().showExitDialog();
			}
		};
	}

	@Override
	public void doSdkInit(Activity activity, SdkParams sdkParams) {
		try {
			// Any exception here, including a missing parameter, is printed and reported as an
			// init failure instead of success.
			LanbeBexManager.init(activity,
					sdkParams.getString("appId"),
					sdkParams.getString("appKey"),
					sdkParams.getBoolean("IsLandscape"),
					false);
			LanbeBexManager.setLogoutCallback(mLogoutCallback);
			CollectionManager.getInstance().init(activity, sdkParams);
			// Success is reported only after both LanbeBexManager and CollectionManager have
			// initialized without throwing.
			onSdkInitSuccess();
		} catch (Exception e) {
			e.printStackTrace();
			onSdkInitFail("sdk init fail: " + e);
		}
	}

	@Override
	public void doSdkLogin() {
		// The result goes to mLoginCallback, which reports it to LancSdk.
		LanbeBexManager.login(mActivity, mLoginCallback);
	}

	@Override
	public void doSdkPay(PaymentInfo paymentInfo, OrderInfo orderInfo) {
		// Amount, name, description and extension come from the payment info and the order id from
		// OrderInfo; the currency is fixed at 1 and the notify URL is empty.
		LanbeBexPayInfo.Builder payBuilder = new LanbeBexPayInfo.Builder();
		payBuilder.setMoney(paymentInfo.getAmount())
									 .setGoodsName(paymentInfo.getProductName())
									 .setGoodsDes(paymentInfo.getProductDesc())
									 .setCurrency(1)
									 .setOrderId(orderInfo.getOrderId())
									 .setExtraInfo(paymentInfo.getExtension())
									 .setNotifyUrl("");
		LanbeBexPayInfo payInfo = payBuilder.build();
		LanbeBexManager.pay(mActivity, payInfo);
	}

	@Override
	public void logout() {
		LanbeBexManager.logout(mActivity);
	}

	@Override
	public void exit() {
		LogUtil.warning("退出------------");
		// The exit outcome comes back through mExitCallback.
		LanbeBexManager.exit(mActivity, mExitCallback);
	}

	@Override
	public void submitExtraData(RoleInfo roleInfo) {

		LanbeBexDataMode roleMode = null;

		// Only the three scene ids below are reported; any other scene leaves roleMode null and
		// sends nothing to either SDK. Enter-game and level-up also report the VIP level to
		// CollectionManager.
		int scene_id = roleInfo.getScene_Id();
		if (scene_id == RoleInfo.SCENE_CREATE_ROLE) {// CreateRole

			roleMode = LanbeBexDataMode.CREATE_ROLE;
			CollectionManager.getInstance().submitCreateRole(roleInfo.getRoleName());
		} else if (scene_id == RoleInfo.SCENE_ENTER_GAME) {// EnterServer

			roleMode = LanbeBexDataMode.ENTER_SERVER;
			CollectionManager.getInstance().reportGameServer();
			CollectionManager.getInstance().submitVipLevelUp(roleInfo.getVip());
		} else if (scene_id == RoleInfo.SCENE_LEVEL_UP) {// levelup
			roleMode = LanbeBexDataMode.LEVEL_UPDATE;
			CollectionManager.getInstance().submitLevelUp(roleInfo.getRoleLevel());
			CollectionManager.getInstance().submitVipLevelUp(roleInfo.getVip());
		}

		if (roleMode != null) {
			// Numeric role fields are turned into strings by joining them with an empty string, so
			// level 35 becomes "35".
			LanbeBexUserInfo.Builder builder = new LanbeBexUserInfo.Builder();
			builder.setRoleId(roleInfo.getRoleId())
										.setRoleName(roleInfo.getRoleName())
										.setRoleLevel(roleInfo.getRoleLevel() + "")
										.setServerId(roleInfo.getServerId())
										.setServerName(roleInfo.getSeverName())
										.setPartyName(roleInfo.getPartyName())
										.setVipLevel(roleInfo.getVip() + "")
										.setBalance(roleInfo.getBalance() + "")
										.setRoleCreateTime(roleInfo.getRoleCTime() + "")
										.setRoleLevelUpdateTime(roleInfo.getRoleLevelMTime() + "");
			
			LanbeBexManager.setUserInfo(roleMode, builder.build());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Runs the base hook first and then passes the held activity to LanbeBexManager; onPause,
		// onDestroy and onRestart follow the same order.
		super.onResume();
		LanbeBexManager.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		LanbeBexManager.onPause(mActivity);
	}

	@Override
	public void onStop() {
		LanbeBexManager.onStop(mActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LanbeBexManager.onDestroy(mActivity);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		LanbeBexManager.onRestart(mActivity);
	}

	@Override
	public boolean isChannelSdk() {

		return false;
	}

}
