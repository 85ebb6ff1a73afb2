/*
 * Shows the file browser screen: each resume rebuilds a FileListAdapter for the current folder and
 * binds it to the list, and the adapter also handles taps. From onCreate until onDestroy the
 * activity publishes itself through the static m_Activity and PlayerActivity.m_fileList, so the
 * static openFile can start playback through playproxy at the saved position. The options menu
 * offers replaying the last file, a browser, settings, an extra settings screen and exit. Exit and
 * replay return a "file" extra as the activity result and then finish.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.zennora.player.playerServer;
import com.zennora.player.setting.Setting;

public class FileListActivity extends Activity {
	private FileListAdapter m_FileAdapter;
	private ListView m_FileList;
	private String m_CurrentPath;
	/**
	 * Set in onCreate and cleared in onDestroy; openFile passes it to playVideo, so it is null
	 * outside that span.
	 */
	static FileListActivity m_Activity = null;
	String TAG = "FileListActivity";
	public static final int WIFI_PLAY_LAST_FILE_ID = 1;
	public static final int WIFI_BROWSER_ID = 2;
	public static final int WIFI_SETTING_ID = 3;
	public static final int WIFI_EXIT_ID = 4;
	public static final int WIFI_EXT = 5;
	private Menu m_Menu;
	/**
	 * Becomes true once the settings screen is opened from the menu; from then on each resume
	 * checks again whether the replay item should stay.
	 */
	private boolean bSetting = false;
	/**
	 * Request code for the Browser activity started in browser().
	 */
	private static final int WIFI_BROWSER = 0;

	public static SharedPreferencesActivity getSettingPref(Activity ctx) {
		SharedPreferencesActivity settingPref = new SharedPreferencesActivity(
				ctx);
		return settingPref;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filelist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		playerServer.LogI(TAG, "onCreate");
		PlayerActivity.m_fileList = this;
		m_Activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerServer.LogI(TAG, "onResume");
		// m_CurrentPath is assigned only here, so the first resume starts at /mnt/sdcard; later
		// resumes take the path saved in preferences, which FileListAdapter.setDirectory updates
		// on each folder change.
		if (m_CurrentPath != null) {
			m_CurrentPath = FileListActivity.getSettingPref(this).getCurPath();
		} else {
			m_CurrentPath = "/mnt/sdcard";
		}
		setFileList();
		// bSetting is only set from a menu selection, so m_Menu has been stored by
		// onCreateOptionsMenu before this block runs.
		if (bSetting) {
			try {
				// An empty result from fetchDBData(1), or any exception, removes the replay item;
				// removeItem does nothing if the item was never added.
				Cursor cur = playproxy.getInstance().fetchDBData(1);
				if (cur != null) {
					if (!cur.moveToFirst()) {
						m_Menu.removeItem(WIFI_PLAY_LAST_FILE_ID);
					}
					cur.close();
				}
			} catch (Exception e) {
				m_Menu.removeItem(WIFI_PLAY_LAST_FILE_ID);
			}
		}
		// When the shared flag is false, a toast is shown and the flag is reset, so the message
		// appears once rather than on every resume.
		if (!PlayerActivity.bIsPlaySucess) {
			Log.e(TAG, "open failed");
			Toast.makeText(this, R.string.open_failed, Toast.LENGTH_SHORT)
					.show();
			PlayerActivity.bIsPlaySucess = true;
		} else
			playerServer.LogI(TAG, "open ok");
	}

	@Override
	protected void onPause() {
		playerServer.LogI(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both static references are cleared so that openFile and PlayerActivity no longer reach
		// this instance.
		m_Activity = null;
		playerServer.LogI(TAG, "onDestroy");
		PlayerActivity.m_fileList = null;
		super.onDestroy();
	}

	/**
	 * A new adapter is built on every call, so the display preferences and the folder contents are
	 * read again on each resume. The adapter is the click listener, so taps navigate or play
	 * without passing through this activity.
	 */
	private void setFileList() {
		m_FileAdapter = new FileListAdapter(this, m_CurrentPath);
		m_FileList = (ListView) findViewById(R.id.filelist);
		m_FileList.setAdapter(m_FileAdapter);
		m_FileList.setOnItemClickListener(m_FileAdapter);
		m_FileList.setSelector(R.drawable.list_selector_background);
		// A cache colour hint of 0 keeps the list background transparent while it scrolls.
		m_FileList.setCacheColorHint(0);
		m_FileList.setDivider(this.getResources().getDrawable(
				R.drawable.listview_divider));
	}

	
	/**
	 * The replay item is added only when fetchDBData(1) returns a row. Any exception from that
	 * lookup is swallowed so the rest of the menu is still built. The menu is kept for onResume to
	 * prune.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		m_Menu = menu;
		try {
			Cursor cur = playproxy.getInstance().fetchDBData(1);
			if (cur != null) {
				if (cur.moveToFirst()) {
					menu.add(0, WIFI_PLAY_LAST_FILE_ID, 0,
							R.string.play_last_file).setIcon(
							R.drawable.ic_menu_restore_video_links); // 播放最后一个播放的文件
				}
				cur.close();
			}
		} catch (Exception e) {
		}
		menu.add(0, WIFI_BROWSER_ID, 0, R.string.browser).setIcon(
				R.drawable.ic_menu_search); // 浏览
		menu.add(0, WIFI_EXIT_ID, 0, R.string.exit).setIcon(
				R.drawable.ic_menu_cancel); // 退出程序
		menu.add(0, WIFI_SETTING_ID, 0, R.string.setting).setIcon(
				R.drawable.ic_menu_setting); // 设置
		menu.add(0, WIFI_EXT, 0, "\u93c7\u6751\ue64b").setIcon(
				R.drawable.ic_menu_setting);
		return true;
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Exit reports RESULT_OK with an empty "file" extra.
		case WIFI_EXIT_ID: {
			Intent intent = new Intent();
			intent.putExtra("file", "");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
		case WIFI_SETTING_ID: {
			bSetting = true;
			startActivity(new Intent(this, Setting.class));
			break;
		}
		// Replay returns column index 1 of the fetched row as the "file" extra; when the cursor is
		// null the activity stays open.
		case WIFI_PLAY_LAST_FILE_ID: {
			Cursor cur = playproxy.getInstance().fetchDBData(1);
			Intent intent = new Intent();
			if (cur != null) {
				intent.putExtra("file", cur.getString(1));
				cur.close();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		}
		case WIFI_BROWSER_ID: {
			playerServer.LogI(TAG, "broser");
			browser();
			break;
		}

		case WIFI_EXT: {
			startActivity(new Intent(this, ExtSetting.class));
			break;
		}
		default:
			break;
		}
		// Every branch ends here and returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static so the adapter can call it. It looks up the saved position for the path and starts
	 * playback with m_Activity as context, so this activity must be alive.
	 */
	public static void openFile(String file) {
		Log.d("FileListActivity", "open file:" + file);
		Intent intent = new Intent();
		intent.putExtra("file", file);
		int nTime = playproxy.getInstance().getLastPlayTime(file);
		playproxy.getInstance()
				.playVideo(m_Activity, false, file, null, nTime);
	}

	/**
	 * Starts Browser for a result with request code WIFI_BROWSER.
	 */
	private void browser() {
		Log.d(TAG, "go to browser");
		Intent intent = new Intent(this, Browser.class);
		startActivityForResult(intent, WIFI_BROWSER);
	}
}
