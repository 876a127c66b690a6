/*
 * Gathers the constants shared by the platform package: web query results, request kinds, result
 * codes, HTTP POST parameter names, login types, third-party SDK identifiers, data-sync ids,
 * command ids and a guest data file name. Every field is static final and set from a literal, so
 * Java copies each value into the classes that use it at compile time; changing one means
 * recompiling those classes too.
 */
package cn.syrerel.platform;

public final class Constants {
	/**
	 * Private, and the class is final, so it can never be instantiated or subclassed; it only
	 * holds static values.
	 */
	private Constants() {
	}

	/*
	 * query web, query web result
	 */
	static final String WEB_SUCCESS = "success";
	/**
	 * The WEB_ and REQUEST_ fields and GUEST_DATA_FILE have no access modifier, so only classes in
	 * cn.syrerel.platform can read them, while the rest are public.
	 */
	static final String WEB_FAILURE = "failure";

	/*
	 * Request kinds.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_DATA = 2;
	static final int REQUEST_CMD = 3;

	/*
	 * result codes
	 */
	public static final int SUCCESS = 1;
	/**
	 * Result codes start at 1, so no result constant maps to 0.
	 */
	public static final int FAILURE = 2;
	public static final int TIMEOUT = 3;
	public static final int ERROR = 4;
	
	/*
	 * http-post parameter
	 */
	public static final String PARAM_SESSION = "session";
	/**
	 * These strings are literal parameter keys, so spelling and case must stay exact;
	 * PARAM_TOKEN_SECRET is the only camel-case one.
	 */
	public static final String PARAM_UID = "uid";
	public static final String PARAM_CHANNELID = "channelid";
	public static final String PARAM_SID = "sid";
	public static final String PARAM_PHONE = "phone";
	public static final String PARAM_CODE = "code";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_PRODUCTID = "productid";
	public static final String PARAM_OPENID = "openid";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_TOKEN_SECRET = "tokenSecret";
	public static final String PARAM_CONSUMECODE = "consumecode";
	public static final String PARAM_FEE = "fee";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_ORDERCOUNT = "ordercount";
	public static final String PARAM_ISCHILD = "ischild";
	public static final String PARAM_PACKAGEID = "packageid";

	/*
	 * login type: platform account or third sdk
	 */
	public static final int LOGIN_PLATFORM = 1;
	public static final int LOGIN_THIRD = 2;

	/*
	 * Third sdk identity
	 */
	public static final int SDK_NULL = 0;
	/**
	 * SDK_NULL at 0 marks no third-party SDK; the identifiers run 1 to 21, then jump to 100 for
	 * the last three.
	 */
	public static final int SDK_MOBILE_MM = 1;
	public static final int SDK_MOBILE_GAME = 2;
	public static final int SDK_UNICOM_WO = 3;
	public static final int SDK_TELECOM_EGAME = 4;
	public static final int SDK_XIAOMI = 5;
	public static final int SDK_UC = 6;
	public static final int SDK_HUAWEI = 7;
	public static final int SDK_OPPO = 8;
	public static final int SDK_360 = 9;
	public static final int SDK_DUOKU = 10;
	public static final int SDK_91 = 11;
	public static final int SDK_ANZHI = 12;
	public static final int SDK_KY = 13;
	public static final int SDK_KK = 14;
	public static final int SDK_LENOVO = 15;
	public static final int SDK_GIONEE = 16;
	public static final int SDK_BAIDU = 17;
	public static final int SDK_COOLPAD = 18;
	public static final int SDK_GFAN = 19;
	public static final int SDK_WANDOUJIA = 20;
	public static final int SDK_APPCHINA = 21;

	public static final int SDK_QQ = 100;
	public static final int SDK_1SDK = 101;
	public static final int SDK_GOOGLE = 102;

	/*
	 * synchronize data cmd id 1. AccountList update. 2. version update. 3. server list update.
	 * 4. OnlineConfig update. 5. Application recommend list update. 6. Message update.
	 */
	public static final int DATA_ACCOUNT_LIST = 1;
	/**
	 * The same small integers recur across the result, login, SDK, DATA_ and CMD_ groups, so a
	 * value alone does not tell which group it belongs to.
	 */
	public static final int DATA_VERSION_UPDATE = 2;
	public static final int DATA_SERVERLIST = 3;
	public static final int DATA_ONLINE_CONFIG = 4;
	public static final int DATA_APP_LIST = 5;
	public static final int DATA_MESSAGE = 6;
	public static final int DATA_PAY_ORDERID = 7;
	public static final int DATA_RES_VERSION = 8;
	public static final int DATA_GOOGLEPAY_NOTIFY = 9;

	/*
	 * call cmd id 1. binding mobile via sms. 2. binding mobile. 3. find password via sms. 4.
	 * find password. 5. find password via mail. 6. register mobile via sms. 7. change password.
	 * 8. activation code.
	 */
	public static final int CMD_BIND_PHONE_SMS = 1;
	public static final int CMD_BIND_PHONE = 2;
	public static final int CMD_FIND_PWD_SMS = 3;
	public static final int CMD_FIND_PWD = 4;
	public static final int CMD_FIND_PWD_EMAIL = 5;
	public static final int CMD_PHONE_REG_SMS = 6;
	public static final int CMD_CHANGE_PWD = 7;
	public static final int CMD_ACTIVATION_CODE = 8;

	static final String GUEST_DATA_FILE = "gdf.dt";

}
