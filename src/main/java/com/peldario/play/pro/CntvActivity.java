/*
 * Lists six CCTV channels and starts playback of the one tapped. The row count and icons come from
 * ICONS, while the address for a row is read from the cntv_urls array by the same position. That
 * array therefore needs at least six entries, or a tap throws.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The CCTV channels 1 to 6. Their stream addresses are the string-array cntv_urls.
 */
public class CntvActivity extends Activity {
	ListView mListView = null;
	String[] mUrls = null;
	static final int[] ICONS = { R.drawable.cctv_1, R.drawable.cctv_2, R.drawable.cctv_3,
			R.drawable.cctv_4, R.drawable.cctv_5, R.drawable.cctv_6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cntvlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// Loaded once in onCreate, so the click listener can index it directly with the row
		// position.
		mUrls = getResources().getStringArray(R.array.cntv_urls);
		mListView = (ListView) findViewById(R.id.ListView01);
		mListView.setAdapter(new CntvAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// The position is also the index into ICONS, so row 4 shows the cctv_5 icon and
				// plays mUrls[4].
				playproxy.getInstance().playVideo(CntvActivity.this, false, mUrls[position], "", 0);
			}
		});
		mListView.setSelector(R.drawable.list_selector_background);
		// A cache colour hint of 0 makes the list draw over a transparent background while
		// scrolling, so the custom selector and window background stay visible.
		mListView.setCacheColorHint(0);
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
	}

	class CntvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The channel count comes from the icon table, not from the address array.
			return ICONS.length;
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
			// A new row view is inflated for every call and convertView is ignored, so no stale
			// image or label can carry over between rows. The label is numbered from one: position
			// 4 gives "CCTV-5".
			View view = getLayoutInflater().inflate(R.layout.cntvlistitem, null);
			((ImageView) view.findViewById(R.id.ImageView01)).setImageResource(ICONS[position]);
			((TextView) view.findViewById(R.id.TextView01)).setText("CCTV-" + (position + 1));
			return view;
		}
	}
}
