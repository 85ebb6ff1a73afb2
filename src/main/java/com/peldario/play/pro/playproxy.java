/*
 * Holds the app-wide player glue: a lazily created singleton that owns the playback-position
 * database, the saved settings and a background downloader for the native player library.
 * setMainActivity must run first, because it opens the static database adapter and builds
 * settingPref, which the settings getters and the play-time methods read. playVideo picks a player
 * activity from the file's scheme and extension and launches it for a result. showUpdate can open
 * showDownloadProgress, which starts the download and shows its progress. The static service
 * helpers start or stop the playerServer service only after checking whether it is already
 * running.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.util.CpuDetecher;
import com.zennora.player.playerServer;
import com.zennora.player.udpserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class playproxy {
	/**
	 * Static and shared by every instance; set by setMainActivity and null until then, which the
	 * DB helpers check before use.
	 */
	public static MyDataBaseAdapter m_MyDataBaseAdapter=null;
	public native int test(int col);
	public native int register(int col);
	/**
	 * Static and takes only an int, which it writes to the player log.
	 */
	static void OnJniMssage(int col)
	{
		playerServer.Log("", "OnJniMssage "+col);
	}
	/**
	 * '#'-separated extensions that playVideo sends to the system player; the split below is done
	 * once at class load.
	 */
	public static String systemExts="wmv#3gp#m4a#mp3#mp4#ogg#wav#m4v#264";
	public static String[] systemExtsTemp=systemExts.split("#");
	private static final int WIFI_GET_FILE=0;
	private static final int WIFI_PLAYER_FFMPEG=1;
	private static final int WIFI_PLAYER_SYSTEM=2;
	
	Activity mActivity=null;
	
	public SharedPreferences settingPreferences=null;
	public SharedPreferencesActivity settingPref=null;
	
	DownloadThread mLibDownloader=null;
	static playproxy _instance=null;
	/**
	 * Builds the instance on the first call and hands back that same object after it.
	 */
	public static playproxy getInstance()
	{
		if(_instance==null)
		{
			_instance=new playproxy();
		}
		return _instance;
	}
	/**
	 * Only a new activity reopens the database and resets settingPref, so repeated calls with the
	 * same activity keep the current adapter and current path.
	 */
	public void setMainActivity(Activity activity)
	{
		if(activity!=mActivity)
		{
			mActivity=activity;
			m_MyDataBaseAdapter=new MyDataBaseAdapter(activity);
			m_MyDataBaseAdapter.open();
			settingPref=new SharedPreferencesActivity(activity);
			settingPref.setCurPath(settingPref.getExternalStoragePath());
		}
	}
	public boolean tryHttpMode()
	{
		return settingPref.tryHttpMode();
	}
	public boolean playInHightQuality()
	{
		return settingPref.playInHightQuality();
	}
	public boolean isShowHideFile()
	{
		return settingPref.isShowHideFile();
	}
	/**
	 * Scans every row for a name equal to strFile and returns its stored curtime. It returns 0
	 * when there is no adapter, no match, a curtime of -1, or a position in the last 5 units of
	 * the stored duration. For example, duration 100 and curtime 97 give 0 because 97 > 95, while
	 * curtime 90 is returned as is.
	 */
	public int getLastPlayTime(String strFile)
	{
		int nCurTime=0;
		if(m_MyDataBaseAdapter==null)
			return 0;
		Cursor cur=m_MyDataBaseAdapter.fetchAllData();
		if(cur!=null)
		{
			if(cur!=null&&cur.moveToFirst())
			{
				final int numColumnName=cur.getColumnIndex("name");
				final int numColumnCtime=cur.getColumnIndex("curtime");
				final int numColumnDtime=cur.getColumnIndex("duration");
				do
				{
					if(cur.getString(numColumnName)!=null&&cur.getString(numColumnName).equals(strFile))
					{					
						nCurTime=cur.getInt(numColumnCtime);
						if(nCurTime>cur.getInt(numColumnDtime)-5||nCurTime==-1)
							nCurTime=0;						
						break;
					}
				}while(cur.moveToNext());
			}
			cur.close();
		}	
		return nCurTime;
	}
	public void onDestroy()
	{
		m_MyDataBaseAdapter.close();
		if(mLibDownloader!=null)
		mLibDownloader.StopThread();
		mActivity=null;
	}
	/**
	 * Writes the position to row 1, then looks in the rows after it for one with the same name and
	 * updates that row. When no later row matches, it adds a new row.
	 */
	public void savePlayTime(String strFile,int nDurTime,int nCurTime)
	{
		final int numColumn;
		boolean bUpdated=false;
		if(m_MyDataBaseAdapter==null)
			return;
		Cursor cur=m_MyDataBaseAdapter.fetchAllData();
		if(cur!=null)
		{
			if(cur.moveToFirst())
			{
				// row 1 always holds the most recently played file; the search starts after it
				m_MyDataBaseAdapter.updateData(1L,strFile, nCurTime, nDurTime);
				numColumn=cur.getColumnIndex("name");
				while(cur.moveToNext())
				{					
					if(cur.getString(numColumn)!=null&&cur.getString(numColumn).equals(strFile))
					{
						bUpdated=true;
						m_MyDataBaseAdapter.updateData(cur.getInt(0), strFile, nCurTime, nDurTime);
						break;
					}
				}
			}
			else
			{
				m_MyDataBaseAdapter.insertData(strFile, nCurTime, nDurTime);	
			}
			cur.close();
						
		}
		if(!bUpdated)
		{
			m_MyDataBaseAdapter.insertData(strFile, nCurTime, nDurTime);
		}
	}
	public Cursor fetchDBData(int col)
	{
		if(m_MyDataBaseAdapter!=null)
			return m_MyDataBaseAdapter.fetchData(col);
		return null;
	}
	public Cursor fetchAllDBData()
	{
		if(m_MyDataBaseAdapter!=null)
			return m_MyDataBaseAdapter.fetchAllData();
		return null;
	}
	public void deleteAllDBData()
	{
		if(m_MyDataBaseAdapter!=null)
			 m_MyDataBaseAdapter.deleteAllData();
	}
	public void playVideo(Activity activity,boolean bIsWififile,String strFile,String strIP,int nTime)
	{
		if(bIsWififile)
		{
			udpserver CU=udpserver.getInstance(false);
	 		
	 		String strIpLocal=CU.getLocalIpAddress();
	 		if(strIpLocal.endsWith(strIP))
	 		{
	 			bIsWififile=false;
	 		}
		}	
		if(strFile.indexOf("http://") == 0||strFile.indexOf("rtsp://") == 0)
		{
			goToSystemPlayer(activity, false, strFile, strIP,nTime);
			return;
		}
		
		// endsWith has no dot and is case-sensitive, so "clip.MP4" misses and falls through to
		// ffmpeg.
		for(String strExt :systemExtsTemp)
		{
			if(strFile.endsWith(strExt))
			{
				goToSystemPlayer(activity, bIsWififile, strFile, strIP,nTime);
				return;
				
			}
		}		
		
		goToFfmpegPlayer(activity, bIsWififile, strFile, strIP,nTime);
	}
	/**
	 * Sends fileName, curTime and, for remote files, ip and remodeplay, using WIFI_PLAYER_FFMPEG
	 * as the request code so the result can be told apart from the system player's.
	 */
	public void goToFfmpegPlayer(Activity activity,boolean bIsWififile,String strFile,String strIP,int nTime)
	{		
		
		Intent intent = new Intent(activity, com.peldario.play.pro.FfmpegPlayer.class);

		playerServer.Log("", "goToFfmpegPlayer nTime:"+nTime);
		intent.putExtra("fileName", strFile);
		intent.putExtra("curTime", nTime);
		if(bIsWififile)
		{
			intent.putExtra("ip", strIP);
			intent.putExtra("remodeplay", true);
		}
		// Brings an already running player activity to the front instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivityForResult(intent, WIFI_PLAYER_FFMPEG);
	}
	public void goToSystemPlayer(Activity activity,boolean bIsWififile,String strFile,String strIP,int nTime)
	{
		Intent intent = new Intent(activity, com.peldario.play.pro.SystemPlayer.class);	
		playerServer.Log("", "goToSystemPlayer "+bIsWififile+" "+strIP+" "+strFile);
		if(bIsWififile)
		{
			intent.putExtra("ip", strIP);
			intent.putExtra("remodeplay", true);
		}
		intent.putExtra("fileName", strFile);
		intent.putExtra("curTime", nTime);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivityForResult(intent, WIFI_PLAYER_SYSTEM);
	}
	
	
	/**
	 * This and the next preference helpers fall back to mActivity when ctx is null. With no
	 * context at all, the getters return defValue and the setters store nothing. commit writes
	 * synchronously.
	 */
	public void SaveStringPreference(Context ctx,String key,String value)
	{
		if(ctx==null)
			ctx=mActivity;
		if(ctx!=null)
		{		
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putString(key,value);
			editor.commit();
		}	
	}
	public String getPreferencesValue(Context ctx,String key,String defValue)
	{
		if(ctx==null)
			ctx=mActivity;
		if(ctx!=null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			return prefs.getString(key, defValue);
		}
		return defValue;
	}
	public void SaveIntPreference(Context ctx,String key,int value)
	{
		if(ctx==null)
			ctx=mActivity;
		if(ctx!=null)
		{		
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putInt(key,value);
			editor.commit();
		}	
	}
	public boolean getBoolPreferencesValue(Context ctx,String key,Boolean defValue)
	{
		if(ctx==null)
			ctx=mActivity;
		if(ctx!=null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			return prefs.getBoolean(key,defValue);
		}
		return defValue;
	}
	public void SaveBoolPreference(Context ctx,String key,Boolean value)
	{
		if(ctx==null)
			ctx=mActivity;
		if(ctx!=null)
		{		
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putBoolean(key,value);
			editor.commit();
		}	
	}
	public int getIntPreferencesValue(Context ctx,String key,int defValue)
	{
		if(ctx==null)
			ctx=mActivity;
		if(ctx!=null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			return prefs.getInt(key, defValue);
		}
		return defValue;
	}
	/**
	 * Returns the full path only if libmyplayer.so already exists in the app files directory,
	 * otherwise null. It reads ctx directly, so a null ctx with no main activity fails here.
	 */
	public String getDownloadLibName(Context ctx)
	{
		if(ctx==null)
			ctx=mActivity;
		String path=ctx.getFilesDir().toString();
		playerServer.Log("", ""+path);
		
		
		String strRes=path+"/libmyplayer.so";
		File file=new File(strRes);
		
		if(!file.exists())
			strRes=null;
		return strRes;
		
	}
	
	/**
	 * Builds "libmyplayer-<arch>" plus a suffix from the CPU features, so arch 7 with vfpv3 gives
	 * "libmyplayer-7-vfpv3.so". The file is saved under the fixed name libmyplayer.so, the name
	 * getDownloadLibName checks. It does nothing while an earlier download thread is still alive.
	 */
	public void TryDownLoadLib(Context ctx)
	{
		if(ctx==null)
			ctx=mActivity;
		
		if(mLibDownloader!=null&&mLibDownloader.isAlive())
			return;
		if(ctx!=null)
		{
			String path=ctx.getFilesDir().toString();
			int nCpuArch=CpuDetecher.GetArchOfCPU();
			String strlibName="libmyplayer-"+nCpuArch;
			if(nCpuArch==7)
			{
				if(CpuDetecher.hasVfpv3())
					strlibName+="-vfpv3.so";
				else if(CpuDetecher.hasNeon())
					strlibName+="-neon.so";
				else if(CpuDetecher.hasVfp())
					strlibName+="-vfp.so";
				else
					strlibName+=".so";
			}
			else
			{
				// On any arch other than 7, vfpv3 picks the "-vfp" build and every other CPU the
				// plain one.
				if(CpuDetecher.hasVfpv3())
					strlibName+="-vfp.so";
				else
					strlibName+=".so";
			}
			String strUrl="http://player-libs.example/svn/trunk/lib/"+strlibName;
			playerServer.Log("", "try to download lib "+strUrl);
			mLibDownloader=new DownloadThread(ctx, strUrl, path, "libmyplayer.so");
			mLibDownloader.start();
		}	
	}
	
	
	/**
	 * Only the first 30 running services returned by the system are checked, matching by exact
	 * class name.
	 */
	public static boolean isWorked(Context ctx,String strServices) {

		        ActivityManager myManager = (ActivityManager) ctx

		                .getSystemService(Context.ACTIVITY_SERVICE);

		        List<ActivityManager.RunningServiceInfo> runningService = myManager

		                .getRunningServices(30);

		        for (int i = 0; i < runningService.size(); i++) {

		        	String strName=runningService.get(i).service.getClassName();
		        	playerServer.Log("services", "services"+strName);

		                if (strName

		                        .equals(strServices)) {

		                        return true;

		                }

		        }

		        return false;

		}

	public static void stopserver(Context ctx)
	{
		final String SERVICE = "com.zennora.player.playerServer";
		
		if (isWorked(ctx,SERVICE)) {
			// The action is the service class name and setPackage limits resolution to this app's
			// own components.
			Intent in = new Intent(SERVICE);
			in.setPackage(ctx.getPackageName());
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.stopService(in);
		} 
	}
	public static void startserver(Context ctx)
	{
		final String SERVICE = "com.zennora.player.playerServer";
		
		if (!isWorked(ctx,SERVICE)) {
			Intent in = new Intent("com.zennora.player.playerServer");
			in.setPackage(ctx.getPackageName());
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startService(in);
		} 
	}	
	/**
	 * Checking the box stores false under "shownavigation1", so the dialog stops appearing on
	 * later calls.
	 */
	public void showNavigation(final Activity activity)
	{
		boolean bIsShow=getInstance().getBoolPreferencesValue(activity, "shownavigation1", true);
		if(bIsShow)
		{
			ViewGroup view=(ViewGroup) activity.getLayoutInflater().inflate(R.layout.navigation, null);
			CheckBox checkBox=(CheckBox)view.findViewById(R.id.CheckBox01);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					getInstance().SaveBoolPreference(activity, "shownavigation1", !isChecked);
					
				}
			});
			new AlertDialog.Builder(activity)
			.setTitle("Navigation").setView(view)
			.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}		
	}
	public int getCurTime()
	{
		// Seconds since the epoch, narrowed to int; showUpdate compares these values and stores
		// them.
		int nTime=(int)(System.currentTimeMillis()/1000);
		return nTime;
	}
	/**
	 * Unless forced, it stays silent when the last saved check is within 864000 seconds (10 days)
	 * either way, or when the library file already exists. After that the CPU decides: arch 6,
	 * arch 7 without NEON, or any vfpv3 CPU marks the update as needed. Without that need and
	 * without force, no dialog appears.
	 */
	public void showUpdate(final Activity activity,boolean bForceUpdate)
	{		
		String path=activity.getFilesDir().getPath();
		String strLib = path+"/libmyplayer.so";
		File file=new File(strLib);
		int nTime=getCurTime();
		int nLastUpdatetime=getInstance().getIntPreferencesValue(activity, "last update time", 0);		
		
		if(!bForceUpdate&&nTime-nLastUpdatetime<864000&&nTime-nLastUpdatetime>-864000)
			return;
		
		if(!bForceUpdate&&file.exists())
			return;
		
		{
			String strFeatures="";
			boolean bNeedUpdate=false;
			int nCpuArch=CpuDetecher.GetArchOfCPU();	
			if(nCpuArch==6)
				bNeedUpdate=true;
			if(CpuDetecher.hasVfp())
			{
				strFeatures+=" vfp ";
			}
			if(CpuDetecher.hasNeon())
			{
				strFeatures+=" neon ";
			}
			else
			{
				if(nCpuArch==7)
					bNeedUpdate=true;
			}
			if(CpuDetecher.hasVfpv3())
			{
				bNeedUpdate=true;
				strFeatures+=" vfpv3 ";
			}
			if(!bNeedUpdate&&!bForceUpdate)
			{
				Log.v("", "no not to update!");
				return;
			}				
			String strText="you hardware is V"+nCpuArch+" Arch"+"("+strFeatures+")";
			if(bNeedUpdate)
				strText+=" you must update the lib first.";
			
			ViewGroup view=(ViewGroup) activity.getLayoutInflater().inflate(R.layout.update, null);
			final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.ProgressBar01);
			final TextView textView=(TextView)view.findViewById(R.id.TextView01);
			CheckBox checkBox=(CheckBox)view.findViewById(R.id.CheckBox01);
			// Ticking the box saves the current time as "last update time", which keeps the 10-day
			// check quiet afterwards.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SaveIntPreference(activity, "last update time",getCurTime());					
				}
			});
			textView.setText(strText);
			progressBar.setVisibility(View.GONE);
			
			new AlertDialog.Builder(activity)
			.setTitle("Update the lib now?").setView(view)
			.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					showDownloadProgress(activity);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			
		}
	}
	/**
	 * TryDownLoadLib runs first because it is what assigns mLibDownloader, which the listener
	 * below needs.
	 */
	public void showDownloadProgress(Activity activity)
	{
		TryDownLoadLib(activity);
		ViewGroup view=(ViewGroup) activity.getLayoutInflater().inflate(R.layout.update, null);
		final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.ProgressBar01);
		final TextView textView=(TextView)view.findViewById(R.id.TextView01);
		CheckBox checkBox=(CheckBox)view.findViewById(R.id.CheckBox01);
		checkBox.setVisibility(View.GONE);
		progressBar.setMax(100);
		mLibDownloader.setOnProgress(new DownloadThread.OnProgress() {
			@Override
			public void OnFinish(final int total,final int finish) {
				if(finish<=0||total>0)
				{
					progressBar.post(new Runnable() {
						@Override
						public void run() {
							if(finish==-1||finish==0)
							{
								textView.setText("connect to server error! check you network please.");
							}
							else
							{
								progressBar.setProgress(finish*100/total);
								textView.setText(finish+"/"+total);
							}
							
						}
					});
				}
				
			}
		});
		
		new AlertDialog.Builder(activity)
		.setTitle("Navigation").setView(view)
		.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the listener on OK or cancel stops updates to a dialog that is gone
				// while the download goes on.
				mLibDownloader.setOnProgress(null);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mLibDownloader.setOnProgress(null);
			}
		}).show();
	}
}
