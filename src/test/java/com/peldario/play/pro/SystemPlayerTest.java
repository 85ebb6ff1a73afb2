/*
 * Drives the player screens as the app does: playproxy.playVideo picks a player activity from the
 * path, the test builds that activity from the captured intent, then plays the host's part by
 * firing surface callbacks and MediaPlayer listeners. setUp records every MediaPlayer that
 * Robolectric creates in media, so after surfaceCreated the test controls the player that the
 * screen made. Every player screen built is added to opened so tearDown can close it. After each
 * action the main looper is idled so that work the screens post to it runs before the asserts.
 */
package com.peldario.play.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemPlayerTest {
	PlayerActivity main;
	/**
	 * Holds the most recently constructed MediaPlayer; a screen that creates more than one leaves
	 * only the last one here.
	 */
	MediaPlayer media;
	/**
	 * Controllers in build order; aViewIntentWithOtherExtrasPlaysItsAddress relies on its own
	 * player being at index 0.
	 */
	List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		// The listener is replaced in each setUp, so media always belongs to the current test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = player);
	}

	/** Closes the players a test opened, whose timers would run on into the next test. */
	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> player : opened)
			player.pause().stop().destroy();
	}

	/** Plays the file the way the app does, and opens the player screen it asks for. */
	Activity play(String path, Class<?> screen) {
		// false means local play, with no address and a start time of 0; this only queues an
		// intent on main and builds nothing.
		playproxy.getInstance().playVideo(main, false, path, null, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the whole start-up lifecycle, so the player's views exist before the test
		// touches them.
		opened.add(Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** The host's part: the surface appears, and then MediaPlayer reports it is prepared. */
	static void surfaceCreated(Activity player) {
		SurfaceView view = (SurfaceView) player.findViewById(R.id.video_system);
		// The fake holder never reports a surface by itself; calling each registered callback is
		// what lets the screen go on to open its file.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
	}

	@Test
	public void playsWhenTheSurfaceIsThereAndOffersTheControls() throws Exception {
		// ShadowMediaPlayer only accepts a data source that has registered media info; this one
		// lasts 30000 ms and prepares with 0 ms delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/mnt/sdcard/clip.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// A seek interval of 5 seconds makes one forward click move the position from 0 to 5000
		// ms.
		new SharedPreferencesActivity(main).setSeekInterval(5);
		Activity player = play("/mnt/sdcard/clip.mp4", SystemPlayer.class);
		surfaceCreated(player);
		shadowOf(media).invokePreparedListener();
		assertTrue(media.isPlaying());
		SeekBar seek = (SeekBar) player.findViewById(R.id.seek_system);
		// 30000 ms / 1000 = 30, so the seek bar counts whole seconds.
		assertEquals(30, seek.getMax());
		assertEquals(View.GONE, player.findViewById(R.id.progress_indicator_system).getVisibility());

		player.findViewById(R.id.BtnPlay_system).performClick();
		assertFalse(media.isPlaying());
		// FfmpegPlayerTest.image returns the drawable resource on the button; after a pause it
		// shows the play image.
		assertEquals(R.drawable.video_player_control_play_h, FfmpegPlayerTest.image(player, R.id.BtnPlay_system));
		player.findViewById(R.id.BtnPlay_system).performClick();
		assertTrue(media.isPlaying());

		player.findViewById(R.id.BtnSeek_system).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, media.getCurrentPosition());
		player.findViewById(R.id.BtnSeekBack_system).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, media.getCurrentPosition());
		// setProgress alone does not seek; the seek happens in onStopTrackingTouch, where 12
		// seconds becomes 12000 ms.
		seek.setProgress(12);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12000, media.getCurrentPosition());
		// m_Player is read by reflection because the size-change listener is only reachable
		// through it; a size change must leave the position at 12000.
		Field surface = SystemPlayer.class.getDeclaredField("m_Player");
		surface.setAccessible(true);
		((MediaPlayer.OnVideoSizeChangedListener) surface.get(player)).onVideoSizeChanged(media, 640, 360);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12000, media.getCurrentPosition());
		// Waiting 1200 ms lets the screen's timer run at least once, refreshing the bar from the
		// player: 12000 ms gives progress 12.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, seek.getProgress());

		// Each click moves to the next display mode and names it in a toast, in this fixed order.
		for (String toast : new String[] { "Fill screen", "Original size", "Fit to screen" }) {
			player.findViewById(R.id.BtnFullScreen_system).performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}

		// Back finishes the screen, returns the position in seconds as curTime, and makes
		// playproxy remember it for this path.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertEquals(12, shadowOf(player).getResultIntent().getIntExtra("curTime", -1));
		assertEquals(12, playproxy.getInstance().getLastPlayTime("/mnt/sdcard/clip.mp4"));
	}

	@Test
	public void theBatteryLineShowsWhenItsOptionIsOnAndTheEndShowsPlay() throws Exception {
		// This preference turns on the message line that shows the battery level.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("setting_key_show_battery_ornot", true).commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/mnt/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(20000, 0));
		Activity player = play("/mnt/sdcard/song.mp3", SystemPlayer.class);
		surfaceCreated(player);
		shadowOf(media).invokePreparedListener();
		// Level 40 of scale 100 is shown as 40%.
		player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
		// After completion the play button must show the play image again, as it does after a
		// pause.
		shadowOf(media).invokeCompletionListener();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		String line = ((TextView) player.findViewById(R.id.tvMessage_system)).getText().toString();
		assertTrue(line, line.startsWith("Time:") && line.endsWith(" Battery:40%"));
		assertEquals(R.drawable.video_player_control_play_h, FfmpegPlayerTest.image(player, R.id.BtnPlay_system));
	}

	@Test
	public void aViewIntentWithOtherExtrasPlaysItsAddress() {
		// The registered source is the whole URI, because the screen plays the intent's data as
		// given and ignores the unrelated extra.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///mnt/sdcard/clip.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///mnt/sdcard/clip.mp4")).putExtra("from", "gallery");
		opened.add(Robolectric.buildActivity(SystemPlayer.class, view).setup());
		Activity player = opened.get(0).get();
		surfaceCreated(player);
		shadowOf(media).invokePreparedListener();
		assertTrue(media.isPlaying());
	}

	@Test
	public void whenMediaPlayerFailsTheFfmpegPlayerTakesOver() {
		// No media info is registered for this path, so the shadow player cannot open it; the
		// screen then hands the path to FfmpegPlayer under fileName and finishes.
		Activity player = play("/mnt/sdcard/odd.3gp", SystemPlayer.class);
		surfaceCreated(player);
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(FfmpegPlayer.class.getName(), next.getComponent().getClassName());
		assertEquals("/mnt/sdcard/odd.3gp", next.getStringExtra("fileName"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void playVideoRoutesByExtensionAndScheme() {
		// Only the file extension decides, so a directory named mp4 does not count; http and rtsp
		// addresses go to SystemPlayer whatever their extension.
		String[][] routes = { { "/v/a.wmv", "SystemPlayer" }, { "/v/a.m4a", "SystemPlayer" }, { "/v/a.mkv", "FfmpegPlayer" },
				{ "/v/a.rmvb", "FfmpegPlayer" }, { "/v/mp4/a.avi", "FfmpegPlayer" }, { "http://127.0.0.1/a.flv", "SystemPlayer" },
				{ "rtsp://127.0.0.1:8554/test.264", "SystemPlayer" } };
		for (String[] route : routes) {
			playproxy.getInstance().playVideo(main, false, route[0], null, 7);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(route[0], "com.peldario.play.pro." + route[1], intent.getComponent().getClassName());
			// The start time 7 given to playVideo is passed on unchanged as curTime.
			assertEquals(7, intent.getIntExtra("curTime", -1));
		}
		// With remote play on, the intent also carries remodeplay and the address under ip.
		playproxy.getInstance().playVideo(main, true, "/v/b.avi", "127.0.0.2", 0);
		Intent remote = shadowOf(main).getNextStartedActivity();
		assertTrue(remote.getBooleanExtra("remodeplay", false));
		assertEquals("127.0.0.2", remote.getStringExtra("ip"));
	}

	@Test
	public void theNavigationDialogShowsUntilItsBoxIsTicked() {
		// FfmpegPlayer shows a navigation dialog on opening; ticking CheckBox01 stores the choice,
		// so opening it again adds no shown dialog.
		play("/v/one.avi", FfmpegPlayer.class);
		ShadowAlertDialog navigation = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((CheckBox) navigation.getView().findViewById(R.id.CheckBox01)).setChecked(true);
		int shown = ShadowDialog.getShownDialogs().size();
		play("/v/two.avi", FfmpegPlayer.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
