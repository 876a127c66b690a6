/*
 * Stores accounts that have logged in on this device in an SQLite table on external storage,
 * holding user id, name, nickname, password, avatar and a last-used time. Each write stamps the
 * row with the current time in milliseconds, and queryAll reads back at most five rows, newest
 * first, so that time decides which accounts are listed. mergeAccount and syncAccountList key rows
 * by user id, while updatePassword and updateAvatar match rows by user name. Each query and update
 * method opens its own database handle and closes it before returning.
 */
package cn.syrerel.platform.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import cn.syrerel.platform.AccountBean;
import cn.syrerel.platform.util.EvpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountBusiness extends SDCardSQLiteOpenHelper {
    private static final String DB_NAME = "platform.db";
    private static final int DB_VERSION = 1;
    
    /**
     * Most accounts queryAll returns; older rows stay in the table but are not listed.
     */
    public static final int ACCOUNT_LIMIT = 5;
    private static final String TABLE_NAME = "account";
    private static final String COLUMN_USERID = "userid";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_NICKNAME = "nickname";
    private static final String COLUMN_PASSWORD = "password";
    private static final String COLUMN_AVATAR = "avatar";
    private static final String COLUMN_TIME = "atime";
    
    /**
     * Time is stored as TEXT, so this sort compares strings; millisecond stamps of equal length
     * sort the same as numbers.
     */
    public static final String ORDER_BY = "ORDER BY " + COLUMN_TIME + " DESC";
    public static final String LIMIT = "LIMIT " + AccountBusiness.ACCOUNT_LIMIT;
    
    public AccountBusiness() {
	super(AccountBusiness.getPath(), AccountBusiness.DB_NAME, null, AccountBusiness.DB_VERSION);
    }

    /**
     * Database folder: the EvpUtil database sub-path under the external storage root.
     */
    private static String getPath() {
	File sdcard = Environment.getExternalStorageDirectory();
	File children = new File(sdcard, EvpUtil.getDataPath(EvpUtil.PATH_DB));
	return children.getAbsolutePath();
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
	StringBuilder build = new StringBuilder();
	build.append("CREATE TABLE IF NOT EXISTS ").append(AccountBusiness.TABLE_NAME).append(" ");
	
	// _id is the table's own key; userid has no unique constraint, so one row per user relies on
	// the merge and sync methods updating before inserting.
	build.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
	build.append(AccountBusiness.COLUMN_USERID).append(" INTEGER, ");
	build.append(AccountBusiness.COLUMN_USERNAME).append(" TEXT, ");
	build.append(AccountBusiness.COLUMN_NICKNAME).append(" TEXT, ");
	build.append(AccountBusiness.COLUMN_PASSWORD).append(" TEXT, ");
	build.append(AccountBusiness.COLUMN_AVATAR).append(" TEXT, ");
	build.append(AccountBusiness.COLUMN_TIME).append(" TEXT)");
	
	String sql = build.toString();
	db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * @return may be null or account's List.
     */
    public List<AccountBean> queryAll() {
	List<AccountBean> list = null;
	
	// null when the database could not be opened, in which case queryAll returns null rather than
	// an empty list.
	final SQLiteDatabase database = getDb(false);
	if (database != null) {
	    // Builds SELECT * FROM account ORDER BY atime DESC LIMIT 5.
	    String sql = String.format("SELECT * FROM %s %s %s", AccountBusiness.TABLE_NAME, AccountBusiness.ORDER_BY, AccountBusiness.LIMIT);
	    Cursor cursor = database.rawQuery(sql, null);
	    if (cursor != null) {
		list = new ArrayList<AccountBean>(cursor.getCount());
		while (cursor.moveToNext()) {
		    // Rows without a positive user id or a user name are skipped, so the list can be
		    // shorter than the cursor's row count.
		    AccountBean account = cursor2Bean(cursor);
		    if (account != null) {
			list.add(account);
		    }
		}
		cursor.close();
	    }
	    database.close();
	}
	
	return list;
    }
    
    /**
     * update account's password.
     * @param password saved password.
     * @param user userName
     */
    public void updatePassword(String password, String user) {
	// An empty password writes nothing; a matching row also gets a fresh time, moving it to the
	// front of queryAll. No row is added if the user name is not stored.
	if (!TextUtils.isEmpty(password)) {
	    final SQLiteDatabase database = getDb(true);
	    if (database != null) {
		ContentValues values = new ContentValues();
		values.put(AccountBusiness.COLUMN_TIME, Long.toString(System.currentTimeMillis()));
		values.put(AccountBusiness.COLUMN_PASSWORD, password);
		
		String where = String.format("%s = ?", AccountBusiness.COLUMN_USERNAME);
		String[] params = new String[] {user};
		database.update(AccountBusiness.TABLE_NAME, values, where, params);
		database.close();
	    }
	}
    }
    
    /**
     * update account's avatar.
     * @param avatarPath saved avatar's path.
     * @param user userName
     */
    public void updateAvatar(String avatarPath, String user) {
	// As with updatePassword, only existing rows with a matching user name change, and their time
	// is refreshed.
	if (!TextUtils.isEmpty(avatarPath)) {
	    final SQLiteDatabase database = getDb(true);
	    if (database != null) {
		ContentValues values = new ContentValues();
		values.put(AccountBusiness.COLUMN_TIME, Long.toString(System.currentTimeMillis()));
		values.put(AccountBusiness.COLUMN_AVATAR, avatarPath);
		
		String where = String.format("%s = ?", AccountBusiness.COLUMN_USERNAME);
		String[] params = new String[] {user};
		database.update(AccountBusiness.TABLE_NAME, values, where, params);
		database.close();
	    }
	}
    }
    
    /**
     * insert or update account into database.
     * @param loginBean account's info
     * @param password saved account's password.
     */
    public void mergeAccount(AccountBean loginBean, String password) {
	if (loginBean != null && !TextUtils.isEmpty(password)) {
	    final SQLiteDatabase database = getDb(true);
	    if (database != null) {
		// Looks up the user id first to choose between update and insert.
		boolean exsit = false;
		String[] columns = new String[] {AccountBusiness.COLUMN_USERID};
		
		String where = String.format("%s = ?", AccountBusiness.COLUMN_USERID);
		String[] params = new String[] {Integer.toString(loginBean.getUserID())};
		Cursor cursor = database.query(AccountBusiness.TABLE_NAME, columns, where, params, null, null, null);
		if (cursor != null) {
		    exsit = cursor.getCount() > 0;
		    cursor.close();
		}
		
		// An existing row gets every field replaced, including the password, plus a new time.
		if (exsit) {
		    ContentValues values = new ContentValues();
		    values.put(AccountBusiness.COLUMN_USERNAME, loginBean.getUserName());
		    values.put(AccountBusiness.COLUMN_NICKNAME, loginBean.getNickName());
		    values.put(AccountBusiness.COLUMN_PASSWORD, password);
		    values.put(AccountBusiness.COLUMN_AVATAR, loginBean.getAvatar());
		    values.put(AccountBusiness.COLUMN_TIME, Long.toString(System.currentTimeMillis()));
		    
		    database.update(AccountBusiness.TABLE_NAME, values, where, params);
		} else {
		    // Adds a new row; the table can grow past five rows, and queryAll shows only the
		    // newest five.
		    ContentValues values = new ContentValues();
		    values.put(AccountBusiness.COLUMN_USERID, loginBean.getUserID());
		    values.put(AccountBusiness.COLUMN_USERNAME, loginBean.getUserName());
		    values.put(AccountBusiness.COLUMN_NICKNAME, loginBean.getNickName());
		    values.put(AccountBusiness.COLUMN_PASSWORD, password);
		    values.put(AccountBusiness.COLUMN_AVATAR, loginBean.getAvatar());
		    values.put(AccountBusiness.COLUMN_TIME, Long.toString(System.currentTimeMillis()));
		    
		    database.insert(AccountBusiness.TABLE_NAME, null, values);
		}
		
		database.close();
	    }
	}
    }
    
    /**
     * sync account list into sqlite.
     * @param allList account data need sync.
     */
    public void syncAccountList(List<AccountBean> allList) {
	if (allList != null && !allList.isEmpty()) {
	    // Opened directly, not through getDb, so an open failure propagates to the caller.
	    SQLiteDatabase database = getWritableDatabase();
	    if (database != null) {
		// One timestamp is shared by the whole batch, so synced accounts tie with each other in
		// queryAll's ordering.
		final String time = Long.toString(System.currentTimeMillis());
		for (AccountBean item : allList) {
		    ContentValues values = new ContentValues();
		    values.put(AccountBusiness.COLUMN_USERID, item.getUserID());
		    values.put(AccountBusiness.COLUMN_USERNAME, item.getUserName());
		    values.put(AccountBusiness.COLUMN_NICKNAME, item.getNickName());
		    values.put(AccountBusiness.COLUMN_AVATAR, item.getAvatar());
		    values.put(AccountBusiness.COLUMN_TIME, time);
		    
		    // an account already stored is updated in place, keeping its saved password.
		    String where = String.format("%s = ?", AccountBusiness.COLUMN_USERID);
		    String[] params = new String[] {Integer.toString(item.getUserID())};
		    // update returns the number of rows changed; zero means the user id is new, so a row
		    // is inserted without a password.
		    if (database.update(AccountBusiness.TABLE_NAME, values, where, params) == 0) {
			database.insert(AccountBusiness.TABLE_NAME, null, values);
		    }
		}
		database.close();
	    }
	}
    }
    
    /**
     * conversion cursor into AccountBean.
     * @param cursor queryAll return cursor.
     * @return may be null or account info.
     */
    private AccountBean cursor2Bean(Cursor cursor) {
	AccountBean bean = null;
	
	// Columns are found by name, so this works with the SELECT * in queryAll whatever the column
	// order.
	int index = cursor.getColumnIndex(AccountBusiness.COLUMN_USERID);
	int userID = cursor.getInt(index);
	
	index = cursor.getColumnIndex(AccountBusiness.COLUMN_USERNAME);
	String userName = cursor.getString(index);
	
	// Example: a row with userid 0 or a null name gives null, which queryAll drops.
	if (userID >= 1 && !TextUtils.isEmpty(userName)) {
	    index = cursor.getColumnIndex(AccountBusiness.COLUMN_NICKNAME);
	    String nickName = cursor.getString(index);
	    
	    index = cursor.getColumnIndex(AccountBusiness.COLUMN_PASSWORD);
	    String password = cursor.getString(index);
	    
	    index = cursor.getColumnIndex(AccountBusiness.COLUMN_AVATAR);
	    String avatar = cursor.getString(index);
	    
	    bean = new AccountBean(userID, userName, nickName, password, avatar);
	}
	
	return bean;
    }
    
    // always opens a writable database, whatever isWriteAble says
    private SQLiteDatabase getDb(boolean isWriteAble) {
	SQLiteDatabase database = null;
	
	try{
	    // Any open failure is swallowed and null is returned; callers then skip their work.
	    database = getWritableDatabase();
	}catch(Exception e){
	}
	
	return database;
    }
}
