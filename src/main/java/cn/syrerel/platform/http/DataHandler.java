/*
 * Holds one HTTP request's parameters and, once the reply arrives, its parsed JSON result. Callers
 * fill parameters with setRequestParam. The transport reads getMethod and getPostParamType, then
 * takes either getQueryString, signed through EvpUtil when a signKey is set, or getQueryList as
 * the query or body. The raw reply bytes go to handlerMessage, which sets the fields the getters
 * read afterwards.
 */
package cn.syrerel.platform.http;

import android.text.TextUtils;

import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataHandler {
	private HashMap<String, String> paramMap;
	private int contextId;
	private String method;
	private int postParamType;
	private String signKey;
	private int requestType;
	private String responseString;
	private boolean success;
	private JSONObject dataObject;
	private JSONArray dataArray;
	private String errorSign;
	private String errorMsg;

	protected static final int POST_PARAM_STRING = 1;
	protected static final int POST_PARAM_LIST = 2;

	public DataHandler(int contextId) {
		this(contextId, "POST");
	}

	public DataHandler(int contextId, String method) {
		this(contextId, method, null);
	}

	/**
	 * Example: new DataHandler(id) is a POST with no key, so it uses POST_PARAM_LIST form pairs.
	 * new DataHandler(id, "POST", k) keeps POST_PARAM_STRING and posts the signed query string. A
	 * "GET" handler also keeps POST_PARAM_STRING.
	 */
	public DataHandler(int contextId, String method, String signKey) {
		this.contextId = contextId;
		this.signKey = signKey;
		this.method = method;

		postParamType = POST_PARAM_STRING;
		if (this.signKey == null && "POST".equals(method)) { // 不支持数据签名的post方法
			postParamType = POST_PARAM_LIST;
		}
	}

	public String getRequestParam(String key) {
		return paramMap != null && paramMap.containsKey(key) ? paramMap.get(key)
				: null;
	}

	/**
	 * The map is created on first use, so null and empty both mean no parameters. A repeated key
	 * replaces the earlier value.
	 */
	public void setRequestParam(String key, String value) {
		if (paramMap == null) {
			paramMap = new HashMap<String, String>();
		}

		paramMap.put(key, value);
	}

	public String getQueryString() {
		String query = "";
		if (paramMap == null || paramMap.isEmpty()) {
			return query;
		}

		if (signKey != null) { // 需要数据签名
			// Sorting fixes the parameter order regardless of HashMap iteration. value and
			// valueEncode stay index-aligned with key.
			String[] key = paramMap.keySet().toArray(new String[] { });
			Arrays.sort(key);

			String[] value = new String[key.length];
			String[] valueEncode = new String[key.length];
			for (int i = 0; i < key.length; i++) {
				// An empty key leaves both slots null instead of shrinking the arrays.
				if (TextUtils.isEmpty(key[i])) {
					continue;
				}

				value[i] = paramMap.get(key[i]);
				if (value[i] == null) {
					value[i] = valueEncode[i] = "";
					continue;
				}

				try {
					valueEncode[i] = URLEncoder.encode(value[i], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					LogUtil.log(e);
				}
			}

			/* 生成请求签名sign */
			String sign = EvpUtil.getSign(key, value, signKey);
			// The sign is computed over the raw values, while the query carries the URL-encoded
			// ones.
			query = EvpUtil.httpSignedQuery(key, valueEncode, sign);
		} else { // 不需要数据签名
			query = EvpUtil.httpGetQuery(paramMap);
		}

		return query;
	}

	/**
	 * Drops entries whose key or value is null or empty, and follows HashMap order. Returns null
	 * when no parameters were set, but an empty list when every entry is dropped.
	 */
	public List<NameValuePair> getQueryList() {
		if (paramMap != null && !paramMap.isEmpty()) {
			List<NameValuePair> queryList = new ArrayList<NameValuePair>();

			Set<Map.Entry<String, String>> sets = paramMap.entrySet();
			for (Map.Entry<String, String> entry : sets) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}

				// UrlEncodedFormEntity encodes the value, so it is added as it is.
				queryList.add(new BasicNameValuePair(key, value));
			}

			return queryList;
		}
		return null;
	}

	public int getContextId() {
		return contextId;
	}

	public String getMethod() {
		return method;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getPostParamType() {
		return postParamType;
	}

	public String getResponseString() {
		return responseString;
	}

	/**
	 * Reparses responseString into a new object on every call. Returns null when there is no reply
	 * or it is not a JSON object.
	 */
	public JSONObject getResponseData() {
		JSONObject object = null;

		if (!TextUtils.isEmpty(responseString)) {
			try {
				object = new JSONObject(responseString);
			} catch (Exception e) {
				LogUtil.log(e);
			}
		}

		return object;
	}

	public JSONObject getDataObject() {
		return dataObject;
	}

	public int getDataLength() {
		return dataObject != null ? dataObject.length() : (dataArray != null ? dataArray.length() : 0);
	}

	public JSONArray getDataArray() {
		return dataArray;
	}

	public String getDataString() {
		return dataObject != null ? dataObject.toString() : (dataArray != null ? dataArray.toString() : null);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMsg(String defaultMsg) {
		String errorMsg = this.errorMsg;

		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = defaultMsg;
		}

		return errorMsg;
	}

	public String getErrorSign() {
		return errorSign;
	}

	public String getString(String key) {
		return dataObject == null ? null : dataObject.optString(key);
	}

	public boolean getBoolean(String key) {
		return dataObject == null ? false : dataObject.optBoolean(key);
	}

	/**
	 * -1 means no data object was received. A missing key inside an existing object yields
	 * optInt's 0 instead. getLong follows the same rule.
	 */
	public int getInt(String key) {
		return dataObject == null ? -1 : dataObject.optInt(key);
	}
	
	public long getLong(String key) {
		return dataObject == null ? -1 : dataObject.optLong(key);
	}

	public JSONObject getObject(String key) {
		return dataObject == null ? null : dataObject.optJSONObject(key);
	}

	public JSONArray getArray(String key) {
		return dataObject == null ? null : dataObject.optJSONArray(key);
	}

	/**
	 * Expects {isSuccess, data} or {isSuccess, error:{sign, message}}, and a missing isSuccess
	 * counts as false. Fields are only ever assigned here. So a parse failure is logged and keeps
	 * whatever was already set, including responseString.
	 */
	public void handlerMessage(byte[] data, int offset, int length) {
		if (data == null) {
			return;
		}

		try {
			responseString = new String(data, offset, length, "UTF-8");
			LogUtil.log(responseString);

			JSONObject json = new JSONObject(responseString);
			// Returns before success is read, so it keeps its previous value, which is false on a
			// new instance.
			if (json.length() == 0) {
				return;
			}

			success = json.optBoolean("isSuccess", false);
			if (success) {
				// A data value that is neither object nor array, such as a number, leaves both
				// dataObject and dataArray null.
				Object object = json.opt("data");
				if (object instanceof JSONObject) {
					dataObject = (JSONObject) object;
				} else if (object instanceof JSONArray) {
					dataArray = (JSONArray) object;
				}
			} else {
				JSONObject error = json.optJSONObject("error");
				if (error != null && error.length() > 0) {
					errorSign = error.optString("sign");
					errorMsg = error.optString("message");
				}
			}
		} catch (Exception e) {
			LogUtil.log(e);
		}
	}
}
