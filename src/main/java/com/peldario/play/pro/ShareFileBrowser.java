/*
 * Lists the files that one remote server, given by the "ip" extra, shares, and plays the one
 * tapped. onCreate seeds the list with a "camera" entry at position 0, registers a share-file
 * listener on the udpserver singleton, and requests the list with the password stored for that IP.
 * Replies arrive off the main thread and are posted to mHandler, which appends each name and
 * schedules a redraw 1 s after the last reply. A "psw error" reply opens a dialog that saves a new
 * password and asks again. onDestroy drops pending handler work and detaches the listener.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.player.playerServer;
import com.zennora.player.udpserver;

import java.util.ArrayList;
import java.util.List;

public class ShareFileBrowser extends Activity {

	ListView mShareFiles = null;
	String m_strIP = "";
	int nPort = 0;
	
	/**
	 * Message 1 reattaches the adapter to the same list, a full redraw that runs only 1 s after
	 * the latest reply.
	 */
	Handler	mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				mAddapter.SetData(mListShareFiles);
				mShareFiles.setAdapter(mAddapter);
				break;
			}
		}
	};

	ShareFileAddapter mAddapter = null;
	List<String> mListShareFiles = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharefilebrowser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		mShareFiles = (ListView)findViewById(R.id.sharefiles);
		
		
		mAddapter = new ShareFileAddapter();
		mShareFiles.setAdapter(mAddapter);
		
		
		m_strIP = getIntent().getStringExtra("ip");
		nPort = getIntent().getIntExtra("port", 0);
		
		// Placeholder at index 0; the click handler treats position 0 as the server's camera
		// stream, not as a shared file.
		mListShareFiles.add("camera");
		mAddapter.SetData(mListShareFiles);
		
		udpserver.getInstance(false).setOnRecvShareSearch(new udpserver.OnRecvShareFile() {
			
			@Override
			public int OnRecvShareFiles(final String strFileName,String strIP) {
		    	// The literal reply "psw error" marks a rejected password rather than a file name.
		    	if(strFileName.equals("psw error")){
		    		playerServer.Log("", "Password Error");
		    		mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							InputPassword();
						}
					});
		    		
		    		
		    	}else {
		    		// the list belongs to the main thread, which draws it
		    		mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListShareFiles.add(strFileName);
							mAddapter.notifyDataSetChanged();
						}
					});
		    		
		    		// Removing the pending message before resending it delays the redraw: five
		    		// replies 200 ms apart cause one redraw 1 s after the last.
		    		mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				return 0;
			}
		});
		
		mShareFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(position == 0){
					// The camera entry plays an RTSP stream on port 8554 of the server IP through
					// the ffmpeg player, starting at 0.
					m_strFileNameString = "rtsp://"+m_strIP+":8554/test.264";
					
					playproxy.getInstance().goToFfmpegPlayer(ShareFileBrowser.this, false, m_strFileNameString, null, 0);
				}else {
					// Other rows pass the listed name, the server IP and a wifi flag to playproxy
					// through playSharedFile.
					m_strFileNameString = mListShareFiles.get(position);
					if(m_strFileNameString != null){
						
						playSharedFile();
					}
				}
				
			}
			
		});
		
		
		mShareFiles.setSelector(R.drawable.list_selector_background);
		mShareFiles.setCacheColorHint(0);
		mShareFiles.setDivider(this.getResources().getDrawable(R.drawable.listview_divider));
		
		// Passwords are kept per server under the key "psw:" plus the IP; "none1" is sent when
		// none has been saved.
		String strPSW = playproxy.getInstance().getPreferencesValue(ShareFileBrowser.this, "psw:"+m_strIP,"none1");
		udpserver.getInstance(false).GetShareFiles(m_strIP, 1999,strPSW );
		
	}
	
	/**
	 * OK saves the typed text as this server's password and repeats the request. Cancel closes the
	 * browser. Dismissing with back does nothing, leaving the list as it is.
	 */
	void InputPassword(){
		playerServer.Log("", "InputPassword");
		LayoutInflater factory = getLayoutInflater();
		final ViewGroup mViewGroup = (ViewGroup)factory.inflate(R.layout.inputpsw, null);
    	final EditText mEditText = (EditText)mViewGroup.findViewById(R.id.EditText01);
    	
    	new AlertDialog.Builder(this)
      .setTitle("Password error")
      .setView(mViewGroup)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
          public void onClick(DialogInterface dialog, int which) { 
             playproxy.getInstance().SaveStringPreference(ShareFileBrowser.this, "psw:"+m_strIP, mEditText.getText().toString());
             udpserver.getInstance(false).GetShareFiles(m_strIP, 1999,mEditText.getText().toString());
          } 
      })
      .setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
	})
      .setNegativeButton("cancel", new DialogInterface.OnClickListener() { 
          public void onClick(DialogInterface dialog, int which) {
              finish();
          } 
      })
.show();
    	
	}
	
	/**
	 * SetData stores a reference to the activity's list, not a copy, so names added there appear
	 * after notifyDataSetChanged. getItem returns null, so rows are read from the list directly.
	 */
	class ShareFileAddapter extends BaseAdapter{

		List<String> mListShareFiles = new ArrayList<String>();
		
		void SetData(List<String> lst){
			mListShareFiles = lst;
		}
		@Override
		public int getCount() {
			return mListShareFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(ShareFileBrowser.this).inflate(R.layout.textitem, null);
			
			
	        
			
			TextView mTextView = (TextView) view.findViewById(R.id.text);
	        if (mTextView != null) {
	        		mTextView.setText(mListShareFiles.get(position));



	        }
			return view;
		}
		
	}
	
	String m_strFileNameString ="";
	/**
	 * Wifi playback from the start of the file last chosen, at the IP of the server being browsed.
	 */
	private void playSharedFile() {
        playproxy.getInstance().playVideo(ShareFileBrowser.this,
        		true,
        		m_strFileNameString,
        		m_strIP,
				0);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null)
		{	
			// Drops posted runnables and the delayed redraw, so none of them touch the adapter
			// nulled just below.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
		mAddapter = null;
		
		udpserver.getInstance(false).setOnRecvShareSearch(null);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		
	
	}

  /**
   * Scans at most 30 running services for an exact class-name match.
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
