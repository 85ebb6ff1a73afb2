/*
 * Finds share servers by sending a UDP search and lists the IP of each server that answers.
 * onCreate registers a search listener, searches at once and again 2 s later through handler
 * message 2. Each reply is posted to the main thread, added once per IP, and triggers a redraw 1 s
 * after the latest reply. Tapping a row opens ShareFileBrowser for that IP, and the back key
 * detaches the listener before finishing.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.player.playerServer;
import com.zennora.player.udpserver;

import java.util.ArrayList;
import java.util.List;

public class ShareFileSearch extends Activity {

	ListView mListView = null;
	List<String> mListShareIP = new ArrayList<String>();
	ShareFileAddapter mAddapter = null;
	
	/**
	 * Message 1 attaches the adapter and redraws; message 2 repeats the search once, since nothing
	 * sends it again.
	 */
	Handler	mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				mAddapter.SetData(mListShareIP);
				mListView.setAdapter(mAddapter);
				break;
			case 2:
				udpserver.getInstance(false).SearchSvr();
				break;
			}		
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The listener is detached first, so replies arriving while finishing add nothing.
			udpserver.getInstance(false).setOnRecvSearch(null);
			
			mHandler.removeMessages(1);
			playerServer.Log("", "onBackPressed");
			Intent in = new Intent();
			in.putExtra("file", "");
			// Returns RESULT_OK with an empty "file" extra.
			setResult(RESULT_OK,in);

			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharefilesearch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		mListView = (ListView)findViewById(R.id.svrlist);
		
		// The adapter is attached only by message 1, so the list stays empty until 1 s after the
		// first reply.
		mAddapter = new ShareFileAddapter();
		
		udpserver.getInstance(false).setOnRecvSearch(new udpserver.OnRecvWifiPlay() {
			
			@Override
			public int OnRecvSearchRes(final String strIP, int nUdpPort) {
				// the list belongs to the main thread, which draws it
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Linear duplicate check: a second reply from an IP already listed returns
						// before adding or redrawing.
						for(int i=0;i<mListShareIP.size();i++){
							if(mListShareIP.get(i).equals(strIP)){
								return;
							}
						}
				
						mListShareIP.add(strIP);
						mAddapter.notifyDataSetChanged();
				
				
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				});
				return 0;
			}
			
			@Override
			public int OnRecvPlayCmd(String strIP, String strFileName,
					int nPort,int nTime) {
				return 0;
			}
		});
	
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Guards against a position past the list's end.
				if(mListShareIP.size() > position){
					String strIp = mListShareIP.get(position);
					
					
					Intent in = new Intent();
					in.putExtra("ip", strIp);
					// ShareFileBrowser receives this port as its "port" extra.
					in.putExtra("port", 1999);
					in.setClass(ShareFileSearch.this, ShareFileBrowser.class);
					startActivity(in);
					
				}
			}
			
		});
		
		udpserver.getInstance(false).SearchSvr();
		// Second search 2 s after the first, which gives servers that missed the first one another
		// chance to answer.
		mHandler.sendEmptyMessageDelayed(2, 2000);

		mListView.setSelector(R.drawable.list_selector_background);
		mListView.setCacheColorHint(0);
		mListView.setDivider(this.getResources().getDrawable(R.drawable.listview_divider));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null)
		{	
			mHandler.removeCallbacksAndMessages(null);
		}
		
		udpserver.getInstance(false).setOnRecvSearch(null);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		

	
	}

	
	/**
	 * Holds the activity's own list through SetData, so IPs added there show once
	 * notifyDataSetChanged runs.
	 */
	class ShareFileAddapter extends BaseAdapter{

		List<String> mListShareIP = new ArrayList<String>();
		
		void SetData(List<String> lst){
			mListShareIP = lst;
		}
		@Override
		public int getCount() {
			return mListShareIP.size();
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
			
			View view = LayoutInflater.from(ShareFileSearch.this).inflate(R.layout.textitem, null);
			
			
	        
			
			TextView mTextView = (TextView) view.findViewById(R.id.text);
	        if (mTextView != null) {
	        		
	        		String strIP = mListShareIP.get(position);
	        		
	        		// Suffix match against the device's own address: a matching entry is labelled
	        		// local, and any other is labelled remote.
	        		if(strIP.endsWith(udpserver.getInstance(false).getLocalIpAddress())){
		        		mTextView.setText("local   server "+strIP);
	        		}else{
	        			mTextView.setText("remote server "+strIP);
	        		}

	        }
			return view;
		}
		
	}
}
