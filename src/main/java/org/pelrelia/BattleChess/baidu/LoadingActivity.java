/*
 * Acts as the splash activity: it copies bundled asset files into internal storage under
 * files/upd, then one second later starts BattleChess and finishes. Every file in res/tables goes
 * to upd/tables, and res/flist.txt goes to upd/flist.txt. The copies run synchronously on the UI
 * thread before the delay is posted. Existing target files are never overwritten, so a copy made
 * once is kept across starts.
 */
package org.pelrelia.BattleChess.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoadingActivity extends Activity
{
	private Handler mHandler = new Handler();
	/**
	 * These are static, and onCreate sets them before the copy methods build paths from them.
	 */
	private static String filesPath = "";
	private static String tablesPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.loading_layout );
		Log.d( "LoadingActivity", "LoadingActivity1" );

		filesPath = getApplicationContext().getFilesDir().getAbsolutePath();
		tablesPath = filesPath + "/upd/tables";
		copytables();
		copyflist();
		
		Log.d( "LoadingActivity", "LoadingActivity2" );
		// The game starts only after the copies, about one second after onCreate.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				Log.d( "LoadingActivity", "LoadingActivity3" );
				Intent intent = new Intent();
				intent.setClass( LoadingActivity.this, BattleChess.class );
				LoadingActivity.this.startActivity( intent );
				LoadingActivity.this.finish();
			}
		}, 1000);
	}
	private void copyflist() 
	{
		try 
		{
			InputStream myInput = getAssets().open( "res/flist.txt" );
			File f = new File( filesPath + "/upd/" );
			File flist = new File( filesPath + "/upd/flist.txt" );
			// An existing flist.txt ends the method, so a changed asset in a later install is not
			// copied over it.
			if ( flist.exists() ) 
			{
				myInput.close();
				return;
			}
			
			f.mkdirs();
			OutputStream myOutput = new FileOutputStream( filesPath + "/upd/flist.txt" );
			try
			{
				byte[] buffer = new byte[1024];
				int length;
				length = myInput.read( buffer );
				// The stream is copied in 1024-byte chunks until read returns -1.
				while (length > 0)
				{
					myOutput.write( buffer, 0, length );

					length = myInput.read( buffer );
				}
				myOutput.flush();
			}
			catch (IOException e)
			{
				// A partly written copy would count as present at the next start, so it is removed.
				flist.delete();
				throw e;
			}
			finally
			{
				myInput.close();
				myOutput.close();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void copytables() 
	{
		AssetManager am = getAssets();
		try 
		{
			String[] file = am.list("res/tables" );
			// Each listed name is passed to copyTable, which skips files already present.
			for ( int i = 0; i < file.length; i++ ) 
			{
				String filename = file[ i ];
				
				copyTable( filename );
			}
		}
		catch ( IOException e)
		{
			e.printStackTrace();
		}
	}
	private void copyTable(String strOutFileName) 
	{ 
		try 
		{ 
			InputStream myInput = getAssets().open( "res/tables/" + strOutFileName );

			File f = new  File( tablesPath ); 
			File tableFile = new  File( tablesPath  + "/" + strOutFileName ); 
			
			if ( tableFile.exists() ) 
			{
				myInput.close();
				return;
			}
			
			f.mkdirs(); 

			OutputStream myOutput = new FileOutputStream( tablesPath + "/" + strOutFileName );
			try
			{
				byte[] buffer = new byte[1024];
				int length;
				length = myInput.read( buffer );
				while (length > 0)
				{
					myOutput.write( buffer, 0, length );

					length = myInput.read( buffer );
				}
				myOutput.flush();
			}
			catch (IOException e)
			{
				// A partly written copy would count as present at the next start, so it is removed.
				tableFile.delete();
				throw e;
			}
			finally
			{
				myInput.close();
				myOutput.close();
			}

		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		} 
	}
}
