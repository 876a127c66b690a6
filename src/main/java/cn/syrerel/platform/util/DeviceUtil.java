/*
 * Collects device facts for an Android app: OS name, a model-and-SDK string, the telephony device
 * id, ANDROID_ID, MAC and IPv4 address, and a persistent device identifier. getUUID keeps that
 * identifier as two copies of one file, one in app-private storage and one on mounted external
 * storage, and reconciles them; the external copy wins when both are valid. Each copy is written
 * through saveUUID2Stream and read back through getUUIDFromStream, which share one encrypted
 * format with a checksum. Most failures are logged and turned into a fallback value instead of
 * being thrown.
 */
package cn.syrerel.platform.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 获取设备信息
 *
 */
public class DeviceUtil {
	
	/**
	 * 设备文件名称
	 */
	private final static String DEVICE_FILE = "devicesData.data";
	
	/**
	 * 操作系统
	 */
	private final static String OS = "android";
	
	/**
	 * 获得操作系统类型
	 * @return
	 */
	public static String getOS() {
		return OS;
	}
	
	/**
	 * 获得设备类型
	 * @return
	 */
	public static String getDeviceType() {
		 // Example: MODEL "Pixel 5" on SDK 30 becomes "Pixel 5_30", and URL encoding turns the
		 // space into '+', giving "Pixel+5_30".
		 String deviceType = android.os.Build.MODEL;
		 int osVersion = android.os.Build.VERSION.SDK_INT;
		 
		 // A null model is replaced so the format below still gets a string.
		 deviceType = deviceType == null ? "unknowMobile" : deviceType;
		 deviceType = String.format("%s_%d", deviceType, osVersion);
		 try {
			 deviceType = URLEncoder.encode(deviceType, "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			 // If encoding fails, the unencoded model_sdk string is returned.
			 LogUtil.log(e);
		 }
		 
		 return deviceType;
	}
	
	/**
	 * 获得DeviceId
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    try {
	    	deviceId = tm.getDeviceId();
	    } catch (Exception e) {
	    	LogUtil.log(e);
	    }
	    
	    // The placeholder keeps getUUID from hashing null when the telephony lookup fails.
	    deviceId = deviceId == null ? "unknow-deviceId" : deviceId;
	    
	    return deviceId;
	}
	
	/**
	 * 获得AndroidId
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		String androidId = null;
		
		try {
			androidId = Settings.Secure.getString(
					context.getContentResolver(), 
					Settings.Secure.ANDROID_ID
			);
		} catch (Exception e) {
			LogUtil.log(e);
		}
		// The placeholder keeps getUUID from hashing null when the settings lookup fails.
		androidId = androidId == null ? "unknow-androidId" : androidId;
		
		return androidId;
	}
	
	/**
	 * 获得唯一UUID
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		// Both copies are read first; a copy counts only if it decrypts, splits into id and
		// checksum, passes the checksum and is 32 hex characters.
		String uuidContext = getUUIDFromContext(context);
		String uuidCard = getUUIDFromCard();

		String uuid = null;
		// The external storage copy wins; if the private copy is missing or differs, it is
		// overwritten with the card value.
		if(uuidCard != null) {
			uuid = uuidCard;
			if (!TextUtils.equals(uuidCard, uuidContext)) {
				saveUUID2Context(uuidCard, context);
			}
		} else if(uuidContext != null) {
			uuid = uuidContext;
			// uuidCard is null on this branch, so this comparison never matches and the private
			// value is always copied back to the card.
			if (!TextUtils.equals(uuidCard, uuidContext)) {
				saveUUID2Card(uuidContext);
			}
		} else {
			// Neither copy is usable, so a new id is derived; when the lookups fail these are the
			// placeholder strings, and the result then depends only on them.
			String deviceId = getDeviceId(context);
			String androidId = getAndroidId(context);
			// androidId.hashCode() becomes the high 64 bits (sign-extended int), and
			// deviceId.hashCode() is shifted into the upper half of the low 64 bits, so its lower
			// 32 bits are zero; e.g. a device-id hash of 1 gives low bits 0x0000000100000000.
			UUID deviceUUID = new UUID(androidId.hashCode(), ((long)deviceId.hashCode()) << 32);
			// getUUIDFromStream accepts only a 32-character hex id, so this hashed value must have
			// that form to be read back on later calls.
			uuid = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_MD5, deviceUUID.toString());
			
			// Both copies are written so that later calls find a stored id instead of deriving it
			// again.
			saveUUID2Context(uuid, context);
			saveUUID2Card(uuid);
			
			LogUtil.log("Log", "uuid=%s", uuid);
		}
		
		return uuid;
	}
	
	/**
	 * 从sd卡中获取UUID
	 * @return
	 */
	private static String getUUIDFromCard() {
		String uuid = null;
		// Without mounted external storage, or when the file is absent, null is returned and
		// getUUID falls back to the private copy.
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (isMounted) {
			File mnt = Environment.getExternalStorageDirectory();
			// The directory comes from the native EvpUtil.getDataPath and must match the one
			// saveUUID2Card writes to.
			File dir = new File(mnt, EvpUtil.getDataPath(EvpUtil.PATH_NATIVE));
			File file = new File(dir, DEVICE_FILE);
			
			if(file.exists()) {
				try {
					FileInputStream fileStream = new FileInputStream(file);
					// getUUIDFromStream closes the stream itself.
					uuid = getUUIDFromStream(fileStream);
				} catch (IOException e) {
					LogUtil.log(e);
				}
			}
		}
		
		return uuid;
	}
	
	/**
	 * 从程式context中获取UUID
	 * @return
	 */
	private static String getUUIDFromContext(Context context) {
		String uuid = null;
		try {
			// On first run the private file does not exist; openFileInput then throws, which is
			// logged and yields null.
			FileInputStream fileStream = context.openFileInput(DEVICE_FILE);
			uuid = getUUIDFromStream(fileStream);
		} catch (IOException e) {
			LogUtil.log(e);
		}

		return uuid;
	}
	
	/**
	 * 从输入流中获取UUID
	 * @param fileStream
	 * @return
	 */
	private static String getUUIDFromStream(FileInputStream fileStream) {
		byte[] data = null;
		try {
			// The buffer is sized from available() and filled by a single read, which is treated
			// as the whole file.
			data = new byte[fileStream.available()];
			fileStream.read(data);
			
		} catch (IOException e) {
			LogUtil.log(e);
		} finally {
			// This method owns the stream and closes it whatever happens in the read.
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					LogUtil.log(e);
				}
			}
		}
		
		String uuid = null;
		// Empty or unread data yields null, meaning no stored id.
		if (data != null && data.length != 0) {
			String fileData = new String(data);
			// Decrypted text must be the id, the literal separator ":@@@:", then an MD5 checksum
			// of the id with the suffix "98pk", matching what saveUUID2Stream writes.
			fileData = EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_ECB, fileData);
			String[] segment = fileData.split(":@@@:");
			
			// Exactly two parts are required; text without the separator or with extra separators
			// leaves uuid null.
			if (segment != null && segment.length == 2) {
				uuid = segment[0];
				String checksum = segment[1];
				
				// Only the first 32 characters of the checksum are compared, so anything after
				// them is ignored.
				if (checksum.length() > 32) {
					checksum = checksum.substring(0, 32);
				}
				
				String mask = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_MD5, String.format("%s98pk", uuid));
				// A wrong checksum, or an id that is not 32 hex characters, makes this copy count
				// as missing, which lets getUUID overwrite it.
				if (!TextUtils.equals(checksum, mask)) {
					uuid = null;
				} else if(uuid.length() != 32 || !StringUtil.isHex(uuid)) {
					uuid = null;
				}
			}
		}
		
		return uuid;
	}
	
	/**
	 * 将uuid存储到sd卡中
	 * @param uuid
	 */
	private static void saveUUID2Card(String uuid) {
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (isMounted) {
			File mnt = Environment.getExternalStorageDirectory();
			File dir = new File(mnt, EvpUtil.getDataPath(EvpUtil.PATH_NATIVE));
			File file = new File(dir, DEVICE_FILE);
			
			// The directory tree is created on first write; if creation fails, opening the file
			// below throws and the IOException is logged.
			if(!dir.exists()) {
				dir.mkdirs();
			}
			
			try {
				// Append is false, so each save replaces the whole file.
				FileOutputStream fileStream = new FileOutputStream(file, false);
				// saveUUID2Stream closes the stream.
				saveUUID2Stream(uuid, fileStream);
			} catch (IOException e) {
				LogUtil.log(e);
			}
		}
	}
	
	/**
	 * 将uuid存储到程式context中
	 * @param uuid
	 * @param context
	 */
	private static void saveUUID2Context(String uuid, Context context) {
		try {
			// MODE_PRIVATE replaces any existing private copy.
			FileOutputStream fileStream = context.openFileOutput(DEVICE_FILE, Context.MODE_PRIVATE);
			saveUUID2Stream(uuid, fileStream);
		} catch (IOException e) {
			LogUtil.log(e);
		}
	}
	
	/**
	 * 将uuid输出到输出流中
	 * @param uuid
	 * @param fileStream
	 */
	private static void saveUUID2Stream(String uuid, FileOutputStream fileStream)
	{
		// getUUIDFromStream recomputes this same MD5 of id plus "98pk" and rejects the file if it
		// differs.
		String mask = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_MD5, String.format("%s98pk", uuid));
		String fileData = String.format("%s%s%s", uuid, ":@@@:", mask);
		
		// The whole id, separator and checksum string is encrypted as one unit with DES ECB before
		// writing.
		fileData = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_DES_ECB, fileData);
		
		try {
			// Bytes use the platform default charset, as does new String(data) on the read side.
			fileStream.write(fileData.getBytes());
			fileStream.flush();
		} catch (IOException e) {
			LogUtil.log(e);
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					LogUtil.log(e);
				}
			}
		}
	}
	
	/**
	 * 从Wifi热点中获取mac地址
	 * @param context
	 * @return
	 */
	public static String getMacAddressFromWifi(Context context) {
		// Returns an empty string when any step throws.
		String macAddress = "";
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			LogUtil.log(e);
		}
		
		return macAddress;
	}

	/**
	 * 获取mac地址
	 * @return
	 */
	public static String getMacAddress() {
		String macAddress = "";

		try {
			// The MAC is found through the interface that owns the first non-loopback IPv4
			// address; no such address gives an empty result.
			String ip = getIpAddress();

			if (!TextUtils.isEmpty(ip)) {
				InetAddress inetAddress = InetAddress.getByName(ip);
				// If no interface owns the address, the null result throws on the next line and
				// the handler below returns "".
				NetworkInterface ne = NetworkInterface.getByInetAddress(inetAddress);
				byte[] macBytes = ne.getHardwareAddress();

				if (macBytes != null) {
					macAddress = byte2MacString(macBytes);
				}
			}
			
		} catch (Exception e) {
			LogUtil.log(e);
		}

		return macAddress;
	}

	/**
	 * 获取ip地址
	 *
	 * @return
	 */
	public static String getIpAddress() {
		try {
			Pattern ipPattern = Pattern.compile("((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}");

			// Interfaces and their addresses are scanned in enumeration order, and the first IPv4
			// match is returned.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						String inetAddressText = inetAddress.getHostAddress();

						if (!InetAddressUtils.isIPv6Address(inetAddressText)) {
							Matcher matcher = ipPattern.matcher(inetAddressText);

							if (!matcher.matches()) {
								continue;
							}

							return inetAddressText;
						}
					}
				}
			}

		} catch (Exception e) {
			LogUtil.log(e);
		}

		// No match or an exception gives "" rather than null, which getMacAddress tests with
		// isEmpty.
		return "";
	}

	/**
	 * 字节转换为MAC字符串形式
	 * @param b
	 * @return
	 */
	private static String byte2MacString(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length);

		for (int i = 0, len = b.length; i < len; i++) {
			// Masking with 0xff avoids sign extension: byte -1 becomes 255, giving "ff" rather
			// than "ffffffff".
			String hex = Integer.toHexString(b[i] & 0xff);

			// Single digits are zero-padded, so 0x0a gives "0a" and {0x00, 0x1a, 0xff} formats as
			// "00:1a:ff".
			if (hex.length() == 1) {
				sb.append('0').append(hex);
			} else {
				sb.append(hex);
			}

			// The colon goes between bytes only, never after the last one.
			if (i != len - 1) {
				sb.append(':');
			}
		}

		return sb.toString();
	}

}
