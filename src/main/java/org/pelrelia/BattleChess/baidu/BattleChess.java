/*
 * Serves as the main game activity on top of Cocos2dxActivity. It loads the native "game" library,
 * keeps the screen on and wires the platform helper to the SDK agent. It also forwards lifecycle
 * events to analytics and to the agent. The static con lets static callers such as restartapp
 * reach the running instance.
 */
package org.pelrelia.BattleChess.baidu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import org.pelrelia.BattleChess.BaiduAgent;
import org.pelrelia.BattleChess.UnitedPlatFormHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class BattleChess extends Cocos2dxActivity
{
	static
	{
		// The library loads when the class loads, so native methods exist before any instance
		// does.
		System.loadLibrary("game");
	}
	private Handler handler = new Handler();
	
	public static BattleChess con;
	private BaiduAgent thirdPartSDKAgent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		con = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		UnitedPlatFormHelper.getInstance().initContext(this);
		
		thirdPartSDKAgent = BaiduAgent.getInstance(this, handler);
		// The one agent serves as both the JNI-call listener and the payment-data listener.
		UnitedPlatFormHelper.getInstance().setJniCallListener(thirdPartSDKAgent);
		UnitedPlatFormHelper.getInstance().setPayDataListener(thirdPartSDKAgent);

		thirdPartSDKAgent.getAnnouncementInfo(this);
	}
	
	public static BattleChess getinstance()
	{
		return con;
	}

	public static void restartapp()
	{
		// Throws NullPointerException if no onCreate has set con yet.
		getinstance().restartApplication();
	}

	public void restartApplication()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				// Relaunches through the launch intent; CLEAR_TOP removes activities above an
				// existing instance of the target.
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		MobclickAgent.onKillProcess(this);

		if (thirdPartSDKAgent != null)
			thirdPartSDKAgent.onDestroy();
		
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		MobclickAgent.onResume(this);

		if (thirdPartSDKAgent != null)
			thirdPartSDKAgent.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		MobclickAgent.onPause(this);

		if (thirdPartSDKAgent != null)
			thirdPartSDKAgent.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (thirdPartSDKAgent != null)
			thirdPartSDKAgent.onStop();
	}
}
