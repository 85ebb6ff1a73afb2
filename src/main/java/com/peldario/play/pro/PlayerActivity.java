/*
 * Serves as the app's main menu screen and also plays a file handed to it by another app, by
 * remote "remodeplay" extras, by the file list, or by a UDP play command. onCreate works out the
 * pending file into the shared fields file, mstrWiFiIPString, nCurTime and m_bIsPlayWifiFileBool,
 * starts the udpserver singleton with a listener that plays on command, and starts the
 * playerServer service if it is not running. onResume rebuilds the menu and reattaches the UDP
 * listener. On the first resume, or after the file list returns, it hands the pending file to
 * playproxy once and then clears it. onDestroy stops the UDP server and clears the static activity
 * reference.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.ui.ButtonEx;
import com.zennora.player.playerServer;
import com.zennora.player.setting.SearchSvr;
import com.zennora.player.setting.Setting;
import com.zennora.player.udpserver;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends Activity {
	private String WIFI_TAG 		= "PlayerActivity";
    private static final int WIFI_GET_FILE 			= 0;
    private static final int WIFI_PLAYER_FFMPEG 	= 1;
    private static final int WIFI_PLAYER_SYSTEM 	= 2;
    
    /**
     * Pending file to play; the string "null" means none, and onResume skips "null", "" and null
     * alike. It is set to null after playing so a later resume does not replay it.
     */
    private String file = "null";
	/**
	 * Start position handed to playVideo; static, so it outlives an activity instance and is reset
	 * to 0 in each onCreate.
	 */
	private static int nCurTime = 0;
	/**
	 * Set only by onActivityResult and never cleared, so every later resume re-checks file; the
	 * null written after playing keeps that check from replaying.
	 */
	private boolean bFromFileList = false;
	private boolean bIsfirstIn	= true;
	String mstrWiFiIPString="";
	boolean m_bIsPlayWifiFileBool = false;
	boolean bIsFromOtherActivity= false;
	public static boolean bIsPlaySucess = true;
	boolean bHaveFile= false;
	private static int nDurTime = 0;
	/**
	 * Set in onCreate and onResume and cleared in onDestroy, so getActivity returns null once the
	 * menu is destroyed.
	 */
	static PlayerActivity mActivity = null;
	
    ContentResolver mContentResolver; 
    
    public static FfmpegPlayer m_ffPlayer = null;
    public static SystemPlayer m_sysPlayer = null; 
    public static FileListActivity m_fileList = null;
    
    Bundle mSavedInstanceState = null;
    
    
    
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig){    	
    	super.onConfigurationChanged(newConfig); 
    	setView();
    }
    
    /**
     * Called from both onResume and onConfigurationChanged, so each call builds fresh views and
     * fresh listeners.
     */
    void setView(){
    	setContentView(R.layout.mainui);
    	// Works only because onCreate requested FEATURE_CUSTOM_TITLE before any content view was
    	// set.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title); 
    	
    	
		ButtonEx btLocalFile =  (ButtonEx) findViewById(R.id.localfile).findViewById(R.id.btlocalfile);
	    ButtonEx btcntv =  (ButtonEx) findViewById(R.id.cntv).findViewById(R.id.btcntv);
	    ButtonEx btwifivideo =  (ButtonEx) findViewById(R.id.wifivideo).findViewById(R.id.btwifivideo);
	    ButtonEx bthttpvideo =  (ButtonEx) findViewById(R.id.httpvideo).findViewById(R.id.bthttpvideo);
	    ButtonEx btwifishearch =  (ButtonEx) findViewById(R.id.wifisearch).findViewById(R.id.btwifisearch);
	    ButtonEx btsetting =  (ButtonEx) findViewById(R.id.setting).findViewById(R.id.btsetting);
	    
	   
		///////////////////////////////////////////////////////////////////////////////////////////
        
		btLocalFile.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Goes through startActivityForResult so the chosen file comes back in
            	// onActivityResult.
            	goToFileList();            	
            }
        });
	    
		btwifishearch.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {            	
            	Intent in = new Intent();
            	in.setClass(PlayerActivity.this, SearchSvr.class);
            	startActivity(in);
            } 	    
        });
		
		///////////////////////////////////////////////////////////////////////////////////////////
		btwifivideo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {            	
            	Intent in = new Intent();
            	in.setClass(PlayerActivity.this, ShareFileSearch.class);
            	startActivity(in);
            }
        });
		
		///////////////////////////////////////////////////////////////////////////////////////////
		btsetting.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {   
            	playerServer.Log("", "startActivity(new Intent(PlayerActivity.this, Setting.class))");
            	startActivity(new Intent(PlayerActivity.this, Setting.class));                 
            }
        });    
		
		btcntv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {   
            	Intent in = new Intent();
            	in.setClass(PlayerActivity.this, CntvActivity.class);
            	startActivity(in);
            } 	    
        }); 
		
		bthttpvideo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {   
            	Intent in = new Intent();
            	in.setClass(PlayerActivity.this, httpvideo.class);
            	startActivity(in);
            } 	    
        });
    }
    
    public static Activity getActivity(){
    	return mActivity;
    }
    
    @Override 
	public void onCreate(Bundle savedInstanceState) {
	
	    super.onCreate(savedInstanceState); 	
	    // Must come before the first setContentView, which happens in setView during onResume.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    	
	    mContentResolver = getContentResolver();
	    Intent intent = getIntent();
		
	    Uri uri = intent.getData();
	    if (uri != null) {
	    	bIsFromOtherActivity= true;
	        // A content URI is turned into a filesystem path through the DATA column; if the query
	        // throws SQLiteException or returns no row, file stays "null" and onResume plays
	        // nothing.
	        if (uri.toString().contains("content:")) {
	            String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };
	            Cursor cursor = null;
	            try {
	                cursor = mContentResolver.query(uri, projection, null, null, null);
	                if (cursor != null && cursor.moveToFirst()){
	                	file = cursor.getString(0);
	                }
	            } catch(SQLiteException e) {
	            } finally {
	                if (cursor != null)
	                    cursor.close();
	            }
	        } else {
	        	// Any other scheme, such as a plain path or a network URL, is passed on as its
	        	// string form.
	        	file = uri.toString();
	        }
	        
	        bHaveFile = true;
        } 
	    
		udpserver.getInstance(false).startsvr();		
		
		
		// Search replies are ignored here; a play command records the file and sender IP, marks it
		// as a wifi file and plays at once from the time sent.
		mOnRecvWifiPlay = new udpserver.OnRecvWifiPlay() {
			
			@Override
			public int OnRecvSearchRes(String strIP, int nPort) {
				return 0;
			}
			
			@Override
			public int OnRecvPlayCmd(String strIP, String strFileName,  int nPort,int nTime) {
				playerServer.Log("PlayerActivity", "OnRecvPlayCmd "+strIP+" "+strFileName);
				
				file = strFileName;
				mstrWiFiIPString = strIP;
				m_bIsPlayWifiFileBool = true;
				
				playproxy.getInstance().playVideo(PlayerActivity.this,
						m_bIsPlayWifiFileBool,
						file,
						strIP,
						nTime
						);
				 
				return 0;
			}
		};
		udpserver.getInstance(false).setOnRecvWifiPlay(mOnRecvWifiPlay);
		
		
		// With "remodeplay" set, the "file", "ip" and "time" extras override any file from the
		// intent data. Otherwise the wifi flag, IP and start time are reset.
		boolean bIsRemodePlay  = getIntent().getBooleanExtra("remodeplay", false);
		m_bIsPlayWifiFileBool = false;
		mstrWiFiIPString = "";
		nCurTime = 0;
		if(bIsRemodePlay){
			String strFile = getIntent().getStringExtra("file");
			mstrWiFiIPString = getIntent().getStringExtra("ip");
			nCurTime = getIntent().getIntExtra("time", 0);
			
			playerServer.Log("", "bIsRemodePlay remodeplay "+strFile);
			
			file = strFile;
			m_bIsPlayWifiFileBool = true;
		}			
		
		
		mActivity  = this;
		
		String strService = "com.zennora.player.playerServer";
		boolean bIsworked = isWorked(strService);
		if(bIsworked == false){
			Intent in = new Intent("com.zennora.player.playerServer");
			// Setting the package makes the service intent explicit to this app.
			in.setPackage(getPackageName());
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startService(in);
		}	
		playproxy.getInstance().setMainActivity(this);
		playproxy.getInstance().showUpdate(this,false);
    }
	
    protected void onResume(){  
		Log.e(WIFI_TAG,"onResume");
	   	super.onResume();
	   			
	   	mActivity  = this;
	   	setView();
	   	
	   	
		// The same static listener is registered again on each resume, so play commands reach this
		// activity after returning from other screens.
		udpserver.getInstance(false).Resume();
		udpserver.getInstance(false).setOnRecvWifiPlay(mOnRecvWifiPlay);
		
		
		// The flag is read and cleared together, so only the first resume after creation counts as
		// first entry.
		boolean bFirstIn = bIsfirstIn;		
		bIsfirstIn = false;			
		if(bFromFileList || bFirstIn){
			if(file != null && file.equals("null") == false && file.equals("") == false){
				// On first entry with no time yet, an optional "time" string extra sets the start,
				// plus 3. For example "120" gives 123. It must be a decimal integer string,
				// because Integer.parseInt is applied to it.
				if(bFirstIn && nCurTime == 0){
					nCurTime = 0;
					Bundle bundle = getIntent().getExtras();
					if(bundle != null){
						if(bundle.getString("time") == null){
							
						}else{
							nCurTime = Integer.parseInt(bundle.getString("time"));
							nCurTime += 3;
						}
					}
				}			
				
				
				// The stored last position is used unless a start time came with the first entry,
				// or the play is a wifi file. After a file-list pick, bFirstIn is false, so
				// getLastPlayTime(file) decides where play starts.
				if(!(bFirstIn && nCurTime != 0) && m_bIsPlayWifiFileBool == false)					
					nCurTime = playproxy.getInstance().getLastPlayTime(file);
				
				if(file != null)
				{															
					playerServer.Log("", "playVideo nCurTime:"+nCurTime);
					playproxy.getInstance().playVideo(PlayerActivity.this,
														m_bIsPlayWifiFileBool,
														file,
														mstrWiFiIPString,
														nCurTime
														);
					// Cleared so the same file is not started again on the next resume.
					file = null;
				}					
			}
		}
	
    }
    
    public static udpserver.OnRecvWifiPlay  mOnRecvWifiPlay = null;
    
    public void onDestroy() {
	    Log.d(WIFI_TAG,"onDestroy");
	    
	    {
		   	playproxy.getInstance().onDestroy();
	    }
	    
	    
	    // Stops the server first and then detaches the listener, so no play command reaches this
	    // destroyed activity.
	    udpserver.getInstance(false).stopSvr();	
	    udpserver.getInstance(false).setOnRecvWifiPlay(null);
	    
	    super.onDestroy();
	    mActivity = null;
	    
    }
    
    private void goToFileList() {
    	playerServer.LogI(WIFI_TAG, "goToFileList");
        Intent intent = new Intent(this, FileListActivity.class);
        // REORDER_TO_FRONT brings an existing FileListActivity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, WIFI_GET_FILE);
    }
    
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data){
    	// resultCode is not checked, so any reply carrying data replaces file. If the "file" extra
    	// is missing, file becomes null and onResume plays nothing.
    	if(requestCode == WIFI_GET_FILE && data != null){
    		file = data.getStringExtra("file");
    		bFromFileList = true;
    	}
    }

	/**
	 * Counts saves; it is stored under "test" and is only used for logging.
	 */
	int nCount = 0;
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
		playerServer.Log(WIFI_TAG, "onSaveInstanceState"+savedInstanceState.getInt("test")+" "+nCount);    	  	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){  
        super.onSaveInstanceState(outState);
        
        mSavedInstanceState = outState;
        outState.putInt("test", ++nCount);
        playerServer.Log(WIFI_TAG, "onSaveInstanceState"+outState.getInt("test")+" "+nCount);
    }  
    
    /**
     * Asks ActivityManager for at most 30 running services and compares each class name exactly,
     * so a service beyond those 30 reads as not running.
     */
    public boolean isWorked(String strServices ) { 
    	ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
    	for (int i = 0; i < runningService.size(); i++) {
    		String str = runningService.get(i).service.getClassName();
    		playerServer.Log("services", "services"+str);
    		
    		if (str.equals(strServices)) {
    			return true; //已经启动
    		}
    	}
    	return false; //没有启动
    }
}
