/*
 * Offers an update when the online version is newer, then downloads the APK on a background thread
 * into the public Downloads directory while a dialog shows progress. Control runs from check, to
 * alertUpdateDialog on the UI thread, to onUpdateAccept or onUpdateCancel, then to
 * alertDownloadDialog plus run on a new thread, and finally through isSignedAsInstalled to
 * downloadFinish, which opens the installer. The download thread reaches the UI only through
 * handler, which the constructor creates on the UI thread. A forced update leaves the user only
 * the choice to update or to quit the process. onDestroy drops the activity and view references
 * once the helper is done.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.syrerel.platform.util.LogUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.pelrelia.BattleChess.baidu.R;

/** 版本升级提示框 */
public final class VersionUpgradeHelper implements Runnable
{
	private Activity activity;
	private Handler handler;
	private String downloadUrl;
	private ProgressBar progressBar;
	private TextView progressText;
	private boolean forceUpdate;
	/**
	 * The cancel button sets this on the UI thread and the download loop reads it on its own
	 * thread; volatile makes that write visible to the loop.
	 */
	private volatile boolean interceptDownload;

	/**
	 * context must be an Activity, or the cast throws.
	 */
	private VersionUpgradeHelper(Context context, boolean force, String url)
	{
		this.activity = (Activity) context;
		this.handler = new Handler();
		this.downloadUrl = url;
		this.forceUpdate = force;
	}
	
	/**
	 * After this, updateDownloadProgress finds null views and does nothing, and
	 * isSignedAsInstalled returns false.
	 */
	private void onDestroy()
	{
		this.activity = null;
		this.progressBar = null;
		this.progressText = null;
	}
	
	/**
	 * Reports the process kill to analytics and finishes the activity, then System.exit(0) ends
	 * the process even when activity is already null.
	 */
	private void exit()
	{
		if (activity != null)
		{
			MobclickAgent.onKillProcess(activity);
			activity.finish();
			onDestroy();
		}
		System.exit(0);
	}

	/**
	 * @param version
	 *            : 当前版本
	 */
	public static void check(final Context context, final OnlineParam param, final int version)
	{
		// Only a strictly newer versionCode triggers the prompt, so server 12 against installed 11
		// shows it, while an equal version or a null param (failed parse) does nothing.
		if (param != null && param.versionCode > version)
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				public void run()
				{
					VersionUpgradeHelper helper = new VersionUpgradeHelper(context,
							param.isForceUpdate(), param.apkURL);
					helper.alertUpdateDialog();
				}
			});
		}
	}

	private void alertUpdateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage("当前有版本更新，是否需要更新？");

		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				onUpdateAccept();
			}
		});

		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				onUpdateCancel();
			}
		});

		// Back and outside touches are disabled, so one of the two buttons must be chosen.
		builder.setCancelable(false);

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	private void onUpdateAccept()
	{
		// The APK is written to the public Downloads directory on external storage.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(activity, "没有找到外部存储设备(如SD卡)，不能下载！", Toast.LENGTH_LONG).show();
		}
		else
		{
			alertDownloadDialog();
			// The dialog is built first so progressBar and progressText exist before the thread
			// reports progress.
			new Thread(this).start(); // 创建线程下载，下载成功后创建文件并安装
		}
	}

	private void onUpdateCancel()
	{
		// An optional update is simply dropped; a forced one shows a second dialog offering only
		// update or quit.
		if (!this.forceUpdate)
		{
			onDestroy();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("游戏必须升级后才能继续，亲升级吧！");
			builder.setTitle("温馨提示");
			builder.setCancelable(false);

			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					onUpdateAccept();
				}
			});

			builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					exit();
				}
			});

			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}

	private void alertDownloadDialog()
	{
		View view = activity.getLayoutInflater().inflate(R.layout.layout_update_download, null);
		this.progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
		this.progressText = (TextView) view.findViewById(R.id.download_text);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("游戏版本更新");
		builder.setView(view);
		builder.setCancelable(false);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The loop in run stops at its next check, and run then skips verification and
				// install.
				interceptDownload = true;
				if (forceUpdate)
				{
					exit();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	@Override
	public void run()
	{
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!downloads.exists())
		{
			downloads.mkdirs();
		}

		HttpURLConnection conn = null;
		FileOutputStream outStream = null;
		InputStream inStream = null;

		try
		{
			URL url = new URL(this.downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("Connection", "keep-alive");

			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.connect();

			// getContentLength gives -1 when no length is sent, and updateDownloadProgress then
			// shows no percentage.
			int fileLength = conn.getContentLength();
			int fileDownloaded = 0;
			byte[] buff = new byte[1024];
			int len = 0;
			inStream = conn.getInputStream();
			File apkfile = new File(downloads, "Decision_ThreeKing.apk");
			// The append flag false overwrites any earlier download of the same name.
			outStream = new FileOutputStream(apkfile, false);
			// The cancel flag is checked before each read, and a read of -1 (end of stream) or 0
			// ends the loop.
			while (!this.interceptDownload && ((len = inStream.read(buff)) > 0))
			{
				fileDownloaded += len;
				outStream.write(buff, 0, len);
				updateDownloadProgress(fileDownloaded, fileLength);// 百分比
			}
			outStream.close();
			inStream.close();
			if (!this.interceptDownload)
			{
				// Shows 100% once the stream is fully read.
				updateDownloadProgress(fileLength, fileLength);
				// Only an archive signed like the installed app is handed to the installer; any
				// other file is deleted.
				if (isSignedAsInstalled(apkfile))
				{
					downloadFinish(apkfile);
				}
				else
				{
					apkfile.delete();
				}
			}
		}
		catch (Exception e)
		{
			// URL, network and file errors are only logged, and no message is shown.
			LogUtil.log(e);
		}
	}
	
	/**
	 * Returns true only when the archive's package name equals this app's and its signature set
	 * equals the installed one. The sets are compared unordered, and any missing info or exception
	 * gives false.
	 */
	private boolean isSignedAsInstalled(File apkfile)
	{
		final Activity activity = this.activity;
		if (activity == null)
		{
			return false;
		}
		try
		{
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null
					|| !activity.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}
		catch (Exception e)
		{
			LogUtil.log(e);
			return false;
		}
	}

	private void updateDownloadProgress(final int downloaded, final int total)
	{
		// Without a content length (total -1) no percentage can be shown.
		if (this.progressBar != null && this.progressText != null && total > 0)
		{
			// For example, 512 of 2048 bytes gives 25. A post is made only when the percent
			// differs from the bar's current value, which limits UI messages to about one per
			// percent.
			final int progress = (int) (downloaded*100.0f/total);
			final int curProgress = this.progressBar.getProgress();
			if (progress != curProgress)
			{
				this.handler.post(new Runnable()
				{
					public void run()
					{
						VersionUpgradeHelper.this.progressBar.setProgress(progress);
						// %c with '%' appends a literal percent sign.
						String text = String.format("已为您加载了：%d%c", progress, '%');
						VersionUpgradeHelper.this.progressText.setText(text);
					}
				});
			}
		}
	}

	/**
	 * activity is captured before onDestroy clears the field, and the installer intent is posted
	 * one second later.
	 */
	private void downloadFinish(final File file)
	{
		final Activity activity = this.activity;
		this.handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				activity.startActivity(intent);
			}
		}, 1000);
		onDestroy();
	}
}
