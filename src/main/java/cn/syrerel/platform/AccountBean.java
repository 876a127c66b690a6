package cn.syrerel.platform;

/**
 * One saved account: the list of 5 in Platform and a row of the SD-card database. The password is
 * the encrypted one, or null for accounts that came from the server's account list.
 */
public class AccountBean
{
   int userID;
   String userName;
   String nickName;
   String password;
   String avatar;

   public AccountBean(int userID, String userName, String nickName, String password, String avatar)
   {
      this.userID = userID;
      this.userName = userName;
      this.nickName = nickName;
      this.password = password;
      this.avatar = avatar;
   }

   public int getUserID()
   {
      return userID;
   }

   public String getUserName()
   {
      return userName;
   }

   public String getNickName()
   {
      return nickName;
   }

   public String getAvatar()
   {
      return avatar;
   }
}
