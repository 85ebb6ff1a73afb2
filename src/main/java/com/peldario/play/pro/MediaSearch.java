/*
 * Collects full paths of media files by walking a folder tree depth first and appending them to
 * the caller's list.
 */
package com.peldario.play.pro;

import android.os.Environment;

import com.zennora.player.playerServer;

import java.io.File;
import java.util.List;

class MediaSearch {
	static final String exts = "mp2#ac3#3gp#aac#aiff#amr#amv#ape#asf#avi#au#f4v#flac#flv#m3u#m4a#m4v#mid#mkv#mov#mp3#mp4#mpeg#mpg#ogg#ra#rm#rmvb#tta#wav#wma#wmv#h264#vob";
	static final String[] extsTemp = exts.split("#");
	static public boolean isVideoFile(File file){
		String temp = file.getName().toLowerCase();
		for (String s : extsTemp) {
			// Here the ending must follow a dot, so "x.mkv" matches but "xmkv" does not; dat and
			// data are not in this list.
			if (temp.endsWith("." + s)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Every subfolder is walked recursively. A folder that cannot be listed gives null and is
	 * skipped. Paths are joined with "/".
	 */
	static public void initShare(String strDir,List<String> listFile){
		File file = new File(strDir);
		if(file == null)
			return;
		
		File[] files = file.listFiles();
		
		if (files == null){
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()){
				if(isVideoFile(files[i])){
					listFile.add(file.getPath() + "/"  + files[i].getName());
					playerServer.Log("", file.getPath() + "/"  + files[i].getName());
				}
			} else if (files[i].isDirectory()) {
				
				String dir = strDir + "/"  + files[i].getName();
				playerServer.Log("", "initShare " + strDir + " " + dir);
				initShare(dir,listFile);
			}
		}
	}
	
	/**
	 * Starts at /mnt/sdcard when storage is mounted and at / otherwise; if that root cannot be
	 * listed, the walk starts at /sdcard instead.
	 */
	static public void initShare(List<String> listFile){
		String rootPath = "/";
	    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	    if (sdCardExist) {
	    	rootPath = "/mnt/sdcard";
		}
	    File file = new File(rootPath);
		if(file == null)
			return;
		
		File[] files = file.listFiles();
		
		if (files == null){
			rootPath = "/sdcard"; 
		}
		
		initShare(rootPath,listFile);
	}
}
