/*
 * Connects the Cocos2d-x Lua game to the channel Platform SDK and to MobclickAgent online
 * configuration. Static entry points take string arguments and act on one lazily created instance.
 * That instance's platform field is set only by initContext, so initContext must run before any
 * call that reaches platform. Results come back through the five listener interfaces this class
 * implements, and are passed on to Lua global functions through Cocos2dxLuaJavaBridge or to the
 * registered ThirdPartSdkCallListener and PayDataListener. Player, server and purchase details are
 * kept in public static fields that later calls read and overwrite.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.syrerel.platform.AccountBean;
import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;
import cn.syrerel.platform.UserInfo;
import cn.syrerel.platform.listener.CommandListener;
import cn.syrerel.platform.listener.DataConfigureListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.listener.PayProcessListener;
import cn.syrerel.platform.util.LogUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the login, data, online config, pay and command listener, so each register
 * call in this class passes the same singleton.
 */
public class UnitedPlatFormHelper
        implements LoginProcessListener, DataConfigureListener, UmengOnlineConfigureListener,
        PayProcessListener, CommandListener {
    /**
     * Defaults to 1 and is overwritten by chooseServer with the parsed server id; chooseserver
     * below is set from the server id in a successful login result instead.
     */
    public static int serverid = 1;
    public static String serverName = "";
    /**
     * Reset to an empty string at the start of initUnitedPlatform.
     */
    public static String isoppologin = "";
    public static int chooseserver = 1;
    /**
     * Static so the static entry points can reach it; openURL, umengClickEvent, isWiFiConnect and
     * the Toast on login failure all read it without a null check, so initContext must have run
     * first.
     */
    public static Activity activity = null;
    public static String playername = "";
    public static String playerlevel = "";
    public static String playermoney = "";
    public static String playerviplevel = "";
    public static String playerid = "";
    public static String appVersionName = "";
    // 将更新地址和版本号传给native层
    public static native void SetUrlandVersion(String url,String version,String level30PackageUrl);
    // 3rdpart初始化数据
    private static OnlineParam onlineParam;
    // 渠道平台
    private Platform platform;

    /**
     * Becomes true only on a SUCCESS login result and false only on FAILURE; other result codes
     * leave it unchanged.
     */
    private boolean isLogin = false;

    /**
     * Each pay entry clears this map before filling it, so onPlatformPay only ever sees the keys
     * of the most recent pay call.
     */
    public HashMap<String, String> payParams = new HashMap<String, String>();

    private static final String TAG = "UnitedPlatFormHelper";
    /**
     * Lazily created by getInstance; every static method works on this one object.
     */
    private static UnitedPlatFormHelper instance;

    // 渠道登录
    public static final int LOGINTYPE_PLATFORM = 1;
    // 第三方登录
    public static final int LOGINTYPE_THIRD = 2;

    /**
     * Set to true only by thirdLogin when a listener is registered; every other login path sets it
     * false, and any login result clears it.
     */
    private static boolean isThirdLogin = false;

    private ThirdPartSdkCallListener listener;
    private PayDataListener payDataListener;
    /**
     * Starts false and keeps its previous value when the "jidi" online parameter is empty.
     */
    private boolean isEnableUpdate = false;

    /**
     * Creates the instance on the first call and returns the same object afterwards; its platform
     * field stays null until initContext is called on it.
     */
    public static UnitedPlatFormHelper getInstance() {
        if (instance == null) {
            instance = new UnitedPlatFormHelper();
        }

        return instance;
    }

    /**
     * 初始化Activity
     *
     * @param activity Activity
     */
    public void initContext(Activity activity) {
        // Stored in the static field, not per instance, so static helpers that do not go through
        // getInstance can still use it.
        UnitedPlatFormHelper.activity = activity;

        this.platform = Platform.getInstance();

        // Cached so initGameVersion can send it to Lua later without needing a Context.
        appVersionName = getVersion(activity);
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException, so callers
     * never get a partial value.
     */
    public static String getVersion(Context context) {
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(pkName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Sends a custom event with the given id through MobclickAgent, attributed to the stored
     * activity.
     */
    public static void umengClickEvent(String eventid){
        MobclickAgent.onEvent(activity,eventid);
    }

    /**
     * 初始化更新
     */
    void initupdate(){
        // The "jidi" parameter works as a switch: "1" enables updates, any other non-empty value
        // disables them, and an empty value keeps isEnableUpdate as it was.
        String enableUpdates = MobclickAgent.getConfigParams(activity,"jidi");
        Log.i("initupdate", "enableUpdate:"+enableUpdates);
        if(!enableUpdates.equals("")){
            isEnableUpdate = enableUpdates.equals("1");
        }

        // Example: with jidi "1" and version "5", the native layer receives (packageUrl, "5",
        // level30PackageUrl), whatever the two URL parameters hold, even empty strings.
        if(isEnableUpdate){
            String packageUrl = MobclickAgent.getConfigParams(activity,"packageUrl");
            Log.i("initupdate", "packageUrl:"+packageUrl);
            if(!packageUrl.equals("")){
                try {
                    packageUrl = new String(packageUrl.getBytes("UTF-8"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String level30PackageUrl = MobclickAgent.getConfigParams(activity,"level30PackageUrl");
            Log.i("initupdate", "level30PackageUrl:"+level30PackageUrl);
            if(!level30PackageUrl.equals("")){
                try {
                    level30PackageUrl = new String(level30PackageUrl.getBytes("UTF-8"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String versionCode = MobclickAgent.getConfigParams(activity,"version");
            Log.i("initupdate", "versionCode:"+versionCode);
            // When updates are enabled but the version parameter is empty, SetUrlandVersion is not
            // called at all on this path.
            if(!versionCode.equals("")){
                try {
                    versionCode = new String(versionCode.getBytes("UTF-8"), "UTF-8");
                    Log.i("initupdate", "packageUrl:"+packageUrl + "versionCode:"+versionCode);
                    SetUrlandVersion(packageUrl,versionCode,level30PackageUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // With updates disabled, three empty strings are passed so the native side still gets
            // a call.
            SetUrlandVersion("","","");
        }
    }
    /**
     * 注册ThirdPartSdkCallListener监听器
     *
     * @param listener ThirdPartSdkCallListener
     */
    public void setJniCallListener(ThirdPartSdkCallListener listener) {

        // The listener gets the login, pay, exit, account switch and game server notifications;
        // while it is null those calls are skipped.
        this.listener = listener;

    }

    /**
     * 注册PayDataListener监听器
     *
     * @param listener PayDataListener
     */
    public void setPayDataListener(PayDataListener listener) {

        // Only the DATA_PAY_ORDERID case of onDataConfigureResult reads this listener.
        this.payDataListener = listener;

    }

    /**
     * 注销PayDataListener监听器
     */
    public void removePayDataListener() {

        // After this, order results arriving in onDataConfigureResult are dropped.
        this.payDataListener = null;

    }

    /**
     * 获取播放视频的time
     */
    private int playVideoDelay;

    void setPlayVideoDelay(int time) {

        this.playVideoDelay = time;

    }

    /**
     * 获取umeng 用户数据
     *
     * @return onlineParam
     */
    public OnlineParam getOnlineParam() {
        return onlineParam;
    }

    /**
     * umeng 渠道数据
     */
    private String getUmengChannel() {
        // Strips a leading "src@" so the rest becomes the config key: "src@abc" gives "abc", and a
        // channel without the prefix is returned unchanged. Needs platform set.
        String channel = platform.getAppChannel();
        if (channel.startsWith("src@")) {
            channel = channel.substring("src@".length());
        }
        return channel;
    }

    private static void islogin(String islogin) {
        isoppologin = islogin;
    }

    /**
     * 初始化
     */
    private void initUmengOnlineData() {
        // Reads the channel-keyed parameter from the values MobclickAgent already holds, so
        // onlineParam is usable before the network update below finishes.
        String data = MobclickAgent.getConfigParams(activity, getUmengChannel());
        onlineParam = OnlineParam.parseFromData(data);

        // The listener is registered before updateOnlineConfig so that onDataReceived fires once
        // the fresh values arrive.
        MobclickAgent.setOnlineConfigureListener(this);
        // 更新联网参数
        MobclickAgent.updateOnlineConfig(activity);
    }

    /**
     * 获取配置信息
     *
     * @param data JSONObject
     */
    @Override
    public void onDataReceived(JSONObject data) {

        // Re-reads the same channel key after the update, replacing the onlineParam parsed earlier
        // in initUmengOnlineData.
        String channel = getUmengChannel();

        platform.getAppVersionCode();
        String channelData = MobclickAgent.getConfigParams(activity, channel);
        onlineParam = OnlineParam.parseFromData(channelData);
        Platform.getInstance().getAppVersionCode();


        try {
            // The installed versionCode is taken from the PackageManager and passed with
            // onlineParam to VersionUpgradeHelper.check; if the lookup throws, no check runs.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            Log.i("onDataReceived1", pi.versionCode + "");
            VersionUpgradeHelper
                    .check(activity, onlineParam, pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 判断网络是否可用
     *
     * @return boolean
     */
    public boolean isConnectionAvailable() {

        LogUtil.log(TAG, "isConnectionAvailable");

        // Returns false when there is no active network; otherwise it reports whether that network
        // is available.
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (info != null) {

            return info.isAvailable();
        }

        return false;
    }

    /**
     * 判断wifi是否可用
     *
     * @return boolean
     */
    public boolean isWifiEnable() {
        LogUtil.log(TAG, "isWifiEnable");

        boolean result = false;

        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Looks at the Wi-Fi network only; returns false when no Wi-Fi NetworkInfo exists or it is
        // not connected.
        NetworkInfo wifiNetworkInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetworkInfo != null) {

            result = wifiNetworkInfo.isConnected();
        }

        return result;
    }

    /**
     * 获取版本Name
     *
     * @return string
     */
    public String getVersionName() {
        LogUtil.log(TAG, "getVersionName");

        // Returns an empty string before initContext has set platform.
        return platform != null ? platform.getAppVersion() : "";
    }

    /**
     * 请求服务器列表
     *
     * @param sandBox boolean
     */
    public void requestServerList(boolean sandBox) {
        LogUtil.log(TAG, "requestServerList:%b", sandBox);

        if (platform != null) {

            // Registering here makes the server list arrive in onDataConfigureResult as
            // DATA_SERVERLIST; with platform null, nothing is requested.
            platform.registerDataConfigureListener(this);

            platform.syncServerList(sandBox);
        }
    }

    public static void initGameVersion(){
        // Sends the cached version name to the Lua function on_gameVersion; this is an empty
        // string if initContext has not run.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_gameVersion", appVersionName);
    }

    /**
     * 检查版本更新
     */
    public static void checkverion(){
        // Registers the data listener, loads the cached online parameters and starts their update,
        // then reads the update switch; platform must be set, or this throws.
        UnitedPlatFormHelper u = UnitedPlatFormHelper.getInstance();
        u.platform.registerDataConfigureListener(u);
        Log.i("onDataReceived","123");
        // 获取umeng数据
        u.initUmengOnlineData();
        u.initupdate();
    }

    /**
     * 打开网页
     *
     * @param fileName string
     */
    public static void openURL(String fileName) {
        // The string is parsed as a Uri and opened with ACTION_VIEW, leaving it to the system to
        // pick an app for it.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName));
        activity.startActivity(myIntent);
    }

    /**
     * jni调用 java消息
     */
    public static void playerinfo(String name, String level, String money, String viplevel, String id) {
        // Stores the player details in static fields first, so the listener's onLoginGameServer
        // can read them.
        playername = name;
        playerlevel = level;
        playermoney = money;
        playerviplevel = viplevel;
        playerid = id;
        UnitedPlatFormHelper u = getInstance();
        if (u.listener != null) {
            u.listener.onLoginGameServer();
        }

    }

    /**
     * Opens the named asset and closes it at once; a missing asset only logs an IOException, and
     * no result is returned.
     */
    public void getassents(String fileName) {
        AssetManager am = activity.getAssets();

        try {
            am.open(fileName).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取公告信息
     */
    public void requestMessage() {
        LogUtil.log(TAG, "requestMessage");

        if (platform != null) {

            // Does not register a data listener itself; the DATA_MESSAGE answer reaches
            // onDataConfigureResult only if requestServerList or checkverion registered this
            // object earlier, as initUnitedPlatform does by calling requestServerList first.
            platform.syncDataConfig(Constants.DATA_MESSAGE);
        }
    }

    /**
     * Unlike the other pay entries, this one skips the ThirdPartSdkCallListener and goes straight
     * to the platform through pay.
     */
    public static void webMobilePay(String strPrice) {
        LogUtil.log("webMobilePay", strPrice);

        UnitedPlatFormHelper u = getInstance();

        price = strPrice;

        u.pay(strPrice);
    }

    /**
     * Written by webMobilePay and mobilePay with a price, and by lenovoMobilePay with its
     * productId argument.
     */
    public static String price;
    public static String packageId = "";
    public  static String packageName = "";
    public static String packageDesc = "";
    public static String productCode = "";
    /**
     * The details go into the static fields, and fee and package id into payParams as the other
     * pay entries do.
     */
    public static void mobilePay(String price, String packageid, String packageName,String packageDesc, String productcode) {
        UnitedPlatFormHelper.price = price;
        UnitedPlatFormHelper.packageId = packageid;
        UnitedPlatFormHelper.packageName = packageName;
        UnitedPlatFormHelper.packageDesc = packageDesc;
        UnitedPlatFormHelper.productCode = productcode;

        UnitedPlatFormHelper u = getInstance();
        // Clearing removes keys left by an earlier entry, such as productid and ordercount from
        // mmMobilesPay.
        u.payParams.clear();
        u.payParams.put("fee", price);
        u.payParams.put("packageid", packageid);

        if (u.listener != null) {
            u.listener.onPlatformPay();
        }

    }

    /**
     * mm支付
     * @param price
     */
    public static void mmMobilesPay(String price) {
       // The single argument is stored under "productid", not "fee", and ordercount is fixed at
       // "1".
       UnitedPlatFormHelper u = getInstance();
        u.payParams.clear();
        u.payParams.put("productid", price);
        u.payParams.put("ordercount", "1");

        if (u.listener != null) {
            u.listener.onPlatformPay();
        }
    }

    /**
     * 小米支付
     * @param price
     */
    public static void xiaomiMobilesPay(String price,String packageid) {
        // Same keys as mobilePay, fee and packageid, but the static detail fields are left
        // untouched.
        Log.d("xiaomipay","xiaomiMobilesPay:" + price +"|"+packageid);
        UnitedPlatFormHelper u = getInstance();
        u.payParams.clear();
        u.payParams.put("fee", price);
        u.payParams.put("packageid", packageid);

        if (u.listener != null) {
            u.listener.onPlatformPay();
        }
    }
    /**
     * 360支付
     */
    public static void qiHooMobilePay(String price, String packageid,String pack) {
        Log.d("qiHooMobilePay","qiHooMobilePay:" + price +"|"+packageid+ "|" + pack);
        UnitedPlatFormHelper u = getInstance();
        // packageName and packageId are static fields written through the instance reference, so
        // every later reader sees these values.
        u.packageName = pack;
        u.packageId = packageid;
        u.payParams.clear();
        u.payParams.put("fee", price);
        u.payParams.put("packageid", packageid);

        if (u.listener != null) {
            u.listener.onPlatformPay();
        }
    }
    /**
     * 联想支付
     * @param price
     */
    public static void lenovoMobilePay(String price, String packageid, String productId) {
        UnitedPlatFormHelper u = getInstance();
        // The static price field receives productId, while payParams gets the price argument as
        // its fee.
        UnitedPlatFormHelper.price = productId;
        u.payParams.clear();
        u.payParams.put("fee", price);
        u.payParams.put("packageid", packageid);

        if (u.listener != null) {
            u.listener.onPlatformPay();
        }
    }

    public void pay(String price) {

        // Passing this as the PayProcessListener makes the outcome arrive in onPaymentResult.
        platform.webMobilePayWithPackageID(price, activity, this);
    }

    /**
     * 判断wifi是否已连接
     *
     * @param price
     * @return 已连接返回1，否则返回0
     */
    public static int isWiFiConnect(String price) {

        // Returns 1 when the Wi-Fi network state is CONNECTED and 0 in every other state; the
        // price argument is not read.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi != NetworkInfo.State.CONNECTED) {
            return 0;
        }

        return 1;
    }

    /**
     * 初始化渠道平台
     * @param isSandBox "1"表示沙盒环境
     */
    public static void initUnitedPlatform(String isSandBox) {
        LogUtil.log(TAG, "initUnitedPlatform");
        isoppologin = "";

        UnitedPlatFormHelper u = getInstance();

        // Both listeners are registered before initPlatform, so callbacks raised during
        // initialization reach this object.
        u.platform.registerLoginProcessListener(u);

        u.platform.registerCommandListener(u);


        u.platform.setGuestLogin(true);

        u.platform.initPlatform(activity);
        //获取所有账号的用户ID
        int count = Platform.getInstance().getAccountCount();
        String sum = "";
        // Joins all stored account user IDs, each followed by a comma: IDs 12 and 34 give
        // "12,34,".
        for (int i = 0; i < count; i++) {
            AccountBean accountBean = Platform.getInstance().getAccountAt(i);
            sum = sum + accountBean.getUserID() + ",";
        }

        // Lua gets on_account_list_finish only when at least one account exists.
        if (!sum.equals("")) {
            Log.i("initUnitedPlatform", sum);
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_account_list_finish", sum);
        }
        // onInitApp runs after account listing and before the server list request; its return
        // value is ignored.
        if(getInstance().listener != null){
            getInstance().listener.onInitApp();
        }

        boolean bisbox = false;
        // Integer.parseInt means "1" selects the sandbox, any other number does not, and
        // non-numeric text throws NumberFormatException.
        int isbox = Integer.parseInt(isSandBox);
        if (isbox == 1) {
            bisbox = true;
        }

        Log.i("initUnitedPlatform isSandBox", bisbox + "");
        u.requestServerList(bisbox);

        // 请求公告
        u.requestMessage();
    }

    /**
     * 进入游戏
     *
     * @param serverIdString
     */
    public static void loginWithUserInfo(String serverIdString) {
        UnitedPlatFormHelper u = getInstance();
        LogUtil.log(TAG, "loginWithUserInfo");

        // Resets the third-party flag so the coming login result is treated as a platform login.
        isThirdLogin = false;

        Log.i("loginWithUserInfo", serverIdString);
        // The server is switched before logging in, so the login applies to the chosen server; a
        // non-numeric id throws before any login starts.
        u.platform.switchServer(Integer.parseInt(serverIdString));

        u.platform.loginWithUserInfo();
    }

    /**
     * 注册账号登陆
     */
    public static void loginWithAccount(String serverid, String account, String password) {

        UnitedPlatFormHelper u = getInstance();

        LogUtil.log(TAG, "loginWithAccount %s", account);

        isThirdLogin = false;
        // Same order as loginWithUserInfo: switch the server first, then log in with account and
        // password.
        u.platform.switchServer(Integer.parseInt(serverid));
        u.platform.loginWithAccount(account, password);
    }

    /**
     * 用户ID登陆
     */
    public static void loginWithUserID(String serverId, String userId) {
        LogUtil.log(TAG, "loginWithUserID %s %s", serverId, userId);
        UnitedPlatFormHelper u = getInstance();
        isThirdLogin = false;
        u.platform.switchServer(Integer.parseInt(serverId));
        u.platform.loginWithUserID(Integer.parseInt(userId));

    }

    public static void loginWithUserID(String userId) {
    }

    /**
     * 直接用户名登陆
     *
     * @param userId string
     */
    public static void loginOnlyWithUserID(String userId) {
        // Does not switch servers, so the login uses whichever server the platform last switched
        // to.
        UnitedPlatFormHelper u = getInstance();
        isThirdLogin = false;
        u.platform.loginWithUserID(Integer.parseInt(userId));
    }

    /**
     * 快速登陆
     */
    public static void fastLogin(String loginServerId, String userid) {

        UnitedPlatFormHelper u = getInstance();

        isThirdLogin = false;
        // A listener returning true from onLogin takes over the login, and the platform login
        // below is skipped.
        if (u.listener != null && u.listener.onLogin(true)) {

            return;
        }
        // A user id of "-1" selects a guest login on the given server; any other value logs in as
        // that numeric user id.
        if (userid.equals("-1")) {
            Log.i("fastLoginfastLoginfastLogin", "1");
            u.platform.switchServer(Integer.parseInt(loginServerId));
            u.platform.guestLogin();

        } else {
            Log.i("fastLogin width userid", "1");
            loginWithUserID(loginServerId,userid);

        }
    }

    /**
     * 登陆账号
     * @param serverid
     * @param acount
     * @param password
     */
    public static void registerLogin(String serverid, String acount, String password) {
        // Only the account and server id are logged; loginWithAccount then does the server switch
        // and the login.
        Log.i("registerLogin", "account:" + acount + "serverId:" +serverid );
        isThirdLogin = false;
        loginWithAccount(serverid, acount, password);
    }

    /**
     * 选择服务器以及加载服务器信息
     * @param serverid
     * @param serverName
     */
    public static void chooseServer(String serverid, String serverName) {
        UnitedPlatFormHelper u = getInstance();
        // serverid and serverName are static, so this writes class-wide values through the
        // instance reference.
        u.serverid = Integer.parseInt(serverid);
        u.serverName = serverName;
        Log.i("------------------chooseServer---------------","");
        Platform.getInstance().switchServer(u.serverid);
    }

    /**
     * 重启app
     */
    public static void restartapp() {
        UnitedPlatFormHelper u = getInstance();
        u.restartApplication();
    }

    /**
     * 重启app
     */
    public void restartApplication() {

        // The activity is finished and the process ended with System.exit(0); no new launch is
        // started here.
        activity.finish();

        System.exit(0);
    }

    /**
     * 第三方登录
     *
     * @param serverId
     * @return
     */
    public boolean thirdLogin(int serverId) {

        LogUtil.log(TAG, "thirdLogin %d", serverId);

        // Always returns true; the flag is set and onLogin(true) called only when a listener
        // exists.
        platform.switchServer(serverId);

        if (listener != null) {

            isThirdLogin = true;

            listener.onLogin(true);
        }
        return true;
    }

    public UserInfo getUserInfo() {
        LogUtil.log(TAG, "getUserInfo");

        return Platform.getInstance().getUserInfo();
    }

    /**
     * 获取AccountBean
     *
     * @param index int
     * @return AccountBean
     */
    public AccountBean getAccountAt(int index) {
        LogUtil.log(TAG, "getAccountAt:%d", index);

        return Platform.getInstance().getAccountAt(index);
    }

    /**
     * 获得总账号数量
     */
    public static int getAccountCount() {
        LogUtil.log(TAG, "getAccountCount");

        return Platform.getInstance().getAccountCount();
    }

    /**
     * 客服界面
     */
    public void feedback() {
        LogUtil.log(TAG, "feedback");

        if (platform != null) {

            platform.feedback(activity);
        }
    }

    /**
     * 获取用户登录状态
     *
     * @return boolean
     */
    public boolean isLoginState() {
        return isLogin;
    }

    /**
     * 退出游戏
     */
    public static void exitAppTest() {

        LogUtil.log(TAG, "exitApp");
        UnitedPlatFormHelper u = getInstance();

        // A listener returning true from onExitApp keeps the process alive; otherwise, or with no
        // listener, System.exit(0) ends it.
        if (u.listener != null && u.listener.onExitApp()) {

        } else {
            System.exit(0);
        }

    }

    /**
     * 切换账号
     */
    public static void switchAccount() {

        UnitedPlatFormHelper u = getInstance();

        if (u.listener != null) {

            u.listener.onSwitchAccount();
        }
    }

    public void onRequestServerListResult(int code, String strData) {
        Log.i("onRequestServerListResult", strData);

        // The raw data is a JSON array text, so it is wrapped to parse as an object: "[{...}]"
        // becomes {"ServersList":[{...}]}.
        strData = String.format("{\"ServersList\":%s}", strData);

        try {
            Log.i("onRequestServerListResult", strData);
            JSONObject jo = new JSONObject(strData);

            JSONArray jsonArray = jo.getJSONArray("ServersList");



            Log.i("onRequestServerListResult", strData);

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                Log.i("onRequestServerListResult", strData);
                // Each server sends seven Lua messages in the form "index#Key#value" with a
                // 1-based index, for example "1#Name#S1" for a first server named S1.
                JSONObject serverData = (JSONObject) jsonArray.opt(i);

                // getString throws JSONException on a missing key, which jumps to the catch and
                // reports "0" even if messages for earlier servers were already sent.
                String name = serverData.getString("Name");
                String data = String.format(Locale.getDefault(), "%d#Name#%s",
                        (i + 1), name);
                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

                String serverID = serverData.getString("ServerID");

                data = String.format(Locale.getDefault(), "%d#ServerID#%s",
                        (i + 1), serverID);

                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

                String status = serverData.getString("Status");

                data = String.format(Locale.getDefault(), "%d#Status#%s",
                        (i + 1), status);

                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

                String type = serverData.getString("Type");

                data = String.format(Locale.getDefault(), "%d#Type#%s",
                        (i + 1), type);

                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

                String createTime = serverData.getString("CreateTime");

                data = String.format(Locale.getDefault(), "%d#CreateTime#%s",
                        (i + 1), createTime);

                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

                String address = serverData.getString("Address");

                data = String.format(Locale.getDefault(), "%d#Address#%s",
                        (i + 1), address);

                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

                String recommend = serverData.getString("Recommend");

                data = String.format(Locale.getDefault(), "%d#Recommend#%s",
                        (i + 1), recommend);

                // 添加数据
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("android_add_server_list", data);

                Log.i("onRequestServerListResult", data);

            }

            // 添加数据結束
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_server_list_finish", String.format("%d", size));

        } catch (JSONException e) {
            // Any parse failure still calls on_server_list_finish, with count "0", so the Lua side
            // always gets a finish call.
            e.printStackTrace();

            // 添加数据結束
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_server_list_finish", "0");
        }
    }

    /**
     * 激活码
     *
     * @param codes
     */
    public static void checkActivationCode(String codes){
        // The outcome comes back in onCommandResult and is passed to Lua as
        // on_checkActivationCodes.
        HashMap<String,String> params = new HashMap<>();
        params.put("code",codes);
        // 激活码命令
        UnitedPlatFormHelper.getInstance().platform.submitCommand(Constants.CMD_ACTIVATION_CODE,params);
    }

    // 绑定手机号码
    public static void bindingPhoneNumber(String phoneNumber) {

        // Sends the phone number with CMD_BIND_PHONE_SMS; its result reaches Lua as
        // on_bindingPhoneNumber, and bindingPhoneCode then submits the code and password.
        HashMap<String, String> params = new HashMap<>();

        params.put("phone", phoneNumber);

        // 绑定手机号码命令
        UnitedPlatFormHelper.getInstance().platform.submitCommand(Constants.CMD_BIND_PHONE_SMS, params);

    }

    //绑定验证码以及密码
    public static  void bindingPhoneCode(String code,String password) {

        Log.d("UnitedPlatFormHelper","code : "+code);
        HashMap<String, String> params = new HashMap<>();

        params.put("code", code);
        params.put("password",password);

        // 绑定验证码命令
        UnitedPlatFormHelper.getInstance().platform.submitCommand(Constants.CMD_BIND_PHONE,params);


    }

    /**
     * Only the return values of onLogin and onExitApp are read in this class, by fastLogin and
     * exitAppTest, where true means the listener handled the action; the booleans from onInitApp
     * and onPlatformPay are ignored.
     */
    public interface ThirdPartSdkCallListener {

        boolean onInitApp();

        boolean onLogin(boolean isAuto);

        boolean onPlatformPay();

        boolean onExitApp();

        void onLoginFinish(boolean isSuccess);

        void onSwitchAccount();

        void onLoginGameServer();
    }

    /* platform回调数据 */

    @Override
    public void onDataConfigureResult(int result, int dataType, String data) {


        // Only the server list, message and pay order cases act; the account list and version
        // update cases just log or do nothing, and unknown types are logged.
        switch (dataType) {

            // 账号列表
            case Constants.DATA_ACCOUNT_LIST:

                Log.i("onDataConfigureResult","账号列表："+data);
                if (!TextUtils.equals("ACCOUNT_LIST_EMPTY", data)) {
                }
                break;
            case Constants.DATA_VERSION_UPDATE:
                break;
            // 服务器列表
            case Constants.DATA_SERVERLIST:

                Log.i("onDataConfigureResult","服务器列表"+result);
                onRequestServerListResult(result, data);
                break;

            // 系统公告
            case Constants.DATA_MESSAGE:

                Log.i("onDataConfigureResult","系统公告："+data);
                // The message is parsed for its summary field unless it is empty or equals the
                // no-message text; if parsing fails, or the data is that text, the raw string is
                // still sent to Lua because it is not empty.
                if (!data.equals("") && !data.equals("没有找到消息")) {

                    try {
                        data = new JSONObject(data).getString("summary");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!data.equals("")) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("information_announcement", data);
                }
                break;

            // 支付订单
            case Constants.DATA_PAY_ORDERID:
                // An order result is dropped when no PayDataListener is registered.
                if(payDataListener != null){
                    payDataListener.onPayOrderResult(result, data);
                }
                break;
            default:
                Log.d(TAG, "onDataConfigureResult未处理的类型"+dataType);
                Log.d(TAG, "onDataConfigureResult未处理的类型data : "+data);
                break;
        }

    }

    /* 登录回调数据 */

    @Override

    public void onPlatformLoginResult(int code, int arg1, String message) {

        // Clears the third-party flag on every login result, whatever the code.
        if (isThirdLogin) {

            isThirdLogin = false;
        }

        LogUtil.log(TAG, "login code=%d", code);

        Log.i("onPlatformLoginResult", code + "");


        switch (code) {

            // 登录成功
            case Constants.SUCCESS:

                if (listener != null) {

                    listener.onLoginFinish(true);
                }

                // The listener is told first; then the user info is read and Lua receives
                // "userId,serverId,sessionId", for example "1001,3,abc".
                UserInfo userInfo = platform.getUserInfo();

                int userId = userInfo.getUserID();
                String stringUserId = userInfo.getStringUserID();

                String username = userInfo.getUserName();
                String nickName = userInfo.getNickName();

                int serverId = userInfo.getServerID();

                Log.i("onPlatformLoginResult", "userId:" + userId + "userId1:" + stringUserId + "username:" + username
                        + "NickName:" + nickName + "ServerID:" + serverId);

                // Stores the server the platform reports in the login result, apart from the
                // serverid picked by chooseServer.
                chooseserver = serverId;


                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_login_united_platform_success_android",
                        userId + "," + serverId + "," + platform.getSessionID());

                isLogin = true;

                break;

            // 登录失败
            case Constants.FAILURE:

                // Shows the platform's failure message as a long Toast on the stored activity;
                // codes other than SUCCESS and FAILURE are ignored.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                if (listener != null) {

                    listener.onLoginFinish(false);
                }

                isLogin = false;

                break;
        }
    }

    @Override
    public void onPaymentResult(final int result, String message) {


        Log.i("onPaymentResult", result + "");
        // The Lua call is posted to the activity's UI thread, and the result code is sent as a
        // decimal string.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.
                        callLuaGlobalFunctionWithString("on_inAppPurchases", String.valueOf(result));

            }
        });

    }

    @Override
    public void onCommandResult(int result, int cmd, String message) {

        Log.i(TAG,"onCommandResult : "+result+"|"+message);

        // Each of the three known commands maps to its own Lua function and passes the result code
        // as text; any other command is only logged.
        if(cmd == Constants.CMD_ACTIVATION_CODE){
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_checkActivationCodes", String.valueOf(result));
        }else if(cmd == Constants.CMD_BIND_PHONE){
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_bindingPhoneCode", String.valueOf(result));
        }else if(cmd == Constants.CMD_BIND_PHONE_SMS){

            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_bindingPhoneNumber", String.valueOf(result));

        }
    }

    /**
     * Set and cleared with setPayDataListener and removePayDataListener; it receives the pay order
     * result and message from the platform.
     */
    public interface PayDataListener {
        void onPayOrderResult(int code,String message);
    }
}
