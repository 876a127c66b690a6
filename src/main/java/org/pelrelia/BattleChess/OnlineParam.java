/*
 * Parses a server string of the form version|force|url, with an optional fourth field, into an
 * OnlineParam. It returns null when the string is empty, has fewer than three fields or has a
 * non-numeric version. A force field of exactly "1" marks the update as mandatory.
 */
package org.pelrelia.BattleChess;

import android.text.TextUtils;

import cn.syrerel.platform.util.LogUtil;

public class OnlineParam
{
	/** 分隔符 */
	static final String SEPARATOR = "\\|";
	/** 强制更新的标志 */
	static final String FORCE_UPDATE = "1";

	public String other;
	int versionCode;
	String forceUpdate;
	String apkURL;

	boolean isForceUpdate()
	{
		return FORCE_UPDATE.equals(this.forceUpdate);
	}

	static OnlineParam parseFromData(String data)
	{
		OnlineParam param = null;
		if (!(TextUtils.isEmpty(data)))
		{
			try
			{
				// split takes a regex, which is why SEPARATOR escapes the pipe.
				String[] array = data.split(SEPARATOR);// version|force|url
				if (array != null && array.length >= 3)
				{
					int version = Integer.valueOf(array[0]);
					param = new OnlineParam();
					param.versionCode = version;
					param.forceUpdate = array[1];
					param.apkURL = array[2];
					if (array.length > 3)
						param.other = array[3];
				}
			}
			catch (Exception e)
			{
				LogUtil.log(e);
				param = null;
			}
		}
		return param;
	}
}
