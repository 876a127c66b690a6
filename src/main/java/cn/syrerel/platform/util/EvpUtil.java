package cn.syrerel.platform.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取各种jni数据
 */
public class EvpUtil {
	
	/**
	 * 数据路径
	 */
	public final static int PATH_DB = 1;
	
	/**
	 * 数据路径(头像数据)
	 */
	public final static int PATH_HEAD = 2;  
	
	/**
	 * 数据路径(原生程式数据)
	 */
	public final static int PATH_NATIVE = 3; 
	
	/**
	 * MD5算法
	 */
	public final static int CRYPT_TYPE_MD5 = 1;
	
	/**
	 * DES加密算法(CBC)
	 */
	public final static int CRYPT_TYPE_DES_CBC = 2;
	
	/**
	 * DES加密算法(ECB)
	 */
	public final static int CRYPT_TYPE_DES_ECB = 3;
	
	/**
	 * 获取http服务器的地址
	 * @param index
	 * @return
	 */
	public static native String getHttpUrl(int index);

	/**
	 * 获取数据路径
	 * @param index
	 * @return
	 */
	public static native String getDataPath(int index);
	
	/**
	 * 获取应用程式信息
	 * @param cmd
	 * @return
	 */
	public static native String getAppInfo(String cmd);
	
	/**
	 * 加密数据
	 * @param cryptType
	 * @param data
	 * @return
	 */
	public static native String encrypt(int cryptType, String data);
	
	/**
	 * 解密数据
	 * @param cryptType
	 * @param data
	 * @return
	 */
	public static native String decrypt(int cryptType, String data);
	
	/**
	 * 获取签名
	 * @param keys
	 * @param values
	 * @param signKey
	 * @return
	 */
	public static native String getSign(String[] keys, String[] values, String signKey);
	
	/**
	 * 获取带签名的http请求
	 * @param keys
	 * @param encodedValues
	 * @param sign
	 * @return
	 */
	public static native String httpSignedQuery(String[] keys, String[] encodedValues, String sign);
	
	/**
	 * 获取以"param=value&"格式的http请求参数, 并对参数值做urlencode处理
	 * @param hashMap
	 * @return
	 */
	public static String httpGetQuery(HashMap<String, String> hashMap) {
		// Entries with an empty name or value are skipped. Only values are URL-encoded; names are
		// appended as is. Order follows HashMap iteration, so it may vary. Example: {a="x y"}
		// gives "a=x+y".
		try {
			StringBuffer allSign = new StringBuffer();
			for(Map.Entry<String, String> param : hashMap.entrySet()) {
				String name = param.getKey();
				String value = param.getValue();
				
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
					value = URLEncoder.encode(value, "UTF-8");
					allSign.append(name).append('=').append(value).append('&');
				}
			}
			// Drops the final '&'; with no usable entries the result is "".
			if (allSign.length() > 0) {
				allSign.deleteCharAt(allSign.length() - 1);
			}
			return allSign.toString();
			
		} catch (UnsupportedEncodingException e) {
			LogUtil.log(e);
		}
		
		return "";
	}
}
