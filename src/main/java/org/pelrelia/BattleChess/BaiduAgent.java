/*
 * Connects the game's united-platform login and pay callbacks to the Baidu game SDK and reports
 * outcomes to Lua through Cocos2dxLuaJavaBridge. One agent is kept, and each getInstance call
 * swaps in a new Activity and Handler; posted work and toasts use whichever pair is current. Login
 * is a two-step exchange driven by repeated onLogin calls: while the static isSdkLogout flag is
 * set the SDK login runs, and once it has succeeded a later call forwards the saved uid and token
 * to Platform. Paying is also two steps: onPlatformPay asks Platform for an order id, and
 * onPayOrderResult turns that id into an SDK payment whose result goes to the Lua
 * on_inAppPurchases function. Listeners registered in onLoginFinish reset the static flags when
 * the session ends or the account changes.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class BaiduAgent implements UnitedPlatFormHelper.ThirdPartSdkCallListener, UnitedPlatFormHelper.PayDataListener {
  private static BaiduAgent instance = null;
	private static final String TAG = "BaiduAgent";  
	public static final boolean DEBUG = true;
	public static final String NAME = "na";
	
	public static final String ACCOUNT_STATUS = "accountStatus";
	public static final String ASSOCIATE_STRING = "as";
	public static final String TELEPHONE_NUMBER = "tn";
	public static final String USER_ID = "u";
	public static final String RE_LOGION = "reLogion";
	public static final String PLAYER_ID = "pid";

	public static final int appId = 0;
	public static final String appKey = "YOUR_BAIDU_APP_KEY";

	private Activity context;
	private Handler handler;
	/**
	 * Static flags are shared with the SDK listener callbacks: isSdkLogout starts true so the
	 * first onLogin runs the SDK login, and isSwitchAccount marks a pending account change.
	 */
	private static Boolean isSdkInited = false;
	private static Boolean isSdkLogout = true;
	private static Boolean isSwitchAccount = false;
	private static boolean isLogin = false;
	private static boolean isFloatButtonCreated = false;
	private static boolean isDebugMode = false;
	private ActivityAnalytics mActivityAnalytics;
	private ActivityAdPage mActivityAdPage;
	private String packageName = "";
	private String uid = "";
	private String token = "";
	private String currentfee = null;
	private String currentPackageId ;
	
	private String orderId;

	/**
	 * Builds settings from the class's appId and appKey with the release domain and portrait
	 * orientation; it only returns them and does not start the SDK.
	 */
	public static BDGameSDKSetting getInitSDKSetting(Activity context, Handler mainHandler) {

		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		mBDGameSDKSetting.setAppID(appId);// 设置appid
		mBDGameSDKSetting.setAppKey(appKey);// 设置appkey
		mBDGameSDKSetting
				.setDomain(BDGameSDKSetting.Domain.RELEASE);// 设置域名
		mBDGameSDKSetting
				.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);// 设置屏幕方向
		return mBDGameSDKSetting;
	}

	/**
	 * Only the first call creates the agent; later calls just rebind the context and handler so
	 * posted work and toasts use the newest Activity.
	 */
	public static BaiduAgent getInstance(Activity context, Handler handler){
    if(instance == null){
      instance = new BaiduAgent(context, handler);
    }else{
      instance.setUiContext(context);
      instance.setUiHandler(handler);
    }
    return instance;
  }

  private BaiduAgent(Activity context, Handler handler){
    this.context = context;
    this.handler = handler;
		// Analytics and the ad page stay bound to the Activity given at first creation;
		// setUiContext does not replace them.
		mActivityAnalytics =  new ActivityAnalytics(context);
		mActivityAdPage = new ActivityAdPage(context, new ActivityAdPage.Listener(){
			@Override
			public void onClose(){}
		});
  }
	public void getAnnouncementInfo(Activity context) {
		BDGameSDK.getAnnouncementInfo(context);
	}
	public void showFloatView(Activity context) {
		BDGameSDK.showFloatView(context);
	}

	public void setUiContext(Activity context) {
		this.context = context;
	}

	public void setUiHandler(Handler handler) {
		this.handler = handler;
	}

	public void onDestroy(){
		BDGameSDK.destroy();
	}
	
	public void onResume(){
		mActivityAnalytics.onResume();
		mActivityAdPage.onResume();
	}

	public void onStop(){
		mActivityAdPage.onStop();
	}

	public void onPause(){
		mActivityAnalytics.onPause();
	}
	@Override
	public boolean onInitApp() {
		return true;
	}

	@Override
	public boolean onExitApp(){
		// Runs on the handler's thread in this order: float view closed, SDK logout, SDK destroy,
		// then process exit; this method returns true before that work runs.
		handler.post(new Runnable(){
			public void run(){
				BDGameSDK.closeFloatView(context);
				BDGameSDK.logout();
				BDGameSDK.destroy();
				System.exit(0);
			}
		});	
		return true;
		
	}
	
	@Override
	public boolean onLogin(boolean customized) {
		isLogin = true;
		handler.post(new Runnable(){
			public void run(){
				// A logged-out SDK gets an interactive SDK login; otherwise the stored credentials
				// are forwarded to Platform.
				if(isSdkLogout){
					loginAccount();
				}else{
					if(!isSwitchAccount){
						platformLogin();
					}else{
						// After an account change and re-login, the first call that finds the SDK
						// logged in only clears this flag; credentials are forwarded on the call
						// after that.
						isSwitchAccount = false;
					}
				}
			}
		});	
		return true;
	}

	@Override
	public boolean onPlatformPay() {
		// Payment starts only after a successful SDK login; otherwise this returns true without
		// requesting an order or notifying Lua.
		if (!isSdkLogout) {
			UnitedPlatFormHelper helper = UnitedPlatFormHelper.getInstance();
			// Fee and package id are kept in fields because the order id arrives later through
			// onPayOrderResult, which reads them.
			currentfee = helper.payParams.get("fee");
			currentPackageId = helper.payParams.get("packageid");
			packageName = UnitedPlatFormHelper.packageName;
			Platform.getInstance().getPayOrderId(Constants.SDK_BAIDU, helper.payParams );	
			if (DEBUG)
				Log.d("BattleChess","向统一平台申请订单号");		
		}
		return true;
	}
	
	@Override
	public void onPayOrderResult(int result, String orderId) {
		// Only result 1 with a non-empty order id goes on to SDK pay; every other case reports
		// "0" to Lua.
		if (TextUtils.isEmpty(orderId)) {
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "0");
		} else if (result == Constants.SUCCESS) {
			this.orderId = orderId;
			launchSdkOrder(currentfee, this.orderId, packageName);
		} else {
			// The toast is posted to the handler, while the Lua callback below runs on the calling
			// thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "数据异常，请稍后再试", Toast.LENGTH_LONG).show();
				}
			});
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "0");
		}
	}


	@Override
	public void onLoginFinish(boolean isSuccess) {
		// Listeners are registered after every login finish, whether or not it succeeded.
		setSessionInvalidListener();
		setSuspendWindowChangeAccountListener();
	}

	@Override
	public void onLoginGameServer() {
	}

	@Override
	public void onSwitchAccount() {
		// Only logs out of the SDK; isSdkLogout is not changed here.
		BDGameSDK.logout();
	}
	private void launchSdkOrder(String fee,String orderId,String productName){
		
		PayOrderInfo payOrderInfo = buildOrderInfo(fee,orderId,productName);
		if(payOrderInfo == null){
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "0");
		}else{
			BDGameSDK.pay(payOrderInfo,null, new IResponse<PayOrderInfo>() {
                @Override
                public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                        String toastMsg = "";
                        // Code 0 reports "1" to Lua, while codes -30, -31 and -32 each report "0".
                        switch (resultCode) {
                        case 0:
                                toastMsg = "支付成功:"+resultDesc;
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "1");
                                break;
                        case -30:
                                toastMsg = "取消支付";
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "0");
                                break;
                        case -31:
                                toastMsg = "支付失败："+resultDesc;
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "0");
                                break;
                        case -32:
                        toastMsg = "订单已经提交，支付结果未知";
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "0");
                        break;
                        }
                        // A result code not listed above shows an empty toast and sends nothing to
                        // Lua.
                        Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                }
        });
			}	
	}
	
	private PayOrderInfo buildOrderInfo(String fee,String orderId,String productName){
			// The fee must be a whole number and is turned into cents: "6" gives 600; a
			// non-integer such as "6.5" throws NumberFormatException, which nothing in this class
			// catches.
			int amount = Integer.parseInt(fee) * 100;
			String totalAmount = String.valueOf(amount);
			int percent = 10;
			String appId = Platform.getInstance().getAppID();
			PayOrderInfo finalPayOrderInfo = new PayOrderInfo();
			finalPayOrderInfo.setCooperatorOrderSerial(orderId);
			finalPayOrderInfo.setProductName(productName);
			long totalAmountParam = Long.parseLong(totalAmount);
			finalPayOrderInfo.setTotalPriceCent(totalAmountParam);
			finalPayOrderInfo.setRatio(percent);
			// The platform app id travels with the order as its extra info.
			finalPayOrderInfo.setExtInfo(appId);
			return finalPayOrderInfo;		
	}
	
	private void loginAccount(){
		Log.d(TAG,"开始登录百度平台");	
			BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				String toastMsg = "";
				switch (resultCode) {
				case 0:
					toastMsg = "登录成功";
					// Success clears the logged-out flag and stores uid and token for
					// platformLogin; the platform login itself waits for the next onLogin call.
					isSdkLogout = false;
					uid = BDGameSDK.getLoginUid();
					token = 	BDGameSDK.getLoginAccessToken();
					showFloatView(context);			
					break;
				case -20:
					toastMsg = "取消登录";
					// A cancel reopens SDK login right away, so the login prompt returns until it
					// succeeds or fails some other way.
					loginAccount();
					break;
				default:
					// Other failures leave isSdkLogout true, so the next onLogin retries the SDK
					// login.
					toastMsg = "登录失败，请检查网络";
					break;
				}
				Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	private void platformLogin(){
		HashMap<String,String> loginParams = new HashMap<String,String>(2);
		// These are the uid and token saved by the last successful SDK login, or empty strings if
		// there was none.
		loginParams.put("uid", uid);
		loginParams.put("token", token);
		Platform.getInstance().thirdSdkLogin(Constants.SDK_BAIDU, loginParams);
	}

	private void setSessionInvalidListener() {
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					// Only code 0 is acted on; it forces a fresh SDK login at the next onLogin and
					// asks Lua to restart account login.
					if (resultCode == 0) {
							isSdkLogout = true;
							isSwitchAccount = true;
							Toast.makeText(context.getApplicationContext(), "会话失效，请重新登录", Toast.LENGTH_LONG).show();
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_change_account_login", "1");
							}
						}       	
		});
	}

	private void setSuspendWindowChangeAccountListener() {
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Both flags are set before the switch for every result code, so any callback
				// leads to a fresh SDK login at the next onLogin.
				isSdkLogout = true;
				isSwitchAccount = true;
				String toastMsg = "";
				switch (resultCode) {
				case 0:
					toastMsg = "账号切换成功，请稍后";
					Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_change_account_login", "1");
					break;
				case -21:
					// Code -21 notifies Lua before its toast, so the game restarts account login
					// as it does for success.
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_change_account_login", "1");
					toastMsg = "百度账号切换失败";
					Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
					break;
				// Code -20 shows its own toast, then falls into the default branch, which shows a
				// second toast and notifies Lua.
				case -20:
					toastMsg = "百度账号切换失败";
					Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
					// falls through to the default handling
				default:
					toastMsg = "百度账号切换失败,请重新登录";
					Toast.makeText(context.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_change_account_login", "1");
					break;
				}
			}
		});
	}

}
