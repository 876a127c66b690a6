package cn.syrerel.platform;

import android.text.TextUtils;

import cn.syrerel.platform.util.EvpUtil;

import org.json.JSONObject;

/**
 * The logged-in user, decoded from the "user" object of a login reply. The password is only kept
 * encrypted (type 2); a guest gets its generated password from the server.
 */
public class UserInfo
{
   private int userID;
   private String userName;
   private String nickName;
   private int serverID;
   private String avatar;
   private boolean guest;
   String encryptPassword;

   private UserInfo()
   {
   }

   /**
    * Returns null when the object has no positive UserID or no UserName.
    */
   static UserInfo decode(JSONObject data)
   {
      if (data == null)
         return null;
      int id = data.optInt("UserID");
      String name = data.optString("UserName");
      if (id < 1 || TextUtils.isEmpty(name))
         return null;

      UserInfo info = new UserInfo();
      info.userID = id;
      info.userName = name;
      info.nickName = data.optString("NickName");
      info.serverID = data.optInt("ServerID");
      info.avatar = data.optString("Avatar");
      info.guest = data.optBoolean("Guest");
      String password = data.optString("Password");
      if (!TextUtils.isEmpty(password))
         info.encryptPassword = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_DES_CBC, password);
      return info;
   }

   public int getUserID()
   {
      return userID;
   }

   public String getStringUserID()
   {
      return String.valueOf(userID);
   }

   public String getUserName()
   {
      return userName;
   }

   public String getNickName()
   {
      return nickName;
   }

   public int getServerID()
   {
      return serverID;
   }

   public String getAvatar()
   {
      return avatar;
   }

   /**
    * The decrypted password, or null when none is kept.
    */
   public String getPassword()
   {
      return TextUtils.isEmpty(encryptPassword) ? null : EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, encryptPassword);
   }

   public boolean isGuestAccount()
   {
      return guest;
   }
}
