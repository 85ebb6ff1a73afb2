/*
 * Collects the paths of media files on local storage. The one-argument overload picks a root
 * directory from the external storage state and hands it to the recursive overload. That overload
 * walks subdirectories depth first and appends each matching file to the caller's playlist.
 */
package com.zennora.player;

import android.os.Environment;

import java.io.File;
import java.util.List;

class MediaSearch
{
   static final String  exts = "mp2#ac3#3gp#aac#aiff#amr#amv#ape#asf#avi#au#f4v#flac#flv#m3u#m4a#m4v#" +
			"mid#mkv#mov#mp3#mp4#mpeg#mpg#ogg#ra#rm#rmvb#tta#wav#wma#wmv#h264#vob";     
    /**
     * Split once at class load. File names are lowercased and tested against "." plus each entry,
     * so "Clip.MKV" matches as "clip.mkv".
     */
    static final String[] extsTemp = exts.split("#");

     
    public static boolean isVideoFile( File file ) {
        String fileName = file.getName().toLowerCase();
        for ( String ext : extsTemp )
            if ( fileName.endsWith("." + ext) )
                return true;
        return false;
    }

    public static void initShare(String parentPath,List<String> playlist  ) {
            File f = new File(parentPath);
            if (f == null)
                return;
            File[] files = f.listFiles();
            // listFiles gives null for an unreadable or non-directory path, which ends only this
            // branch of the walk.
            if (files == null)
                return;

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                
                    if (isVideoFile(file)) {
                    	// Nothing here checks for duplicates, so reusing a list across calls adds
                    	// each file again.
                    	playlist.add( f.getPath()+"/"+file.getName() );
                    	playerServer.Log("",f.getPath()+"/"+file.getName());
                    } 
                } else if (file.isDirectory()) {
                    String filePath = parentPath + "/" + file.getName();
                    playerServer.Log("","initShare "+parentPath+" "+filePath );
                    initShare(filePath,playlist);
                }
            }
        
        
    }
    public static void initShare(List<String> playlist  ) {
    	 String parentPath="/";
    	 boolean ExistSD = Environment.getExternalStorageState()
                 .equals(android.os.Environment.MEDIA_MOUNTED);
    	 
    	 // Without mounted external storage the walk starts at the root "/".
    	 if (ExistSD)
         {
    		 parentPath = "/mnt/sdcard"; 
         }
		 File f = new File(parentPath);
		 if (f == null)
	            return;
	        File[] files = f.listFiles();
	        if (files == null){
	        	// Fall back to /sdcard when the directory cannot be listed
	        	parentPath ="/sdcard";
	        }
        initShare(parentPath, playlist);      
        
    }
}
