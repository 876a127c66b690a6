/*
 * Holds process-wide app identity, device identifiers, package version and channel, and a server
 * clock offset. setContext must run before the other reads. It parses _98_app_info into appId,
 * serverId and appKey, gathers device ids through DeviceUtil, then reads the version and channel
 * from the package manager. receiveServerTime pairs a server timestamp with the local time, so
 * getRequestTime can estimate the current server time.
 */
package cn.syrerel.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.util.DeviceUtil;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

/**
 * 运行时环境数据。
 * */
class RuntimeData
{
   String mac;
   String uuid = "";
   String imei = "";
   String model;
   
   String appId;
   String appKey = "";
   
   String serverId;

   String version = "";
   String source = "platform";
   int versionCode;

   Context context; // 只保存ApplicationContext.
   
   long localMachineTime; // 上次同步时间戳时的本机系统时间戳
   long synchronizedTime; // 从服务器获取的时间戳
   
   private static RuntimeData instance;

   
   static RuntimeData getInstance()
   {
      if (instance == null)
      {
         instance = new RuntimeData();
      }
      return instance;
   }
   
   private RuntimeData()
   {
   }
   
   void setContext(Context context)
   {
      this.context = context;
      
      loadAppInfo();
      initDeviceInfo();
      readPackageInfo();
   }
   
   void receiveServerTime(DataHandler dataHandler)
   {
      // Failed replies and negative timestamps are ignored, and the previous sync stays in effect.
      if (dataHandler != null && dataHandler.isSuccess())
      {
         long ts = dataHandler.getLong("ts");
         if (ts >= 0)
         {
            synchronizedTime = ts;
            localMachineTime = System.currentTimeMillis() / 1000L;
         }
      }
   }
   
   long getRequestTime()
   {
      // In seconds. For example, server ts 1000 recorded at local 5000 and read at local 5030
      // gives 1030. Before any sync both fields are 0, so this returns local epoch seconds.
      return synchronizedTime + 
            (System.currentTimeMillis() / 1000L - localMachineTime);
   }

   boolean isSynchronizedTime()
   {
      // A zero in either field means no server time has been received yet.
      return synchronizedTime != 0 && localMachineTime != 0;
   }
   
   String getMacAddress()
   {
      // Uses the Wi-Fi address read in setContext, and asks DeviceUtil again only when that was
      // empty.
      return TextUtils.isEmpty(mac) ? DeviceUtil.getMacAddress() : mac;
   }
   
   private void loadAppInfo()
   {
      String info = context.getString(R.string._98_app_info);
      if (TextUtils.isEmpty(info))
         throw new RuntimeException("please set _98_app_info in string.xml");
      
      // The decoded value must split on commas into at least three fields: two digit-only ids and
      // a non-empty key. Any extra fields are ignored.
      String[] segment = EvpUtil.getAppInfo(info).split(",");
      if (segment == null || segment.length < 3)
         throw new RuntimeException("_98_app_info is invalid");
      if (!TextUtils.isDigitsOnly(segment[0]) || !TextUtils.isDigitsOnly(segment[1]) || TextUtils.isEmpty(segment[2]))
         throw new RuntimeException("_98_app_info format is invalid");
      
      appId = segment[0]; // 应用id
      serverId = segment[1]; // 分区id
      appKey = segment[2]; // 应用key
      LogUtil.log("Log", "appId=%s,serverId=%s", segment[0], segment[1]);
   }
   
   private void initDeviceInfo()
   {
      uuid = DeviceUtil.getUUID(context);
      imei = DeviceUtil.getDeviceId(context);
      mac = DeviceUtil.getMacAddressFromWifi(context);
      model = DeviceUtil.getDeviceType();
   }
   
   private void readPackageInfo()
   {
      try
      {
         // 版本信息
         PackageManager packageManager = context.getPackageManager();
         PackageInfo packageInfo = packageManager.getPackageInfo(
               context.getPackageName(), 0);
         version = packageInfo.versionName;
         versionCode = packageInfo.versionCode;

         // 推广渠道
         ApplicationInfo appInfo = packageManager.getApplicationInfo(
               context.getPackageName(), PackageManager.GET_META_DATA);
         // The default channel "platform" is kept only when the app has no meta-data bundle.
         if (appInfo != null && appInfo.metaData != null)
            source = appInfo.metaData.getString("UMENG_CHANNEL");
      }
      catch (PackageManager.NameNotFoundException e)
      {
         // On failure the version stays empty and versionCode stays 0.
         LogUtil.log(e);
      }
   }
}
