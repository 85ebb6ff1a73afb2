/*
 * Tests the settings screen and the preference rules behind it. setUp mounts storage, creates
 * /mnt/sdcard/Movies as a real folder to choose, creates the main activity and then Setting, and
 * keeps the default preferences; tearDown removes the folders again. The tests click preferences
 * through onPreferenceTreeClick, operate the latest AlertDialog, and read the results through the
 * preferences, the history database, toasts and started intents, while SharedPreferencesActivity
 * gives the stored root, current path and seek interval.
 */
package com.zennora.player.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldario.play.pro.PlayerActivity;
import com.peldario.play.pro.R;
import com.peldario.play.pro.SharedPreferencesActivity;
import com.peldario.play.pro.playproxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * A folder that exists under /mnt/sdcard, so it is a root that can be kept; tearDown deletes
	 * it and then its parent, which works only when nothing else is left in /mnt/sdcard.
	 */
	static final File MOVIES = new File("/mnt/sdcard/Movies");
	ActivityController<Setting> controller;
	Setting setting;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MOVIES.mkdirs();
		Robolectric.buildActivity(PlayerActivity.class).setup();
		controller = Robolectric.buildActivity(Setting.class).setup();
		setting = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(setting);
	}

	@After
	public void tearDown() {
		MOVIES.delete();
		MOVIES.getParentFile().delete();
	}

	void click(String key) {
		// Calls the handler a tap on the preference would call.
		setting.onPreferenceTreeClick(setting.getPreferenceScreen(), setting.findPreference(key));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void eachPreferenceDoesItsJob() {
		// These keys only have to be present on the screen.
		String[] options = { "setting_key_show_media_file_only", "setting_key_show_file_ext_name", "setting_key_show_hidefile",
				"setting_key_show_battery_ornot", "play_hightguality_ornot", "try_httpmode_ornot", "allow_remote_seek",
				"allow_remote_open_whileplaying", "setting_key_btn_seek_interval" };
		for (String key : options)
			assertTrue(key, setting.findPreference(key) != null);

		click("setting_key_about");
		assertEquals(setting.getString(R.string.dialog_instructions), shadowOf(dialog()).getMessage().toString());

		// Stores one history row, so that clearing has something to remove.
		playproxy.getInstance().savePlayTime("/v/a.mkv", 100, 10);
		click("setting_key_clear_history");
		// An empty result cursor cannot move to its first row.
		assertFalse(playproxy.getInstance().fetchAllDBData().moveToFirst());
		assertEquals("History cleared", ShadowToast.getTextOfLatestToast());

		click("setting_key_root");
		assertEquals(GetRoot.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		click("setting_key_search_server");
		assertEquals(SearchSvr.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		// The password is saved under psw:local, the key the sharing service checks.
		click("setting_key_sharefile_password");
		((EditText) dialog().findViewById(R.id.EditText01)).setText("secret");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("secret", prefs.getString("psw:local", null));

		click("setting_key_setting_clean");
		// Cleaning removes the stored preferences and closes the screen.
		assertFalse(prefs.contains("psw:local"));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void theSeekIntervalDialogShowsTheStoredValueAndOnlyOkStoresADrag() {
		SharedPreferencesActivity settingPref = new SharedPreferencesActivity(setting);
		// The interval is stored before a new Setting is built, so its dialog opens on 30.
		settingPref.setSeekInterval(30);
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		Preference interval = setting.findPreference("setting_key_btn_seek_interval");
		// Each round is {button, dragged progress, expected stored interval}: Cancel after
		// dragging to 120 keeps 30, OK after dragging to 45 stores 45.
		int[][] rounds = { { DialogInterface.BUTTON_NEGATIVE, 120, 30 }, { DialogInterface.BUTTON_POSITIVE, 45, 45 } };
		for (int[] round : rounds) {
			interval.performClick(setting.getPreferenceScreen());
			SeekBar bar = (SeekBar) dialog().findViewById(R.id.seekbar);
			// The label is checked only before the first drag, when it still shows the stored 30.
			if (round[0] == DialogInterface.BUTTON_NEGATIVE)
				assertEquals("30seconds", ((TextView) dialog().findViewById(R.id.seekbartext)).getText().toString());
			bar.setProgress(round[1]);
			// setProgress does not end a drag, so the listener's onStopTrackingTouch is called by
			// hand.
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			dialog().getButton(round[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(round[2], settingPref.getSeekInterval());
		}
	}

	@Test
	public void theRootChooserPicksAFolderThatTheFileListThenStartsFrom() throws Exception {
		File notes = new File("/mnt/sdcard/notes.txt");
		// A plain file next to Movies, to show that the chooser lists files too.
		notes.createNewFile();
		GetRoot chooser = Robolectric.buildActivity(GetRoot.class).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.ListView01);
		// The chooser opens on "/" and /mnt/sdcard; tapping row 1 enters /mnt/sdcard, where Movies
		// and notes.txt are rows 1 and 2.
		assertEquals(new File("/"), list.getAdapter().getItem(0));
		assertEquals(new File("/mnt/sdcard"), list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertEquals(MOVIES, list.getAdapter().getItem(1));
		assertEquals(notes, list.getAdapter().getItem(2));
		// Removed here so that tearDown can delete /mnt/sdcard.
		notes.delete();
		// A long press on row 1 selects Movies, and Button01 confirms it as the root, with a toast
		// and the chooser finishing.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		chooser.findViewById(R.id.Button01).performClick();
		assertEquals("Root folder: /mnt/sdcard/Movies", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());

		SharedPreferencesActivity settingPref = new SharedPreferencesActivity(setting);
		assertEquals("/mnt/sdcard/Movies", settingPref.getExternalStoragePath());
		// Pausing and resuming Setting makes it show the new root in the summary.
		controller.pause().resume();
		assertEquals("Current root: /mnt/sdcard/Movies", setting.findPreference("setting_key_root").getSummary().toString());
		// Back is consumed (true) and finishes the screen.
		assertTrue(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void theRootIsAnExistingFolderUnderSdcardOnMountedStorageElseSlash() {
		SharedPreferencesActivity settingPref = new SharedPreferencesActivity(setting);
		// An existing folder under /mnt/sdcard is kept; a missing folder under it, or any folder
		// outside it such as /mnt, gives "/".
		String[][] cases = { { "/mnt/sdcard/Movies", "/mnt/sdcard/Movies" }, { "/mnt/sdcard/none", "/" }, { "/mnt", "/" } };
		for (String[] root : cases) {
			settingPref.setRoot(root[0]);
			assertEquals(root[0], root[1], settingPref.getExternalStoragePath());
		}
		settingPref.setRoot("/mnt/sdcard/Movies");
		// A current path outside the root is not kept, and the root is returned instead.
		settingPref.setCurPath("/data/elsewhere");
		assertEquals("/mnt/sdcard/Movies", settingPref.getCurPath());
		// A path inside the root is kept even though that folder does not exist.
		settingPref.setCurPath("/mnt/sdcard/Movies/new");
		assertEquals("/mnt/sdcard/Movies/new", settingPref.getCurPath());
		// With storage removed the root is "/" even when the stored folder exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("/", settingPref.getExternalStoragePath());
	}
}
