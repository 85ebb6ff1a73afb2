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
	
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();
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
		if(m_nPage==-1)
			return;
		List<Video> list=null;
		try{
			// Post-increment requests the current page and then advances, so the log shows the
			// following page number. Each page holds up to 50 entries.
			list=VideoUtil.getVideoTopListDay(1, 2, m_nPage++, 50);
			playerServer.Log("","FetchVideo() "+m_nPage+" "+(list!=null?list.size():0));
			if(list==null)
				m_nPage=-1;
			}catch(Exception e){e.printStackTrace();}
		// After an exception the page counter stays advanced and nothing is appended.
		if(list!=null)
			for(int i=0;i<list.size();i++)
				mlstVideo.add(list.get(i));
		// The adapter refresh is posted 500 ms later through the handler, so it is never signalled
		// from inside getView.
		mHandler.sendEmptyMessageDelayed(1, 500);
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
			// FetchVideo returns at once after paging has ended.
			playerServer.Log("","getView "+position);
			// load the next page when nearing the end of the list
			if(position+2>=mlstVideo.size())
				FetchVideo();
			return view;
		}
		
	}
}
