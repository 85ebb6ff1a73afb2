/*
 * Covers PlayerActivity as the app's entry point. It checks the file list menu, including "play
 * last file" and "exit" results passed back to the main screen, and the screens and service that
 * menu opens. It also checks VIEW intents with a file path or a content URI, and the play history
 * kept by playproxy. A small ContentProvider answers content URI lookups.
 */
package com.peldario.play.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;

import com.zennora.player.setting.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/** The host's media store: each content URI stands for /mnt/sdcard/<last segment>.mkv. */
	public static class MediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/mnt/sdcard/" + uri.getLastPathSegment() + ".mkv" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * A new menu is built on every call, because which items appear depends on the stored history
	 * at that moment.
	 */
	Menu menu(FileListActivity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void playLastFileFromTheFileListMenuPlaysRowOneAndExitPlaysNothing() {
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		PlayerActivity main = controller.get();
		main.findViewById(R.id.btlocalfile).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		FileListActivity screen = Robolectric.buildActivity(FileListActivity.class, request.intent).setup().get();
		// With no play history yet, the menu has no "play last file" item.
		assertNull(menu(screen).findItem(FileListActivity.WIFI_PLAY_LAST_FILE_ID));

		playproxy.getInstance().savePlayTime("/v/first.mkv", 100, 40);
		playproxy.getInstance().savePlayTime("/v/last.mkv", 100, 20);
		Menu menu = menu(screen);
		// Choosing the item finishes the list. The test hands the result to the main screen, which
		// starts the last saved file, /v/last.mkv, at 20 seconds on resume.
		screen.onOptionsItemSelected(menu.findItem(FileListActivity.WIFI_PLAY_LAST_FILE_ID));
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.pause().resume();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals("/v/last.mkv", play.getStringExtra("fileName"));
		assertEquals(20, play.getIntExtra("curTime", -1));

		screen = Robolectric.buildActivity(FileListActivity.class, request.intent).setup().get();
		// Exit also returns RESULT_OK, but after that result the main screen starts nothing on
		// resume.
		screen.onOptionsItemSelected(menu(screen).findItem(FileListActivity.WIFI_EXIT_ID));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// Clears intents recorded earlier, so the null check below sees only what the resume
		// starts.
		shadowOf(main).clearNextStartedActivities();
		controller.pause().resume();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theFileListMenuOpensBrowserSettingsAndTheServiceSwitches() {
		Robolectric.buildActivity(PlayerActivity.class).setup();
		FileListActivity screen = Robolectric.buildActivity(FileListActivity.class).setup().get();
		Menu menu = menu(screen);
		// Four items with their icons; settings and the service screen use the same icon.
		int[] ids = { FileListActivity.WIFI_BROWSER_ID, FileListActivity.WIFI_EXIT_ID, FileListActivity.WIFI_SETTING_ID,
				FileListActivity.WIFI_EXT };
		int[] icons = { R.drawable.ic_menu_search, R.drawable.ic_menu_cancel, R.drawable.ic_menu_setting,
				R.drawable.ic_menu_setting };
		assertEquals(ids.length, menu.size());
		for (int i = 0; i < ids.length; i++)
			assertEquals(icons[i], shadowOf(menu.findItem(ids[i]).getIcon()).getCreatedFromResId());

		Class<?>[] screens = { Browser.class, Setting.class, ExtSetting.class };
		int[] items = { FileListActivity.WIFI_BROWSER_ID, FileListActivity.WIFI_SETTING_ID, FileListActivity.WIFI_EXT };
		for (int i = 0; i < items.length; i++) {
			screen.onOptionsItemSelected(menu.findItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
		((EditText) browser.findViewById(R.id.UrlEditor)).setText("rtsp://127.0.0.1:8554/live");
		browser.findViewById(R.id.OpenUrlBtn).performClick();
		Intent play = shadowOf(browser).getNextStartedActivity();
		assertEquals(SystemPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("rtsp://127.0.0.1:8554/live", play.getStringExtra("fileName"));

		// Stop is tapped only after the ActivityManager shadow lists playerServer as running. The
		// stop intent must carry the same action as the start intent.
		ExtSetting more = Robolectric.buildActivity(ExtSetting.class).setup().get();
		more.findViewById(R.id.startsvr).performClick();
		assertEquals("com.zennora.player.playerServer", shadowOf(more).getNextStartedService().getAction());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(more, "com.zennora.player.playerServer");
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		services.add(running);
		shadowOf((ActivityManager) more.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
		more.findViewById(R.id.stopsvr).performClick();
		assertEquals("com.zennora.player.playerServer", shadowOf(more).getNextStoppedService().getAction());
	}

	@Test
	public void aViewIntentFromAnotherAppPlaysItsFileOrContentUri() {
		// The manifest routes this video VIEW intent to PlayerActivity, which passes the path on
		// unchanged as fileName.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("/mnt/sdcard/clip.avi"), "video/avi");
		assertEquals(PlayerActivity.class.getName(),
				Robolectric.buildActivity(Activity.class).get().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
		assertEquals("/mnt/sdcard/clip.avi", shadowOf(main).getNextStartedActivity().getStringExtra("fileName"));

		// For a content URI the path comes from the registered provider, so ".../42" plays
		// /mnt/sdcard/42.mkv.
		Robolectric.setupContentProvider(MediaStore.class, "media");
		view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/42"));
		main = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
		assertEquals("/mnt/sdcard/42.mkv", shadowOf(main).getNextStartedActivity().getStringExtra("fileName"));
	}

	@Test
	public void rowOneHoldsTheLastFileAndPositionsNearTheEndStartOver() {
		Robolectric.buildActivity(PlayerActivity.class).setup();
		playproxy proxy = playproxy.getInstance();
		proxy.savePlayTime("/v/a.mkv", 100, 10);
		proxy.savePlayTime("/v/b.mkv", 100, 50);
		proxy.savePlayTime("/v/a.mkv", 100, 30);
		List<String> names = new ArrayList<String>();
		// Row one is the last file saved (a.mkv at 30), followed by the stored entries. Saving
		// a.mkv again replaced its 10 with 30 rather than adding a record.
		Cursor cursor = proxy.fetchAllDBData();
		while (cursor.moveToNext())
			names.add(cursor.getString(1) + "@" + cursor.getInt(2));
		cursor.close();
		assertEquals(List.of("/v/a.mkv@30", "/v/a.mkv@30", "/v/b.mkv@50"), names);
		assertEquals(30, proxy.getLastPlayTime("/v/a.mkv"));
		// Position 96 of 100 is treated as finished and read back as 0; a path never saved also
		// reads 0.
		proxy.savePlayTime("/v/b.mkv", 100, 96);
		assertEquals(0, proxy.getLastPlayTime("/v/b.mkv"));
		assertEquals(0, proxy.getLastPlayTime("/v/never.mkv"));
		// After deleteAllDBData the cursor has no rows, not even the last-file row.
		proxy.deleteAllDBData();
		assertFalse(proxy.fetchAllDBData().moveToFirst());
	}
}
