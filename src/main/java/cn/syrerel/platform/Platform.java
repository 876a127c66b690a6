/*
 * Keeps one process-wide login, account and payment state for the app and drives a web view and
 * background requests from it. initPlatform must run before any other call. It hands the
 * application context to RuntimeData, loads the saved account list and the cached online config,
 * and starts server-time sync. Login methods pass credentials to BackgroundTask. The
 * package-private setters take parsed results and update sessionId, userInfo, logedin, the account
 * list and the online config. Pay, history and feedback pages open only while logged in, with the
 * session id in the URL. A pay page's result reaches the stored pay listener through
 * webviewPayFinish.
 */
package cn.syrerel.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import cn.syrerel.platform.database.AccountBusiness;
import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.listener.CommandListener;
import cn.syrerel.platform.listener.CustomAvatarListener;
import cn.syrerel.platform.listener.DataConfigureListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.listener.PayProcessListener;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Platform
{
   public static final String CY_PLATFORM_VERSION = "2.0.0";
   
   
   /**
    * Created lazily by getInstance. The private constructor keeps this the only instance.
    */
   private static Platform instance;

   
   /**
    * Session id from the last accepted login reply. Web URLs and the avatar upload read it
    * directly, but getSessionID hides it while logedin is false.
    */
   String sessionId = "";
   /**
    * Replaced by each accepted login reply in setLoginUserInfoData. It is null when decoding that
    * reply fails.
    */
   UserInfo userInfo;
   /**
    * Reset to false only by initPlatform. Otherwise it follows whether the last decoded userInfo
    * was non-null.
    */
   boolean logedin; // 判断是否处于登录状态
   /**
    * Gates guestLogin(). Both setGuestLogin and autoLogin overwrite it.
    */
   boolean guestLogin;
   /**
    * Null until initPlatform runs, so the account getters need that call first. After a login
    * merge the most recent account is at index 0 and the list holds at most 5 entries.
    */
   private List<AccountBean> accountList;
   /**
    * Stays null until a cached config file is read or updateOnlineConfig decodes new data.
    */
   private OnlineConfig onlineConfig;
   
   /**
    * Each listener slot holds one listener, so registering a new one replaces the previous one.
    */
   LoginProcessListener loginProcessListener;
   DataConfigureListener dataConfigureListener;
   CommandListener commandListener;
   /**
    * Single use: webviewPayFinish clears it after delivering one result.
    */
   PayProcessListener payProcessListener;
   
   /**
    * Both helpers are built with this instance, so they exist as soon as getInstance first creates
    * it.
    */
   private AvatarAgent avatarAgent = new AvatarAgent(this);
   private BackgroundTask backgroundTask = new BackgroundTask(this);

   
   /**
    * Loads the native library when the class is first initialized. If the library is missing, an
    * UnsatisfiedLinkError is thrown before any method can run.
    */
   static
   {
      System.loadLibrary("_98platform"); // native code 
   }

   
   private Platform()
   {
   }

   public static Platform getInstance()
   {
      if (instance == null)
         instance = new Platform();
      return instance;
   }
   
   public String getAppID()
   {
      return RuntimeData.getInstance().appId;
   }
   
   public String getAppVersion()
   {
      return RuntimeData.getInstance().version;
   }
   
   public int getAppVersionCode()
   {
      return RuntimeData.getInstance().versionCode;
   }
   
   public String getAppChannel()
   {
      return RuntimeData.getInstance().source;
   }
   
   public long getRequestTime()
   {
      return RuntimeData.getInstance().getRequestTime();
   }
   
   public String getSessionID()
   {
      // Returns an empty string rather than a stale id after a failed login reply.
      return logedin ? sessionId : "";
   }
   
   public UserInfo getUserInfo()
   {
      return logedin ? userInfo : null;
   }
   
   public AccountBean getAccountAt(int index)
   {
      // Any index outside 0..size-1 gives null rather than an exception.
      if (index > -1 && index < accountList.size())
         return accountList.get(index);
      return null;
   }
   
   public int getAccountCount()
   {
      return accountList.size();
   }
   
   /**
    * 初始化平台，提供Android Activity用于读取应用程序信息。
    * 建议在应用程序Activity的onCreate中调用此函数。
    * */
   public void initPlatform(Activity activity)
   {
      logedin = false;
      RuntimeData container = RuntimeData.getInstance();
      // Stores the application context rather than the activity. The same call also parses
      // _98_app_info and throws RuntimeException when that resource is empty or malformed.
      container.setContext(activity.getApplicationContext());
      
      // 账号列表
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         try
         {
            AccountBusiness business = new AccountBusiness();
            this.accountList = business.queryAll();
         }
         catch (Exception e)
         {
            LogUtil.log(e);
         }
      }
      // Guarantees a non-null list, so later calls can use accountList without a null check.
      if (accountList == null)
         accountList = new ArrayList<AccountBean>(5);
      
      // Reads the cached config through the activity itself. A missing file on first run only
      // logs, and onlineConfig stays null.
      loadLocalOnlineConfig(activity);
      backgroundTask.initServerTime();
   }
   
   /**
    * 设置是否允许使用guest账号登录。
    * */
   public void setGuestLogin(boolean autoLogin)
   {
      this.guestLogin = autoLogin;
   }
   
   /**
    * 注册登录过程回调。
    * */
   public void registerLoginProcessListener(LoginProcessListener listener)
   {
      loginProcessListener = listener;
   }
   
   /**
    * 移除登录过程回调。
    * */
   public void removeLoginProcessListener()
   {
      loginProcessListener = null;
   }
   
   /**
    * 注册后台更新数据回调。
    * */
   public void registerDataConfigureListener(DataConfigureListener listener)
   {
      dataConfigureListener = listener;
   }
   
   /**
    * 移除后台更新数据回调。
    * */
   public void removeDataConfigureListener()
   {
      dataConfigureListener = null;
   }
   
   /**
    * 注册命令回调。
    * */
   public void registerCommandListener(CommandListener listener)
   {
      commandListener = listener;
   }
   
   /**
    * 移除命令回调。
    * */
   public void removeCommandListener(CommandListener listener)
   {
      commandListener = null;
   }
   
   /**
    * 获取在线配置。
    * */
   public OnlineConfig getOnlineConfig()
   {
      return onlineConfig;
   }
   
   /**
    * 切换服务器id。
    * */
   public void switchServer(int id)
   {
      // Overrides the server id parsed from _98_app_info for the rest of the process.
      RuntimeData.getInstance().serverId = String.valueOf(id);
   }
   
   /********************************** 接入网页操作 **********************************/

   /**
    * 打开手机充值。
    * */
   public void webMobilePay(Context context, final PayProcessListener listener)
   {
      // The listener is stored before the login check in enterWebview. When not logged in, no page
      // opens but the listener stays set.
      payProcessListener = listener;
      String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_PAY_INDEX);
      // For example, a base URL U and session "abc" give "U?sessionid=abc".
      url = String.format("%s?sessionid=%s", url, sessionId);
      enterWebview(context, url);
   }

   /**
    * 携带一个充值渠道id打开手机充值。
    * */
   public void webMobilePayWithPackageID(String packageID,
         Context context, final PayProcessListener listener)
   {
      // With an empty package id nothing happens at all, and the previous pay listener is kept.
      if (!TextUtils.isEmpty(packageID))
      {
         payProcessListener = listener;
         String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_PAY_PACKAGE);
         url = String.format("%s?sessionid=%s&packageid=%s", url, sessionId, packageID);
         enterWebview(context, url);
      }
   }
   
   /**
    * 打开网银充值。
    * */
   public void webMobilePayBank(Context context, String amount, PayProcessListener listener)
   {
      payProcessListener = listener;
      String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_PAY_BANK);
      // The amount is inserted into the query exactly as passed.
      url = String.format("%s?sessionid=%s&rdoAmount=%s", url, sessionId, amount);
      enterWebview(context, url);
   }
   
   /**
    * 打开交易记录。
    * */
   public void webMobilePayHistory(Context context)
   {
      String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_PAY_HISTORY);
      url = String.format("%s?sessionid=%s", url, sessionId);
      enterWebview(context, url);
   }
   
   /**
    * 打开反馈界面。
    * */
   public void feedback(Context context)
   {
      String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_FEEDBACK);
      url = String.format("%s?sessionid=%s", url, sessionId);
      enterWebview(context, url);
   }
   
   
   /********************************* 后台任务接口 *********************************/
   
   
   /**
    * 同步服务器列表。
    * @param testServer 启用测试服务器列表。
    * */
   public void syncServerList(boolean testServer)
   {
      backgroundTask.syncServerList(testServer);
   }
   
   /**
    * 同步服务器数据。
    * @param type 数据类型，2=版本升级
    * */
   public void syncDataConfig(int type)
   {
      backgroundTask.syncDataConfig(type, null);
   }
   
   /**
    * 指定请求参数同步服务器数据。
    * @param type 参考 syncDataConfig(int type)
    * */
   public void syncDataConfig(int type, HashMap<String, String> param)
   {
      backgroundTask.syncDataConfig(type, param);
   }
   
   public void checkVersionUpdate()
   {
      backgroundTask.syncDataConfig(Constants.DATA_VERSION_UPDATE, null);
   }
   
   /**
    * 使用登录用户的账号密码再次登录。
    * */
   public boolean loginWithUserInfo()
   {
      boolean loginCalled = false;
      // Needs logedin, and shows the login toast otherwise. It returns true once accountLogin is
      // called, whatever that call returns.
      if (checkLoginStatus())
      {
         String userName = userInfo.getUserName();
         String password = userInfo.getPassword();
         if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password))
         {
            backgroundTask.accountLogin(userName, password);
            loginCalled = true;
         }
      }
      return loginCalled;
   }
   
   /**
    * 账号密码登录。
    * @param account 账号
    * @param password 密码
    * */
   public boolean loginWithAccount(String account, String password)
   {
      boolean loginCalled = false;
      if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
         loginCalled = backgroundTask.accountMerge(account, password);
      return loginCalled;
   }
   
   /**
    * 通过ID和本地保存的密码登录。
    * */
   public boolean loginWithUserID(int userID)
   {
      boolean loginCalled = false;
      
      // 取出密码
      AccountBean account = findAccountByUserID(userID);
      // Saved passwords are DES-CBC cipher text and are decrypted before sending. Accounts filled
      // in by setAccountListData carry no password, so this returns false for them.
      if (account != null && !TextUtils.isEmpty(account.userName) && !TextUtils.isEmpty(account.password))
      {
         String password = EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, account.password);
         loginCalled = backgroundTask.accountLogin(account.userName, password);
      }
      
      return loginCalled;
   }
   
   /**
    * 通过ID和密码登录。
    * */
   public boolean loginWithUserID(int userID, String password)
   {
      boolean loginCalled = false;
      
      // Here the caller's password is sent as given, without decryption. Only the user name comes
      // from the saved list.
      if (!TextUtils.isEmpty(password))
      {
         AccountBean account = findAccountByUserID(userID);
         if (account != null && !TextUtils.isEmpty(account.userName))
            loginCalled = backgroundTask.accountLogin(account.userName, password);
      }
      
      return loginCalled;
   }
   
   /**
    * 匿名登录。
    * */
   public boolean guestLogin()
   {
      boolean ret = false;
      if (guestLogin) // 是否启用guest账号
      {
         // Returns false without any request when guest login is disabled.
         ret = backgroundTask.guestLogin();
      }
      return ret;
   }
   
   /**
    * 自动登录。
    * */
   public boolean autoLogin(boolean guestLogin)
   {
      // Overwrites the guest setting first, so the guestLogin() call below sees the argument.
      // Index 0 is the most recently merged account, because updateAccountList always puts it
      // first.
      this.guestLogin = guestLogin;
      boolean ret;
      if (accountList.isEmpty()) // 判断第一次登录
      {
         ret = guestLogin();
      }
      // An account synced from the server keeps no password, so no login is sent for it.
      else if (TextUtils.isEmpty(accountList.get(0).password))
      {
         ret = false;
      }
      else // 使用登录过的账号登录
      {
         AccountBean account = accountList.get(0);
         String password = EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, account.password);
         ret = backgroundTask.accountLogin(account.userName, password);
      }
      return ret;
   }
   
   /**
    * 手机注册。
    * */
   public void phoneReg(String phoneNumber, String code, String password)
   {
      backgroundTask.phoneReg(phoneNumber, code, password);
   }
   
   /**
    * sdk登录。
    * */
   public void thirdSdkLogin(int sdkType, HashMap<String, String> params)
   {
      backgroundTask.sdkLogin(sdkType, params, false);
   }
   
   /**
    * 提交命令。
    * */
   public void submitCommand(int eventType, HashMap<String, String> params)
   {
      // A null or empty map is dropped silently and returns without a request or a toast.
      if (params != null && !params.isEmpty())
         backgroundTask.submitCommand(eventType, params);
   }
   
   
   
   /********************** 自定义头像接口 **********************/
   /**
    * 上传自定义头像。
    * @param filePath 自定义头像本地路径。
    * */
   public void uploadAvatarImage(String filePath, CustomAvatarListener listener)
   {
      // Without a login this only shows the login toast, and the listener is never called.
      if (checkLoginStatus())
      {
         // 把请求参数放入HashMap
         String fileKey = "avatarpic";
         HashMap<String, String> parameters = new HashMap<String, String>();
         parameters.put("sessionid", sessionId);
         
         // 上传文件
         avatarAgent.uploadFile(filePath, fileKey, parameters, listener);
      }
   }
   
   /**
    * 获取指定用户的自定义头像。
    * @return Drawable
    * */
   public Drawable getAvatarImageWithUserID(int userID, CustomAvatarListener listener)
   {
      // Makes no login check, so any user's avatar can be requested at any time.
      return avatarAgent.getCustomHeadImageWithUserID(String.valueOf(userID), listener);
   }

   /**
    * 获取我的自定义头像。
    * @return Drawable
    * */
   public Drawable getMyCustomHeadImage(CustomAvatarListener listener)
   {
      // userInfo is set only by the first successful login; before it there is no own avatar.
      if (userInfo == null)
         return null;
      return avatarAgent.getCustomHeadImageWithUserID(userInfo.getStringUserID(), listener);
   }
   
   
   
   
   /**
    * 获取支付订单号。
    * */
   public void getPayOrderId(int sdkType, HashMap<String, String> params)
   {
      // The params check runs before the login check. An empty map throws even when logged out,
      // while a logged-out call with params only shows the toast.
      if (params == null || params.isEmpty())
         throw new RuntimeException("params is null");
      if (checkLoginStatus())
         backgroundTask.getPayOrderId(sdkType, params);
   }
   
   /**
    * 验证订单通知。
    * */
   public void verifyPayOrderNotify(int sdkType, HashMap<String, String> params)
   {
      if (params == null || params.isEmpty())
         throw new RuntimeException("params is null");
      if (checkLoginStatus())
         backgroundTask.verifyPayOrderNotify(sdkType, params);
   }
   
   /**
    * 获取支付通知真正的请求地址
    * @return url
    * */
   public static String getPayOrderNotifyUrl(int sdkType)
   {
      // Any sdkType other than the three listed returns null.
      String url = null;
      switch (sdkType)
      {
      case Constants.SDK_UNICOM_WO:
         url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_UNICOM_WO_NOTIFY);
         break;
      case Constants.SDK_OPPO:
         url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_OPPO_NOTIFY);
         break;
      case Constants.SDK_360:
         url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_360PAY_NOTIFY);
         break;
      }
      return url;
   }
   
   
   
   
   

   private void loadLocalOnlineConfig(Context context)
   {
      try
      {
         FileInputStream fis = context.openFileInput(OnlineConfig.FILE);
         // available() is used as the whole file size, and the bytes are decoded with the default
         // charset.
         byte[] buf = new byte[fis.available()];
         fis.read(buf);
         fis.close();
         JSONObject data = new JSONObject(new String(buf));
         // The cache is the data.toString() written by updateOnlineConfig. Any read or parse
         // failure is logged and leaves onlineConfig unchanged.
         onlineConfig = OnlineConfig.decode(data);
      }
      catch (Exception e)
      {
         LogUtil.log(e);
      }
   }
   
   private void enterWebview(Context context, String url)
   {
      // A null context throws before the login check, so it fails even when logged out.
      if (context == null)
         throw new RuntimeException("context is null");
      if (checkLoginStatus())
      {
         Intent intent = new Intent(context, WebViewActivity.class);
         intent.putExtra("url", url);
         context.startActivity(intent);
      }
   }
   
   boolean checkLoginStatus()
   {
      // Every caller that checks login through this method also gets the toast when not logged in.
      boolean ok = logedin;
      if (!ok)
         backgroundTask.toast(R.string._98_toast_login_first);
      return ok;
   }
   
   private void updateAccountList()
   {
      // Copies the encrypted password set by setLoginUserInfoData. It may be null when neither the
      // reply nor the request carried one.
      String password = userInfo.encryptPassword;
      
      // 插入到临时链表
      AccountBean accountBean = new AccountBean(userInfo.getUserID(),
            userInfo.getUserName(), userInfo.getNickName(), password, userInfo.getAvatar());
      ArrayList<AccountBean> list = new ArrayList<AccountBean>(5);
      list.add(accountBean);
      
      // 删除原来存在的，避免重复
      AccountBean temp = findAccountByUserID(accountBean.userID);
      // Removes any older entry for the same user from the live list before merging. For example,
      // [A,B,C,D,E] with a login as C becomes [C,A,B,D,E], and a new user F gives [F,A,B,C,D,E]
      // before trimming to [F,A,B,C,D].
      if (temp != null)
         this.accountList.remove(temp);
      
      // 合并账号列表
      list.addAll(this.accountList);
      // The last entries are removed until 5 are left, however long the list from the server was.
      while (list.size() > 5) // 限制最多显示5个
         list.remove(list.size() - 1);
      this.accountList = list;
      
      // 同步到本地数据库
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         try
         {
            AccountBusiness business = new AccountBusiness();
            // Only the new entry is written to the database, and only when storage is mounted. The
            // in-memory list is updated either way.
            business.mergeAccount(accountBean, password);
         }
         catch (Exception e)
         {
            LogUtil.log(e);
         }
      }
   }
   
   private AccountBean findAccountByUserID(int userID)
   {
      // Linear scan that returns the first entry with a matching id.
      for (AccountBean accountBean : accountList)
      {
         if (accountBean.userID == userID) return accountBean;
      }
      return null;
   }
   
   private void saveGuestPassword()
   {
      // Writes only for guest accounts that have an encrypted password, and only while storage is
      // mounted. Other accounts leave the existing guest file untouched.
      if (!userInfo.isGuestAccount() || 
            TextUtils.isEmpty(userInfo.encryptPassword) ||
            !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
         return;

      Context context = RuntimeData.getInstance().context;
      if (context != null)
      {
         String pwd = userInfo.encryptPassword;
         try
         {
            // MODE_PRIVATE overwrites the earlier file. The cipher text is stored as is, and
            // getSavedGuestPassword decrypts it.
            FileOutputStream fos = context.openFileOutput(Constants.GUEST_DATA_FILE, Context.MODE_PRIVATE);
            fos.write(pwd.getBytes());
            fos.flush();
            fos.close();
         }
         catch (IOException e)
         {
            LogUtil.log(e);
         }
      }
   }
   

   void loginWebview(LoginProcessListener listener)
   {
      backgroundTask.loginWebview(listener);
   }

   void webviewPayFinish(String resultCode, String message)
   {
      if (payProcessListener != null)
      {
         int value;
         // Anything other than the two web codes, including null, maps to ERROR. Comparing from
         // the constant side avoids a null dereference.
         if (Constants.WEB_SUCCESS.equals(resultCode))
            value = Constants.SUCCESS;
         else if (Constants.WEB_FAILURE.equals(resultCode))
            value = Constants.FAILURE;
         else
            value = Constants.ERROR;
         payProcessListener.onPaymentResult(value, message);
         // Cleared after one call, so a repeated result from the page is ignored.
         payProcessListener = null;
      }
   }

   void setLoginUserInfoData(DataHandler handler, boolean mergeAccount) // 从handler提取用户信息
   {
      String sessionID = handler.getString("sessionID");
      JSONObject data = handler.getObject("user");
      // A reply without a session id or user object returns early and leaves the current session
      // and user as they were.
      if (TextUtils.isEmpty(sessionID) || data == null || data.length() == 0)
         return;

      // The new session id is stored before decoding. If decoding fails, logedin turns false and
      // getSessionID hides the stored id.
      this.sessionId = sessionID;
      userInfo = UserInfo.decode(data);
      this.logedin = userInfo != null;
      if (userInfo == null)
         return;
      
      // Runs before the request password is encrypted below. The guest file is therefore written
      // only when the decoded user already carries an encrypted password.
      saveGuestPassword();
      
      // 保存请求中的密码并更新账号列表
      String password = handler.getRequestParam("password");
      // The request's plain password is encrypted and kept only when the decoded user carries
      // none. It is kept even when the account is not merged, so a later re-login can send it.
      if (TextUtils.isEmpty(userInfo.encryptPassword) && password != null)
         userInfo.encryptPassword = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_DES_CBC, password);
      
      // Only merging replies reorder the account list and write it to the database.
      if (!mergeAccount) return;
      
      updateAccountList();
   }

   void setAccountListData(JSONArray datas) // 更新本地账号列表
   {
      // A null or empty array keeps the current list. Any other array replaces the list
      // completely, even if every item is skipped.
      if (datas == null || datas.length() == 0) return;
      
      accountList.clear();
      
      for (int i = 0, count = datas.length(); i < count; ++i)
      {
         JSONObject item = datas.optJSONObject(i);
         if (item == null || item.length() == 0) continue;
         
         // optInt and optString fall back to 0 and "" for missing keys. Such items fail the check
         // below, so an item without UserID is dropped.
         int userID = item.optInt("UserID");
         String userName = item.optString("UserName");
         if (userID < 1 || TextUtils.isEmpty(userName)) continue;
         
         String nickName = item.optString("NickName");
         String avatar = item.optString("Avatar");
         // Server entries have no password, so autoLogin and loginWithUserID(int) will not send a
         // login for them.
         accountList.add(new AccountBean(userID, userName, nickName, null, avatar));
      }
      
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         try
         {
            AccountBusiness business = new AccountBusiness();
            business.syncAccountList(accountList);
         }
         catch (Exception e)
         {
            LogUtil.log(e);
         }
      }
   }

   void updateLoginedUserPassword(String newPassword)
   {
      if (!TextUtils.isEmpty(newPassword))
      {
         // The new password is encrypted once. The same cipher text then goes to userInfo, the
         // list entry, the guest file and the database row for this user name. This requires a
         // decoded userInfo, and an empty password changes nothing.
         String encPassword = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_DES_CBC, newPassword);
         this.userInfo.encryptPassword = encPassword;
         // The saved account in the list is what loginWithUserID reads, so it takes the new
         // password too.
         AccountBean account = findAccountByUserID(userInfo.getUserID());
         if (account != null)
            account.password = encPassword;
         
         saveGuestPassword();
         
         if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
         {
            try
            {
               AccountBusiness business = new AccountBusiness();
               business.updatePassword(encPassword, userInfo.getUserName());
            }
            catch (Exception e)
            {
               LogUtil.log(e);
            }
         }
      }
   }
   
   void updateOnlineConfig(DataHandler dataHandler)
   {
      // save data
      JSONObject data = dataHandler.getDataObject();
      // Empty data keeps both the cached file and the current config.
      if (data == null || data.length() == 0)
         return;
      
      String dataString = data.toString();
      Context context = RuntimeData.getInstance().context;
      if (context != null && !TextUtils.isEmpty(dataString))
      {
         try
         {
            FileOutputStream fos = context.openFileOutput(OnlineConfig.FILE, Context.MODE_PRIVATE);
            fos.write(dataString.getBytes());
            fos.flush();
            fos.close();
         }
         catch (IOException e)
         {
            LogUtil.log(e);
         }
      }
      // Decoding runs even when the file write fails, so memory can hold a newer config than the
      // cache.
      onlineConfig = OnlineConfig.decode(data);
   }
   
   /**
    * 获取本地的guest密码
    * */
   String getSavedGuestPassword()
   {
      // Returns null when storage is not mounted, there is no context, or the read or decrypt
      // throws.
      String password = null;
      if (Environment.MEDIA_MOUNTED.equals(Environment //判断是否存在sd卡
            .getExternalStorageState()))
      {
         Context context = RuntimeData.getInstance().context;
         if (context != null)
         {
            try
            {
               FileInputStream fis = context.openFileInput(Constants.GUEST_DATA_FILE);
               byte[] buf = new byte[fis.available()];
               fis.read(buf);
               fis.close();
               password = new String(buf);
               password = EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, password);
            }
            catch (Exception e)
            {
               LogUtil.log(e);
            }
         }
      }
      return password;
   }
}
