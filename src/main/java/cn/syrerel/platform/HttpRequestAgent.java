/*
 * Builds and dispatches HTTP requests to the backend endpoints listed in HttpDefine. Each static
 * method resolves its URL through getRequestUrl, fills a new DataHandler with the request id,
 * usually "POST", a request type constant and form fields, then passes the handler and the
 * caller's DataListener to the WebInterface singleton. Shared client identity fields come from the
 * RuntimeData singleton through appendClientParam, so they carry whatever RuntimeData holds at
 * call time. Most calls take one of three forms: configuration syncs that add client fields
 * without a timestamp, login and account calls that also pass the app key and a "ts" field, and
 * order or notify calls that send only session and order fields. No method returns a value, and no
 * state is kept between calls.
 */
package cn.syrerel.platform;

import android.text.TextUtils;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.http.DataListener;
import cn.syrerel.platform.http.WebInterface;
import cn.syrerel.platform.util.DeviceUtil;
import cn.syrerel.platform.util.EvpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no fields, so concurrent calls share only the RuntimeData and WebInterface singletons and
 * never a DataHandler. Every request method is package-private.
 */
public final class HttpRequestAgent
{
	/**
	 * The private constructor stops instantiation; all access goes through the static methods.
	 */
	private HttpRequestAgent(){}
	
	/**
	 * Adds the nine client fields appid, serverid, uuid, ver, source, os, model, mac and imei,
	 * plus "ts" when needRequestTime is true. The configuration syncs pass false. The login calls,
	 * the account list, phone registration SMS and activation-code submission pass true. Values
	 * are read from RuntimeData when the method runs, so a later change to RuntimeData does not
	 * affect a handler that is already filled.
	 */
	private static void appendClientParam(DataHandler handler, boolean needRequestTime){
		RuntimeData runtime = RuntimeData.getInstance();
		handler.setRequestParam("appid", runtime.appId);
		handler.setRequestParam("serverid", runtime.serverId);
		handler.setRequestParam("uuid", runtime.uuid);
		handler.setRequestParam("ver", runtime.version);
		handler.setRequestParam("source", runtime.source);
		// The OS value comes from DeviceUtil on each call rather than from RuntimeData, unlike the
		// other client fields.
		handler.setRequestParam("os", DeviceUtil.getOS());
		handler.setRequestParam("model", runtime.model);
		// The MAC address is read through a getter, while the neighbouring fields are read
		// straight from public fields.
		handler.setRequestParam("mac", runtime.getMacAddress());
		handler.setRequestParam("imei", runtime.imei);
		// For example, a login call passes true, so the body gains "ts" with the decimal string of
		// getRequestTime(). A server-list sync passes false, and its body has no "ts" key at all.
		if(needRequestTime)
			handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
	}
	
	/**
	 * Every request method resolves its endpoint through here, so all URL lookup goes through
	 * EvpUtil.getHttpUrl with one of the HttpDefine type codes.
	 */
	static String getRequestUrl(int type){
		return EvpUtil.getHttpUrl(type);
	}
	
	/**
	 * Uses the one-argument DataHandler constructor. The HTTP method and request type are
	 * therefore whatever DataHandler defaults to, and no form field, client field or timestamp is
	 * added.
	 */
	static void syncServerTime(int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_TIME);
		DataHandler handler = new DataHandler(id);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Requests the server list with the sandbox flag and the client fields, without "ts" and
	 * without the app key.
	 */
	static void syncServerList(boolean isSandbox, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_SERVERLIST);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		// The boolean is sent as a string: true becomes "1" and false becomes "0".
		handler.setRequestParam("sandbox", isSandbox?"1":"0");
		appendClientParam(handler, false);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The clientId argument is sent under the key "msgtype", not under a client-id key. Client
	 * fields follow without "ts".
	 */
	static void syncMessage(String clientId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_MESSAGE);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("msgtype", clientId);
		appendClientParam(handler, false);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends only the client fields without "ts". The request differs from syncAppRecommend and
	 * syncAppVersion only in the endpoint type code.
	 */
	static void syncOnlineConfig(int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_ONLINECONFIG);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		appendClientParam(handler, false);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	
	/**
	 * Same request form as syncOnlineConfig; only the endpoint type code differs.
	 */
	static void syncAppRecommend(int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_APPRECOMMEND);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		appendClientParam(handler, false);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same request form as syncOnlineConfig; only the endpoint type code differs.
	 */
	static void syncAppVersion(int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_APPVERSION);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		appendClientParam(handler, false);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the caller's map as one JSON string in the "data" field, together with the client
	 * fields and no "ts".
	 */
	static void syncAppResVersion(HashMap<String, String> map, int id, DataListener listener){
		// For example, a map holding key "res" with value "3" becomes the string {"res":"3"}. Map
		// keys and values are kept as strings.
		JSONObject jsonObj = new JSONObject(map);
		String assetVersion = jsonObj.toString();
		// If the JSON text comes back null, no handler is created, nothing is sent and the
		// listener is never passed on. The caller then gets no callback for this id.
		if(assetVersion != null){
			String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_SYNC_APPRESVERSION);
			DataHandler handler = new DataHandler(id, "POST");
			handler.setRequestType(Constants.REQUEST_DATA);
			handler.setRequestParam("data", assetVersion);
			appendClientParam(handler, false);
			WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
		}
	}
	
	/**
	 * Carries no arguments beyond id and listener; the server receives only the app key, the
	 * client fields and "ts".
	 */
	static void requestAccountList(int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_LIST); 
		// The three-argument constructor adds runtime.appKey. Account, login and activation calls
		// use it; the syncs and the order and notify calls use the two-argument form without it.
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_DATA);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the account as "username" and the password as given, with request type REQUEST_LOGIN,
	 * the app key, client fields and "ts".
	 */
	static void requestLogin(String account, String password, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_LOGIN); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("username", account);
		handler.setRequestParam("password", password);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Shares REQUEST_LOGIN and the app key with requestLogin but sends no "username".
	 */
	static void requestGuestLogin(String uuid, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_GUESTLOGIN); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		// An empty or null uuid leaves out "password" entirely instead of sending an empty value.
		// The body then holds only the client fields and "ts".
		if(!TextUtils.isEmpty(uuid))
			handler.setRequestParam("password", uuid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the same fields as requestLogin, with the same request type. Only the endpoint type
	 * code differs.
	 */
	static void requestLoginMerge(String account, String password, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_LOGINMERGE); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("username", account);
		handler.setRequestParam("password", password);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Uses REQUEST_CMD like the recovery and binding calls, but unlike them it still sends the
	 * full client field set.
	 */
	static void requestPhoneRegSms(String phone, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_PHONEREGSMS); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("phone", phone);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The phone number goes under "username" and the SMS code under "code". The request type is
	 * REQUEST_LOGIN, while the SMS step before it uses REQUEST_CMD.
	 */
	static void requestPhoneReg(String phone, String code, String password, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_PHONEREG); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("code", code);
		handler.setRequestParam("username", phone);
		handler.setRequestParam("password", password);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Does not call appendClientParam. Of the client fields it sets only "appid" and "ts" by hand,
	 * so uuid, mac, imei and the rest are absent. The recovery, binding and change-password calls
	 * below follow the same form.
	 */
	static void requestFindpwdSms(String phone, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_FINDPWDSMS); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("phone", phone);
		handler.setRequestParam("appid", runtime.appId);
		// The timestamp is taken from runtime.getRequestTime() at this point, the same source
		// appendClientParam uses.
		handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the phone, the SMS code and the new password, the last under the key "password", plus
	 * appid and "ts".
	 */
	static void requestFindpwd(String phone, String code, String newpwd, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_FINDPWD); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("phone", phone);
		handler.setRequestParam("code", code);
		handler.setRequestParam("password", newpwd);
		handler.setRequestParam("appid", runtime.appId);
		handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the email address in place of a phone number; the rest of the fields match
	 * requestFindpwdSms.
	 */
	static void requestFindpwdEmail(String email, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_FINDPWDEMAIL); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("email", email);
		handler.setRequestParam("appid", runtime.appId);
		handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Adds the caller's session token as "sessionid" next to the phone number, then only appid and
	 * "ts" from the client set.
	 */
	static void requestBindphoneSms(String phone, String sessionToken, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_BINDPHONESMS); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("phone", phone);
		handler.setRequestParam("sessionid", sessionToken);
		handler.setRequestParam("appid", runtime.appId);
		handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the SMS code and session token but no phone number; only the code links this call to
	 * the earlier SMS request.
	 */
	static void requestBindPhone(String code, String password, String sessionToken, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_BINDPHONE); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("code", code);
		handler.setRequestParam("sessionid", sessionToken);
		handler.setRequestParam("appid", runtime.appId);
		handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
		// A null or empty password is left out rather than sent blank, so the request can bind
		// without setting a password.
		if(!TextUtils.isEmpty(password))
			handler.setRequestParam("password", password);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends old and new passwords as "oldpwd" and "newpwd" with the session token, plus appid and
	 * "ts" only.
	 */
	static void requestChangepwd(String oldpwd, String newpwd, String sessionToken, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACCOUNT_CHANGEPWDE); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("oldpwd", oldpwd);
		handler.setRequestParam("newpwd", newpwd);
		handler.setRequestParam("sessionid", sessionToken);
		handler.setRequestParam("appid", runtime.appId);
		handler.setRequestParam("ts", Long.toString(runtime.getRequestTime()));
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Unlike the other REQUEST_CMD calls with a session, this one does add the full client field set
	 * with "ts".
	 */
	static void requestSubmitActivationCode(String code, String sessionToken, int id, DataListener listener) {
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ACTIVATIONCODE_SUBMIT); 
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_CMD);
		handler.setRequestParam("code", code);
		handler.setRequestParam("sessionid", sessionToken);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Order-id requests use the two-argument DataHandler with REQUEST_DATA. They add no app key
	 * and no client fields, only the session id and order fields.
	 */
	static void requestMobileMMPayOrderId(String productId, String orderCount, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_MOBILE_MM_SUBMIT); 
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("productid", productId);
		// "ordercount" is sent only for a non-empty, all-digit string. For example, "3" is sent,
		// while "", "-1", "2.5" and null are dropped, and the server gets no "ordercount" key.
		if(orderCount!=null && !TextUtils.isEmpty(orderCount) && TextUtils.isDigitsOnly(orderCount))
			handler.setRequestParam("ordercount", orderCount);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the caller's consume code and session id only, with no fee or package field.
	 */
	static void requestMobileGamePayOrderId(String consumecode, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_MOBILE_GAME_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("consumecode", consumecode);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Login calls follow one form: REQUEST_LOGIN, the app key, channel credentials under fixed
	 * keys, then the client fields with "ts". Here desKey is sent under "key".
	 */
	static void requestMobileGameLogin(String uid, String desKey, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_MOBILE_GAME_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("uid", uid);
		handler.setRequestParam("key", desKey);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	
	/**
	 * The device IP and MAC come from the caller, not from RuntimeData, and are sent as "deviceip"
	 * and "devicemac" without any check.
	 */
	static void requestUnicomwoPayOrderId(String deviceIP, String deviceMac, String consumeCode, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_UNICOM_WO_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("deviceip", deviceIP);
		handler.setRequestParam("devicemac", deviceMac);
		handler.setRequestParam("consumecode", consumeCode);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * "fee" is always set as given, while the two optional fields pass a digit check.
	 */
	static void requestTelecomEgamePayOrderId(String fee, String packageID, String sessionId, String isChild, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_TELECOM_EGAME_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		// "packageid" is added only when it is non-empty and all digits; for example, "12" is sent
		// and "A12" is dropped.
		if(packageID!=null && !TextUtils.isEmpty(packageID) && TextUtils.isDigitsOnly(packageID))
			handler.setRequestParam("packageid", packageID);
		// "ischild" follows the same digit-only rule. A value such as "1" is sent; a value such as
		// "true" is dropped.
		if(isChild!=null && !TextUtils.isEmpty(isChild) && TextUtils.isDigitsOnly(isChild))
			handler.setRequestParam("ischild", isChild);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The sid from the channel goes under "sid", followed by the app key, the client fields and
	 * "ts".
	 */
	static void requestAnzhiLogin(String sid, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_ANZHI_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("sid", sid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Channel order requests share this form: session id, fee, and an optional package id.
	 */
	static void requestAnzhiPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_ANZHI_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		// Unlike the telecom order call, "packageid" here needs only to be non-empty, so "A12" is
		// sent as is.
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same form as requestAnzhiLogin, also sending the channel sid under "sid"; only the endpoint
	 * differs.
	 */
	static void requestUCLogin(String sid, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_UC_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("sid", sid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same form as requestAnzhiPayOrderId; only the endpoint type code differs.
	 */
	static void requestUCPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_UCPAY_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the caller's uid as "uid" and the session as "session".
	 */
	static void requestXiaoMiLogin(String uid, String session, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_XIAOMI_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("uid", uid);
		handler.setRequestParam("session", session);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form: session id, fee, and "packageid" when non-empty.
	 */
	static void requestXiaoMiPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_XIAOMIPAY_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The argument names do not match the keys: ssoid is sent as "token" and sessionId as
	 * "token_secret".
	 */
	static void requestOppoLogin(String ssoid, String sessionId, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_OPPO_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", ssoid);
		handler.setRequestParam("token_secret", sessionId);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestOppoPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_OPPO_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * sessionId is sent as "token" and uid as "uid".
	 */
	static void requestKKLogin(String uid, String sessionId, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_KK_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", sessionId);
		handler.setRequestParam("uid", uid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestKKPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_KK_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * mid is sent under "uid" and sessionId under "session".
	 */
	static void requestDuokuLogin(String mid, String sessionId, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_DUOKU_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("session", sessionId);
		handler.setRequestParam("uid", mid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestDuokuPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_DUOKU_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The access token is sent as "token"; no uid is sent.
	 */
	static void request360Login(String access_token, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_360_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", access_token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void request360PayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_360PAY_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the single token under "token".
	 */
	static void requestLenovoLogin(String token, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_LENOVO_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestLenovoPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_LENOVO_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The playerId argument is sent under "token", not under a player or uid key.
	 */
	static void requestHuaweiLogin(String playerId, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_HUAWEI_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", playerId);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestHuaweiPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_HUAWEI_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the single token under "token".
	 */
	static void requestGioneeLogin(String token, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_GIONEE_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Unlike the other channel order calls, it also sends the caller's cp_uid under "uid".
	 */
	static void requestGioneePayOrderId(String cp_uid, String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_GIONEE_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("uid", cp_uid);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the access token as "token" and the uid as "uid".
	 */
	static void requestBaiduLogin(String accessToken, String uid, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_BAIDU_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", accessToken);
		handler.setRequestParam("uid", uid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestBaiduPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_BAIDU_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The token argument is sent under "code", not "token".
	 */
	static void requestCoolpadLogin(String token, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_COOLPAD_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("code", token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestCoolpadPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_COOLPAD_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	
	/**
	 * Sends the single token under "token".
	 */
	static void requestGfanLogin(String token, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_GFAN_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestGfanPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_GFAN_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Sends the token as "token" and the uid as "uid".
	 */
	static void requestWandoujiaLogin(String token, String uid, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_WANDOUJIA_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("token", token);
		handler.setRequestParam("uid", uid);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestWandoujiaPayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_WANDOUJIA_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	
	/**
	 * Sends the openid and token under their own names; there is no matching order method here.
	 */
	static void requestQQLogin(String token, String openid, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_QQ_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("openid", openid);
		handler.setRequestParam("token", token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * The four credentials use "SDK1_" keys. The caller's appid goes to "SDK1_appId", so it does
	 * not replace the "appid" that appendClientParam adds from RuntimeData.
	 */
	static void request1SDKLogin(String appid, String channelId, String token, String userId, int id, DataListener listener){
		RuntimeData runtime = RuntimeData.getInstance();
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_SERVICE_1SDK_LOGIN);
		DataHandler handler = new DataHandler(id, "POST", runtime.appKey);
		handler.setRequestType(Constants.REQUEST_LOGIN);
		handler.setRequestParam("SDK1_appId", appid);
		handler.setRequestParam("SDK1_channelId", channelId);
		handler.setRequestParam("SDK1_userId", userId);
		handler.setRequestParam("SDK1_token", token);
		appendClientParam(handler, true);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Extends the channel order form with an optional channel id.
	 */
	static void request1SDKPayOrderId(String fee, String packageID, String channelId, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_1SDK_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		// A null or empty channel id is left out, so the body then matches the plain channel order
		// form.
		if(channelId!=null && !TextUtils.isEmpty(channelId))
			handler.setRequestParam("SDK1_channelId", channelId);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	
	/**
	 * Same channel order form; only the endpoint type code differs.
	 */
	static void requestGooglePayOrderId(String fee, String packageID, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_GOOGLE_SUBMIT);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("fee", fee);
		if(packageID!=null && !TextUtils.isEmpty(packageID))
			handler.setRequestParam("packageid", packageID);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
	
	/**
	 * Reports a completed purchase rather than requesting an order. The purchase data and
	 * signature are sent as "purchasedata" and "signaturedata" with the session id. Like the order
	 * calls, it adds no app key, client fields or "ts".
	 */
	static void requestGooglePayNotify(String purchaseData, String signature, String sessionId, int id, DataListener listener){
		String url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_GOOGLE_NOTIFY);
		DataHandler handler = new DataHandler(id, "POST");
		handler.setRequestType(Constants.REQUEST_DATA);
		handler.setRequestParam("sessionid", sessionId);
		handler.setRequestParam("purchasedata", purchaseData);
		handler.setRequestParam("signaturedata", signature);
		WebInterface.getInstance().excuteHttpRequest(url, handler, listener);
	}
}
