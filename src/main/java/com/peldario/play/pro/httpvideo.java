package com.peldario.play.pro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.Video;
import com.valririo.VideoUtil;
import com.zennora.player.playerServer;

import java.util.ArrayList;
import java.util.List;

public class httpvideo extends Activity {
	ListView mListView=null;
	List<Video> mlstVideo=new ArrayList<Video>();
	HttpAdapter mAdapter=null;
	/**
	 * Next page to request, starting at 1. -1 means a fetch returned null and paging has ended.
	 */
	int m_nPage=1; 
	/** True while a page is being fetched, so that one page is asked for once. */
	boolean m_bFetching=false;
	
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// a fetched page: null ends paging, a list is appended and the next page follows
				List<Video> list=(List<Video>) msg.obj;
				if(list==null)
					m_nPage=-1;
				else
				{
					mlstVideo.addAll(list);
					m_nPage++;
				}
				m_bFetching=false;
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				// the fetch failed: the same page is asked for again when the list nears its end
				m_bFetching=false;
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cntvlist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		mListView=(ListView) findViewById(R.id.ListView01);
		mAdapter=new HttpAdapter();
		mListView.setAdapter(mAdapter);
		
		FetchVideo();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Video v=mlstVideo.get(position);
				if(v!=null)
				{
					// Plays the mobile URL of the tapped entry.
					playproxy.getInstance().playVideo(httpvideo.this, false, v.getMobileUrl(), "", 0);
				}
			}
		});
		
		mListView.setSelector(R.drawable.list_selector_background);
		mListView.setCacheColorHint(0);
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
	}
	
	void FetchVideo()
	{
		if(m_nPage==-1||m_bFetching)
			return;
		m_bFetching=true;
		final int nPage=m_nPage;
		// The page is fetched off the main thread and handed to the handler, so the list grows
		// and the adapter is signalled on the main thread, never from inside getView. Each page
		// holds up to 50 entries.
		new Thread(){
			@Override
			public void run() {
				try{
					List<Video> list=VideoUtil.getVideoTopListDay(1, 2, nPage, 50);
					playerServer.Log("","FetchVideo() "+nPage+" "+(list!=null?list.size():0));
					mHandler.obtainMessage(1, list).sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	

	class HttpAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return mlstVideo.size();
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
			LayoutInflater inflater=httpvideo.this.getLayoutInflater();
			View view=inflater.inflate(R.layout.cntvlistitem, null);
			ImageView mImageview=(ImageView) view.findViewById(R.id.ImageView01);
			TextView mTextview=(TextView) view.findViewById(R.id.TextView01);
			Video v=mlstVideo.get(position);
			if(v!=null)
			{
				mImageview.setImageResource(R.drawable.hdtv);
				mTextview.setText(
						(position + 1) + ". " + v.getSubjectTitle() + "\r\n    " + v.getScore() + "\u5206 \u64ad\u653e" + v.getPlayNum()
								);
			}
			// With 50 entries loaded, drawing position 48 or 49 triggers the next fetch.
			// FetchVideo returns at once after paging has ended or while a page is on its way.
			playerServer.Log("","getView "+position);
			// load the next page when nearing the end of the list
			if(position+2>=mlstVideo.size())
				FetchVideo();
			return view;
		}
		
	}
}
