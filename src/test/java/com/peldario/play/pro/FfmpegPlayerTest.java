/*
 * Drives FfmpegPlayer through the app's own entry point: playproxy.playVideo asks for the screen,
 * and the test builds it from that intent. Players are timer-driven, so tests advance the main
 * looper, sometimes after real sleeps, before reading the UI. Every opened controller is destroyed
 * afterwards and the media folder is wiped. The last test calls NativePlayerSurface directly to
 * check how opening and seeking are bounded.
 */
package com.peldario.play.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zennora.player.nativeplayer.NativePlayerSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FfmpegPlayerTest {
	PlayerActivity main;
	/**
	 * Lets closePlayers tear down every player a test built, including ones from failed
	 * assertions.
	 */
	List<ActivityController<FfmpegPlayer>> opened = new ArrayList<ActivityController<FfmpegPlayer>>();

	@Before
	public void openMainScreen() {
		main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
	}

	/** A file the stand-in library plays for the given number of seconds. */
	static File media(String name, int seconds) throws Exception {
		// Uses FileListTest.make, so the file lands under /mnt/sdcard, where closePlayers deletes
		// it.
		return FileListTest.make(name, seconds * 65536L);
	}

	/** Closes the players a test opened, whose timers would run on into the next test. */
	@After
	public void closePlayers() {
		for (ActivityController<FfmpegPlayer> player : opened)
			player.pause().stop().destroy();
		FileListTest.delete(FileListTest.SDCARD);
	}

	/** Plays the file the way the app does, and opens the player screen it asks for. */
	ActivityController<FfmpegPlayer> play(String path) {
		playproxy.getInstance().playVideo(main, false, path, null, 0);
		// Robolectric only records the started intent. The test checks that it targets
		// FfmpegPlayer and then builds that activity itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FfmpegPlayer.class.getName(), intent.getComponent().getClassName());
		opened.add(Robolectric.buildActivity(FfmpegPlayer.class, intent).setup());
		return opened.get(opened.size() - 1);
	}

	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsPausesSeeksSwitchesModesAndSavesThePositionOnBack() throws Exception {
		// A 3-second step means two forward taps reach 0+3+3 = 6, and one back tap returns to 3.
		new SharedPreferencesActivity(main).setSeekInterval(3);
		String path = media("film.mkv", 20).getPath();
		FfmpegPlayer player = play(path).get();
		// Running a simulated second lets the player's posted work fill in the seek bar, whose
		// maximum equals the 20-second length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar seek = (SeekBar) player.findViewById(R.id.seek);
		assertEquals(20, seek.getMax());

		// The first tap pauses and shows the play icon; the second resumes and shows the pause
		// icon.
		player.findViewById(R.id.BtnPlay).performClick();
		assertEquals(R.drawable.video_player_control_play_h, image(player, R.id.BtnPlay));
		player.findViewById(R.id.BtnPlay).performClick();
		assertEquals(R.drawable.video_player_control_pause_h, image(player, R.id.BtnPlay));

		player.findViewById(R.id.BtnSeek).performClick();
		player.findViewById(R.id.BtnSeek).performClick();
		assertEquals(6, seek.getProgress());
		assertEquals(6.0, FfmpegPlayer.m_Player.getCurrentTime(), 0.5);
		player.findViewById(R.id.BtnSeekBack).performClick();
		assertEquals(3, seek.getProgress());

		// Each tap moves to the next display mode, and the toast names the mode now in use, in
		// this order.
		String[] toasts = { "Fill screen", "Original size", "Fit to screen" };
		for (String toast : toasts) {
			player.findViewById(R.id.BtnFullScreen).performClick();
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}

		View panel = player.findViewById(R.id.LLControllerPanel);
		int visibility = panel.getVisibility();
		// MENU toggles the control panel, so only a change of visibility is checked, not a
		// particular state.
		player.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(panel.getVisibility() != visibility);

		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		// The position at back, 3 seconds, is returned to the caller and also stored in playproxy
		// for this path.
		assertEquals(3, shadowOf(player).getResultIntent().getIntExtra("curTime", -1));
		assertEquals(3, playproxy.getInstance().getLastPlayTime(path));
	}

	@Test
	public void aPausedPlayerKeepsItsPosition() throws Exception {
		String path = media("film.mkv", 20).getPath();
		FfmpegPlayer player = play(path).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The player advances on wall-clock time, so the test really sleeps and then idles the
		// looper to deliver the updates posted meanwhile.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		player.findViewById(R.id.BtnPlay).performClick();
		int paused = ((SeekBar) player.findViewById(R.id.seek)).getProgress();
		// After 2.5 more seconds the saved position must still equal the value at the pause.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(paused, shadowOf(player).getResultIntent().getIntExtra("curTime", -1));
		assertEquals(paused, playproxy.getInstance().getLastPlayTime(path));
	}

	@Test
	public void aFileThatCannotOpenToastsAndReturns() {
		// The path does not exist, so opening fails: a toast appears, the screen finishes and the
		// result is RESULT_CANCELED.
		FfmpegPlayer player = play("/no/such/film.avi").get();
		assertEquals("Failed to open file!", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}

	@Test
	public void theEndOfTheFileStopsPlaybackAndShowsPlay() throws Exception {
		// A one-second file has ended after about 3.5 seconds. The player then shows the play icon
		// again and clears its static bIsStart flag.
		FfmpegPlayer player = play(media("short.flv", 1).getPath()).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.video_player_control_play_h, image(player, R.id.BtnPlay));
		assertFalse(FfmpegPlayer.bIsStart);
	}

	@Test
	public void theSurfaceClampsSeeksToTheFile() throws Exception {
		NativePlayerSurface surface = new NativePlayerSurface(main);
		// open gives -1 for a missing file and 0 for a readable one.
		assertEquals(-1, surface.open("/no/such/file.mkv"));
		assertEquals(0, surface.open(media("clip.avi", 4).getPath()));
		// nWidth is private, so reflection reads the width found on open.
		Field width = NativePlayerSurface.class.getDeclaredField("nWidth");
		width.setAccessible(true);
		assertEquals(640, width.getInt(surface));
		assertEquals(0, surface.play(0, 0, 0, -1));
		// Seeks are clamped: -5 gives 0 and 60 gives the 4-second length. Reaching the length
		// marks the video as ended and not playing.
		surface.seek(-5);
		assertEquals(0.0, surface.getCurrentTime(), 0.5);
		surface.seek(60);
		assertEquals(4.0, surface.getCurrentTime(), 0.01);
		assertTrue(surface.isvideoend());
		assertFalse(surface.isPlaying());
		surface.close();
	}
}
