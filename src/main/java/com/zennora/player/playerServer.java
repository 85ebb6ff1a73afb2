/*
 * Runs as an Android service that loads the native player library, keeps its TCP server up and
 * relays UDP play commands to a player activity. onCreate and onStart start a polling thread and
 * the udpserver. The thread wakes about every five seconds to restart the TCP server, count
 * failures and detect a changed library file in the app files directory. A changed library, or
 * more than 20 failures in a row, posts message 1 to mHandler, whose UpdateLibAndQuit stops the
 * service, requests it again and exits the process.
 */
package com.zennora.player;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;

public class playerServer extends Service 
{
    private static final String TAG = "MyService";
    public native int ReleaseMen(int nParam);
    public native int startTcpSvr(int nParam);
    public native int stopTcpSvr(int nParam);
    public native int setDebugMod(int nParam);
    /**
     * Counts consecutive ticks where startTcpSvr returned a negative value; any success resets it,
     * and so does onStart.
     */
    int m_nServerLoseCount = 0;
    
   public static int DEBUG_MODE;
 // 判断是否调试模式
   static{
	   // DEBUG_MODE stays 4 unless a debug marker file exists under either storage path, in which
	   // case it is 0. Log and LogI print only at 3 or below, so logging is on only with the
	   // marker; LoadLib passes the same value to the native code.
	   DEBUG_MODE=4;
	   File f = new File("/sdcard/wifiplayer/debug");
	   if((f != null)&&(f.exists())){
		   DEBUG_MODE=0;
	   }else{
		   f = new File("/mnt/sdcard/wifiplayer/debug");
		   if((f != null)&&(f.exists())){
			   DEBUG_MODE=0;
		   }
		  
	   }
	  
   }
   public static Context mContext=null;
   public static void Log(String s1,String s2){
	   if(DEBUG_MODE<=3){
		   Log.v(s1, s2);
	   }
   }
   public static void LogI(String s1,String s2){
	   if(DEBUG_MODE<=3){
		   Log.i(s1, s2);
	   }
   }
   void Delay(int nTime)
   {
	   try
		{
			Thread.sleep(nTime);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
   }
   /**
    * Size of the library file from the files directory that was last loaded, or 0 while the
    * bundled library is in use; CheckNewLoad treats any change in size as a new library.
    */
   long m_nSubLibLength = 0;
   private boolean CheckNewLoad() {
		String path = getFilesDir().getPath();
		String strLib = path+"/libmyplayer.so";
		
		if (strLib != null && strLib.length() > 0) {				
			File f = new File(strLib);
			if (f != null && f.exists()) {
				Log("", "CheckNewLoad "+m_nSubLibLength+" "+f.length());
				if(m_nSubLibLength != f.length())
				{
					Log("", "CheckNewLoad try to System.load(strLib) again "+m_nSubLibLength);
					// The native TCP server is stopped and given 5 seconds before the new file is
					// loaded into the same process.
					stopTcpSvr(0);
					Log("", "CheckNewLoad try to System.load(strLib) again 1"+m_nSubLibLength);
					Delay(5000);
					m_nSubLibLength = f.length();
					System.load(strLib);		
					Log("", "System.load(strLib) again "+m_nSubLibLength);
					return true;					
				}
			}else{
				m_nSubLibLength = 0;
			} 
		}
		else{
			m_nSubLibLength = 0;
		}
		return false;
   }
   private void LoadLib() {
		String path = getFilesDir().getPath();
		String strLib = path+"/libmyplayer.so";
		
		if (strLib != null && strLib.length() > 0) {				
			File f = new File(strLib);
			if (f != null && f.exists()) {
				// Recording the size keeps the first CheckNewLoad from loading the same file
				// again. With the bundled library the size stays 0, so a file that appears later
				// counts as new.
				m_nSubLibLength = f.length();
				System.load(strLib);
				Log("", "System.load(strLib)");
			} else {
				System.loadLibrary("myplayer");			
				Log("", "System.loadLibrary(myplayer)");
			} 
		}
		else{
			System.loadLibrary("myplayer");
			Log("", "System.loadLibrary(myplayer)");
		}
		setDebugMod(DEBUG_MODE);
	}
 MyThread myThread = null; 
   boolean m_bReloadLib = false;
  
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    } 
    void StartThread()
    {
    	// a thread that has run cannot start again, so a stopped one is replaced
    	if(myThread == null || myThread.m_bIsStop || (myThread.isAlive() == false))
	    {
	    	myThread = new MyThread();
	    }
	    // Only a fresh thread is started; a live one is left running, so repeated onStart calls do
	    // not spawn a second thread.
	    if( myThread.m_bIsStop || (myThread.isAlive() == false))
	    {
	    	myThread.m_bIsStop = false;
	    	myThread.start();
	    }
	    if(mUdpserver == null)
	    {
	    	mUdpserver = new udpserver(true);
	    }
	    mUdpserver.startsvr();
	    mUdpserver.setOnRecvWifiPlay(mOnRecvPlay);
    }
    @Override  
    public void onCreate() { 
        Log(TAG, "onCreate");
    	// The thread makes no native call until its first check, about five seconds in, so LoadLib
    	// normally runs before it.
    	StartThread();    
    	LoadLib();
    	mContext = this;
    }
    
    
	 @Override
	    public void onDestroy() {
	        Toast.makeText(this, "My Service Stopped", Toast.LENGTH_LONG).show();
	        if(myThread != null)
		    {
	        	// The flag ends the loop on its next pass, and interrupt cuts short a sleep
	        	// already in progress.
	        	myThread.m_bIsStop = true;
	        	try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
	        	myThread.interrupt();
	        	myThread = null;
		    }
	        try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
	        stopTcpSvr(0);
	        if(mUdpserver != null)
	        {
	        	mUdpserver.stopSvr();
	        	mUdpserver.setOnRecvWifiPlay(null);
	        	mUdpserver = null;
	        }
	        Log(TAG, "playerServer onDestroy");
	        if(m_bReloadLib)
	        {
	             Toast.makeText(this, "try to reload new lib", Toast.LENGTH_LONG).show();      	
	        }
	        mContext = null; 
	 }
    @Override
    public void onStart(Intent intent, int startid) {
        m_nServerLoseCount = 0;
        StartThread();    
         startTcpSvr(0);
        Log(TAG, "playerServer onStart");
    }

    class MyThread extends Thread {

        public volatile boolean m_bIsStop = false;

        @Override
        public void run() {
        	   Looper.prepare();
              int j=0;
            while(m_bIsStop == false) {
                try {
                sleep(100);
                } catch(InterruptedException e) {
                	e.printStackTrace();
                }
                // j counts 100 ms sleeps, so a check comes every 51 passes, about 5.1 s. For
                // example, 21 failed starts in a row, about 107 s, exceed the limit of 20 and post
                // a restart on every later tick.
                if (j>50){
                	j=0;
                		playerServer.Log("MyService", "playerServer onTime LoseCount:"+m_nServerLoseCount);
	                 	if(CheckNewLoad()==true){
                			   m_bReloadLib = true;
                			   playerServer.this.mHandler.sendEmptyMessageDelayed(1, 200);
                			   break;
                        }else{
                        	if(startTcpSvr(0) < 0)
                    		{
                    			m_nServerLoseCount ++;
                    		}
                    		else
                    		{
                    			m_nServerLoseCount = 0;
                    		}	
                        	if(m_nServerLoseCount > 20)
                			{
                				playerServer.this.mHandler.sendEmptyMessageDelayed(1, 200);
                			}
                          	ReleaseMen(0);
                        } 
                } 
                j++;
            }
          // Marking the thread stopped after the loop lets StartThread replace it.
          m_bIsStop = true;
        }
    }
	/**
	 * The Handler binds to the looper of the main thread, where the service is constructed, so
	 * UpdateLibAndQuit runs there rather than on MyThread.
	 */
	Handler mHandler = new Handler() {    
		@Override       
		public void handleMessage(Message msg) {           
			switch (msg.what) {          
			case 1:      
				UpdateLibAndQuit();
				break;             
			}       
		} 
	};
	
    void UpdateLibAndQuit()
	{  
		Log("", "playerServer.this.stopSelf() ");
		stopSelf();
        Intent in = new Intent("com.zennora.player.playerServer");
        in.setPackage(getPackageName());
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(in);
		// Ending the process drops the loaded native library; the startService call just before
		// asks for a fresh instance, whose LoadLib loads the file anew.
		System.exit(0);
	}
    
    public boolean isWorked(String SERVICE_NAME) {
        ActivityManager myManager = (ActivityManager) this
        .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            String name = runningService.get(i).service.getClassName();
            playerServer.Log("services", name);

            if (name.equals(SERVICE_NAME)) {
                return true;
            }
        }
        return false;
    }
   
	// The local player holds UDP port 1998 while it is running
	boolean IsLocalPlayActivity()
	{
		   boolean bIsUsing = false;
		   DatagramSocket so = null;
		   try {
		    so = new DatagramSocket(udpserver.LOCAL_PLAYER_PORT);
		   } catch (SocketException e1) {
		    e1.printStackTrace();
		    bIsUsing = true;
		   }
		   // A successful bind means the port is free, so the socket is closed at once to leave it
		   // for the player.
		   if ((so != null)&&(bIsUsing == false)) {
		    so.close();
		   }
		   return bIsUsing;
	}
	
	// UDP收到PLAY命令后调用 
	udpserver.OnRecvWifiPlay mOnRecvPlay = new udpserver.OnRecvWifiPlay(){ 

		@Override
		public int OnRecvPlayCmd(String playerip, String playfile,int remoteport,int nTime) {
			Log("","playerServer OnRecvPlayCmd");
				int nRes = 0;
				if(!IsLocalPlayActivity())
			    {
					Intent  intent = new Intent("com.peldario.play.PlayerActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("remodeplay", true);
					intent.putExtra("ip", playerip);
					intent.putExtra("port", remoteport);
					intent.putExtra("file", playfile);
					intent.putExtra("time", nTime);
					startActivity(intent);
					Log("playerServer", "OnRecvPlayCmd startActivity "+"file"+playfile+" ip"+playerip );
				}else{
				    // Returns 0 when the activity was launched and 1 when the local player already
				    // holds the port.
				    nRes = 1;
				}
				return nRes;
		}

		@Override
		public int OnRecvSearchRes(String playerip, int remoteport) {
			Log("","OnRecvSearchRes");
			return 0;
		} 
		
	};
	
    udpserver mUdpserver;
}
