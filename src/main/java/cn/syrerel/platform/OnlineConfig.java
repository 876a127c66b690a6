/*
 * Holds a JSON object's non-empty string entries, built only through decode, and answers key
 * lookups and case-insensitive on/off checks on them.
 */
package cn.syrerel.platform;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class OnlineConfig {

	static final String FILE = "onlineconfig.dt";
	private static final String OFF = "off";
	private static final String ON = "on";

	private Map<String, String> map;

	private OnlineConfig() {
	}

	/**
	 * Returns null, not an empty config, when obj is null, empty or has no non-empty pairs;
	 * optString renders non-string values as text, so true becomes "true".
	 */
	static OnlineConfig decode(JSONObject obj) {
		OnlineConfig config = null;
		if (null != obj && obj.length() != 0) {
			Map<String, String> map = new HashMap<String, String>(obj.length());
			@SuppressWarnings("unchecked")
			Iterator<String> it = obj.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = obj.optString(key);
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					map.put(key, value);
				}
			}
			if (!map.isEmpty()) {
				config = new OnlineConfig();
				config.map = map;
			}
		}
		return config;
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	/**
	 * A missing key yields null, which equalsIgnoreCase never matches, so that key is neither ON
	 * nor OFF.
	 */
	public boolean isON(String key) {
		String value = map.get(key);
		return ON.equalsIgnoreCase(value);
	}

	public boolean isOFF(String key) {
		String value = map.get(key);
		return OFF.equalsIgnoreCase(value);
	}

	public String get(String key) {
		return map.get(key);
	}
}
