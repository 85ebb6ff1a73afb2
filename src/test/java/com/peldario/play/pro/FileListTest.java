/*
 * Builds a small tree under /mnt/sdcard before each test and removes it afterwards. It then checks
 * what the file list shows: folder and file order, size strings, stored play positions, going into
 * and out of folders, display options read from preferences, and staying in the same folder across
 * pause and resume.
 */
package com.peldario.play.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** The file list over /mnt/sdcard, the tmpfs that ../shared/netns-run gives each run. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	static final File SDCARD = new File("/mnt/sdcard");
	PlayerActivity main;

	/** A file of the given size under /mnt/sdcard, its folders made as needed. */
	public static File make(String path, long size) throws Exception {
		File file = new File(SDCARD, path);
		file.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(size);
		raf.close();
		return file;
	}

	public static void delete(File file) {
		// listFiles is null for a plain file, which ends the recursion before the file itself is
		// deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	@Before
	public void setUp() throws Exception {
		// Marks storage as mounted so the app lists the folder and shows no error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sizes are chosen for the display rules: 10 bytes shows 0KB, 1536 shows 1KB and 2 MiB + 5
		// shows 2MB. notes.txt and .hidden.flv test the filters.
		make("Movies/trailer.avi", 1000);
		make("b.mkv", 2 * 1048576 + 5);
		make("a.mp4", 1536);
		make("notes.txt", 10);
		make(".hidden.flv", 10);
		main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		delete(SDCARD);
	}

	/**
	 * A hidden TextView is recorded as "", so hidden and empty columns compare the same way.
	 */
	static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(textId);
			rows.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
		}
		return rows;
	}

	@Test
	public void listsTheFolderGoesInAndUpAndPlaysAFileFromItsStoredPosition() throws Exception {
		String film = new File(SDCARD, "b.mkv").getPath();
		// Storing position 3 of 20 makes the b.mkv row show "[00:03/00:20]".
		playproxy.getInstance().savePlayTime(film, 20, 3);
		main.findViewById(R.id.btlocalfile).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		FileListActivity screen = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.filelist);

		// With default settings ".." comes first, then folders, then media files by name.
		// ".hidden.flv" sorts before "a.mp4" and notes.txt is not listed.
		assertEquals(List.of("..", "Movies", ".hidden.flv", "a.mp4", "b.mkv"), rows(list, R.id.tvFileName));
		assertEquals(List.of("", "", "0KB", "1KB", "2MB"), rows(list, R.id.tvFileSize));
		assertEquals(List.of("", "", "", "", "[00:03/00:20]"), rows(list, R.id.tvTime));

		// Row 1 is the Movies folder; tapping it opens that folder.
		list.performItemClick(null, 1, 1);
		assertEquals(List.of("..", "trailer.avi"), rows(list, R.id.tvFileName));
		((FileListAdapter) list.getAdapter()).onKey(list, KeyEvent.KEYCODE_BACK, null);
		assertEquals(5, list.getAdapter().getCount());

		// Row 4 is b.mkv. The player intent carries its full path and the stored position, 3.
		list.performItemClick(null, 4, 4);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(FfmpegPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(film, play.getStringExtra("fileName"));
		assertEquals(3, play.getIntExtra("curTime", -1));
	}

	@Test
	public void optionsFilterTheListAndTheRootHasNoParent() {
		// Shows every file type, hides dot files and splits off extensions. The root is
		// /mnt/sdcard, so no ".." row appears.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("setting_key_show_media_file_only", false)
				.putBoolean("setting_key_show_hidefile", false).putBoolean("setting_key_show_file_ext_name", false)
				.putString("setting_key_root", "/mnt/sdcard").commit();
		ListView list = new ListView(main);
		FileListAdapter adapter = new FileListAdapter(main, "/mnt/sdcard");
		list.setAdapter(adapter);
		// notes.txt now appears with its full name and an empty extension column, while media
		// names lose their extension to tvExt.
		assertEquals(List.of("Movies", "a", "b", "notes.txt"), rows(list, R.id.tvFileName));
		assertEquals(List.of("", "mp4", "mkv", ""), rows(list, R.id.tvExt));
		// At the root BACK is not consumed, so the event passes on to the activity.
		assertEquals(false, adapter.onKey(list, KeyEvent.KEYCODE_BACK, null));
	}

	@Test
	public void theFileListReopensAtTheFolderItLastShowed() {
		ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.filelist);
		list.performItemClick(null, 1, 1);
		// Pausing and resuming must keep the Movies folder and must not start any other screen.
		controller.pause().resume();
		FileListActivity screen = controller.get();
		list = (ListView) screen.findViewById(R.id.filelist);
		assertEquals(List.of("..", "trailer.avi"), rows(list, R.id.tvFileName));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
