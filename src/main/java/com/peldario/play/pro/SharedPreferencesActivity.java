/*
 * Wraps the app's default SharedPreferences to store and read player settings: seek interval,
 * current browsing path, root folder and several display and playback flags. Setters write one key
 * and commit it synchronously. Getters return a fixed default when the key is absent. Path lookups
 * route through getExternalStoragePath, which falls back to "/" when the stored root is not
 * usable.
 */
package com.peldario.play.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zennora.player.playerServer;

import java.io.File;

public class SharedPreferencesActivity {
	SharedPreferences settingPref;
	String TAG="SharedPreferencesActivity";
	public SharedPreferencesActivity(Context context)
	{
		settingPref = PreferenceManager.getDefaultSharedPreferences(context);
	}
	public void setSeekInterval(int nSeekInterval)
    {
    	SharedPreferences.Editor editor = settingPref.edit();
        editor.putInt("nSeekInterval", nSeekInterval);
        editor.commit();
    }
    public int getSeekInterval()
    {
    	// Returns 80 until setSeekInterval has stored a value.
    	return settingPref.getInt("nSeekInterval", 80);
    }
    public void setCurPath(String strPath)
    {
    	SharedPreferences.Editor editor = settingPref.edit();
        editor.putString("strCurPath", strPath);
        editor.commit();
    }
    public String getCurPath()
    {
    	String strPath=settingPref.getString("strCurPath", getExternalStoragePath());
    	String root=getRoot();
    	playerServer.LogI(TAG, "getCurPath:"+(strPath.contains(root)?strPath:root));
    	// The stored path is kept only if it contains the root as a substring; for example, with
    	// root "/sdcard", "/sdcard/Movies" is returned as is, while "/data" yields "/sdcard".
    	return strPath.contains(root)?strPath:root;
    }    
    
    public String getRoot()
    {
    	// When the key is absent, the default comes from getExternalStoragePath, which reads the
    	// same key with "/sdcard" as its own default.
    	return settingPref.getString("setting_key_root", getExternalStoragePath());
    }
    public void setRoot(String strPath)
    {
    	SharedPreferences.Editor editor = settingPref.edit();
        editor.putString("setting_key_root", strPath);
        editor.commit();
    }
    
    public boolean isShowMediaFileOnly()
    {
    	return settingPref.getBoolean("setting_key_show_media_file_only", true);
    }
    
    public boolean isShowExtName()
    {
    	return settingPref.getBoolean("setting_key_show_file_ext_name", true);
    }

    
    public boolean playInHightQuality()
    {
		playerServer.Log("test","playInHightQuality "+settingPref.getBoolean("play_hightguality_ornot", false));
		boolean bHightQuality=false;
		// Any exception while reading the flag yields false instead of propagating.
		try {
			if(settingPref==null)
				bHightQuality=false;
			else 
				bHightQuality=settingPref.getBoolean("play_hightguality_ornot", false);
		} catch (Exception e) {
			bHightQuality=false;
		}
		return bHightQuality;
    }
    
    public boolean tryHttpMode()
    {
    	return settingPref.getBoolean("try_httpmode_ornot", true);
    }
    
    public boolean isShowHideFile()
    {
    	playerServer.Log("","playIn  setting_key_show_hidefile"+settingPref.getBoolean("setting_key_show_hidefile", false));
    	return settingPref.getBoolean("setting_key_show_hidefile", true);
    }
    
    public boolean isShowBatteryMsg()
    {
    	return settingPref.getBoolean("setting_key_show_battery_ornot", false);
    }
    
    public String getExternalStoragePath()
    { 
    	String strRoot="/sdcard";
    	strRoot=settingPref.getString("setting_key_root", strRoot);
    	File mf=new File(strRoot);
    	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    	// Any one failing check gives "/": storage not mounted, a path without "/sdcard", or a
    	// path that is not a directory. For example, "/mnt/usb" becomes "/".
    	if(!sdCardExist || !strRoot.contains("/sdcard") || !mf.isDirectory())
			strRoot="/";
    	playerServer.LogI(TAG,"getExternalStoragePath:"+strRoot);
    	return strRoot;
    }
}
