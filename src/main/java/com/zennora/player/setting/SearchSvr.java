/*
 * Lists servers found by a UDP search and lets the user bind to one. onCreate starts a search and
 * posts message 1 to the handler two seconds later. Messages 1 and 2 copy the shared udpserver's
 * server list into m_listServer, rebind the adapter, search again and post the next message three
 * seconds later. Message 3 only refreshes the list and stops the title progress. Clicking a remote
 * entry hands it to udpserver as the binding server and closes the screen.
 */
package com.zennora.player.setting;

import android.app.Activity;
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

import com.peldario.play.pro.R;
import com.zennora.player.udpserver;

import java.util.ArrayList;
import java.util.List;

public class SearchSvr extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back detaches the search-result listener before finishing, so udpserver no longer calls
		// into this screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			udpserver.getInstance(false).setOnRecvSearch(null);
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	ListView mListView;
	// refreshes the server list and repeats the search until message 3
	Handler m_notifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what counts the refresh rounds: only 1, 2 and 3 act, and any other value is
			// ignored.
			int nUpdateNum = msg.what;
			if (nUpdateNum > 0 && nUpdateNum < 4) {
				// The list is rebuilt from scratch each round, so entries from earlier rounds are
				// not repeated and servers udpserver no longer reports drop out.
				m_listServer.clear();
				List<udpserver.ServerInfo> servers = udpserver.getInstance(false).getServers();
				for (int i = 0; i < servers.size(); ++i) {
					m_listServer.add(servers.get(i));
				}
				// Setting the same adapter again makes the ListView reload its rows from
				// m_listServer.
				mListView.setAdapter(mAdapter);
				// Example: message 1 searches and posts 2 after 3000 ms, message 2 searches and
				// posts 3, and message 3 ends the cycle, about eight seconds after onCreate.
				if (msg.what < 3 && msg.what > 0) {
					udpserver.getInstance(false).SearchSvr();
					m_notifyHandler.sendEmptyMessageDelayed(msg.what + 1, 3000);
					return;
				} else {
					setProgressBarIndeterminateVisibility(false);
				}
			}
		}
	};

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listServer.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String strIP = "";

			udpserver.ServerInfo info = m_listServer.get(position);

			View view = LayoutInflater.from(SearchSvr.this).inflate(R.layout.textitem, null);

			TextView text = (TextView) view.findViewById(R.id.text);
			if (null != text) {
				strIP = info.m_strIP;
				// A server counts as local when its IP string ends with this device's address as
				// reported by udpserver; a null IP is labelled remote.
				if (info.m_strIP != null && info.m_strIP.endsWith(udpserver.getInstance(false).getLocalIpAddress())) {
					text.setText("local   server " + strIP + "  " + info.m_strPort);
				} else {
					text.setText("remote server " + strIP + "  " + info.m_strPort);
				}
			}

			return view;
		}

	}

	MyAdapter mAdapter = null;
	List<udpserver.ServerInfo> m_listServer = new ArrayList<udpserver.ServerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharefilesearch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		mListView = (ListView) findViewById(R.id.svrlist);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		// set the selector
		mListView.setSelector(R.drawable.list_selector_background);
		mListView.setCacheColorHint(0);
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_divider));

		// The first search starts at once; the first list refresh follows 2000 ms later.
		udpserver.getInstance(false).SearchSvr();

		m_notifyHandler.sendEmptyMessageDelayed(1, 2000);
		setProgressBarVisibility(true);
		setProgressBarIndeterminate(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				udpserver.ServerInfo info = m_listServer.get(position);

				// Local servers and entries with a null IP are ignored and the screen stays open;
				// only a remote server is bound.
				if (info.m_strIP != null && !info.m_strIP.endsWith(udpserver.getInstance(false).getLocalIpAddress())) {
					udpserver.getInstance(false).setBindingSvr(info);
					SearchSvr.this.finish();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pending refresh messages are dropped first, so none reaches the handler and starts
		// another search after the activity is gone.
		m_notifyHandler.removeCallbacksAndMessages(null);
		// A listener whose callbacks do nothing and return 0 replaces the one in place, instead of
		// null.
		udpserver.getInstance(false).setOnRecvSearch(new udpserver.OnRecvWifiPlay() {

			@Override
			public int OnRecvSearchRes(String strIP, int nPort) {
				return 0;
			}

			@Override
			public int OnRecvPlayCmd(String strIP, String strFile, int nPort, int nTime) {
				return 0;
			}
		});

		super.onDestroy();
	}
}
