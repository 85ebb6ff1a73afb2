/*
 * Robolectric tests of LAN sharing between two simulated devices: the app's service and screens in
 * this JVM, and the UDP socket remote, which plays the other device on 127.0.0.2. Each test pushes
 * protocol texts from remote into the app's loopback ports with send, reads what the app sends
 * back with receive, and idles the main looper so that packets the app has received show up in its
 * screens. The tests cover server discovery and binding, browsing a remote share behind a
 * password, the service's chunked file list and remote play, fling-to-device with resend until
 * ACK, and the text parsers and media walk. Shared state is remote, the optional service
 * controller and the files made under /mnt/sdcard, all released in tearDown.
 */
package com.zennora.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.play.pro.FfmpegPlayer;
import com.peldario.play.pro.FileListTest;
import com.peldario.play.pro.PlayerActivity;
import com.peldario.play.pro.R;
import com.peldario.play.pro.ShareFileBrowser;
import com.peldario.play.pro.ShareFileSearch;
import com.peldario.play.pro.SystemPlayer;
import com.peldario.play.pro.playproxy;
import com.zennora.player.setting.SearchSvr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Two devices on one LAN, inside ../shared/netns-run: this JVM's app (its service on UDP 1999,
 * its screens on 1998) and, where a remote device is needed, a socket on 127.0.0.2.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSharingTest {
	/**
	 * Root that the expected media paths start with; tearDown deletes it so files made by one test
	 * do not appear in the next test's shared lists.
	 */
	static final File SDCARD = new File("/mnt/sdcard");
	/**
	 * The other device; receive() reads what the app sent to it.
	 */
	DatagramSocket remote;
	/**
	 * Stays null unless startService ran, so tearDown destroys only a service that was started.
	 */
	ServiceController<playerServer> service;

	@Before
	public void setUp() throws Exception {
		// Makes Environment report external storage as mounted for the code under test, which then
		// sees /mnt/sdcard as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		remote = new DatagramSocket(new InetSocketAddress("127.0.0.2", 1999));
		// Every receive() waits at most 3 s, so a message the app never sends fails the test with
		// SocketTimeoutException instead of hanging it.
		remote.setSoTimeout(3000);
	}

	@After
	public void tearDown() {
		remote.close();
		if (service != null)
			service.destroy();
		FileListTest.delete(SDCARD);
	}

	/** Starts this device's service; the remote device then answers from another port. */
	void startService() throws Exception {
		remote.close();
		remote = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
		remote.setSoTimeout(3000);
		// The intent names the service action and is limited to the app's own package, as the
		// start request is; startCommand(0, 1) passes no flags and start id 1.
		Intent request = new Intent("com.zennora.player.playerServer").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		service = Robolectric.buildService(playerServer.class, request).create().startCommand(0, 1);
	}

	/** What the remote device sends to this device's port. */
	void send(String text, int port) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		remote.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
	}

	String receive() throws Exception {
		// 2048 bytes are more than the 1024-byte limit the service test asserts for one message; a
		// longer datagram would be cut to this size.
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		remote.receive(packet);
		// Only getLength() bytes are decoded, so stale bytes in the buffer never reach the text.
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}

	static void idle(int ms) throws Exception {
		// Real time first, so that the app's UDP threads can take the packet and post their work
		// to the main looper; this sleep is always 300 ms, whatever ms is.
		Thread.sleep(300);
		// Then the paused main looper runs ms of fake time, running posted tasks and delayed ones
		// that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return rows;
	}

	/**
	 * Discovery with the service running: remote's answer adds a remote row next to the local one,
	 * and only choosing the remote row ends the search.
	 */
	@Test
	public void theServerSearchListsLocalAndRemoteServersAndBindsARemoteOne() throws Exception {
		startService();
		Robolectric.buildActivity(PlayerActivity.class).setup();
		SearchSvr search = Robolectric.buildActivity(SearchSvr.class).setup().get();
		// A getsvrinfo result sent to the screens' port, as a server answering the search would
		// send it.
		send("result:getsvrinfo  ip:/127.0.0.1 port:1998", 1998);
		// 2000 ms of looper time lets the search collect and list every answer.
		idle(2000);
		// The expected local row shows the address that udpserver reports for this device.
		String local = udpserver.getInstance(false).getLocalIpAddress();
		ListView list = (ListView) search.findViewById(R.id.svrlist);
		List<String> rows = rows(list);
		// Rows are compared as sets, since their order is not asserted; the spacing inside each
		// row is part of the expected text.
		assertEquals(new TreeSet<String>(List.of("local   server " + local + "  1999", "remote server 127.0.0.2  1999")),
				new TreeSet<String>(rows));

		// Choosing this device's own server leaves the search open.
		list.performItemClick(null, rows.indexOf("local   server " + local + "  1999"), 0);
		assertFalse(search.isFinishing());
		list.performItemClick(null, rows.indexOf("remote server 127.0.0.2  1999"), 0);
		assertTrue(search.isFinishing());
		assertEquals("127.0.0.2", PreferenceManager.getDefaultSharedPreferences(search).getString("bindIP", null));
	}

	@Test
	public void wifiVideoAsksAServerForItsFilesWithThePasswordAndPlaysThemRemotely() throws Exception {
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		ShareFileSearch search = Robolectric.buildActivity(ShareFileSearch.class).setup().get();
		send("result:getsvrinfo  ip:/127.0.0.1 port:1998", 1998);
		idle(1000);
		ListView servers = (ListView) search.findViewById(R.id.svrlist);
		// With no service running, the remote row shows its address without a port.
		assertTrue(rows(servers).contains("remote server 127.0.0.2"));
		try (DatagramSocket third = new DatagramSocket(new InetSocketAddress("127.0.0.3", 1999))) {
			byte[] data = "result:getsvrinfo  ip:/127.0.0.1 port:1998".getBytes("UTF-8");
			int count = servers.getAdapter().getCount();
			third.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 1998));
			Thread.sleep(300);
			// After 300 ms of real time the count is unchanged, so the list grows only when the
			// main looper runs, which idle(0) then does.
			assertEquals(count, servers.getAdapter().getCount());
			idle(0);
			assertTrue(rows(servers).contains("remote server 127.0.0.3"));
		}
		// Choosing a server opens the share browser, and the server's address travels in the ip
		// extra.
		servers.performItemClick(null, rows(servers).indexOf("remote server 127.0.0.2"), 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("127.0.0.2", open.getStringExtra("ip"));

		ShareFileBrowser browser = Robolectric.buildActivity(ShareFileBrowser.class, open).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.sharefiles);
		// Before any answer the share list holds only the camera row.
		assertEquals(List.of("camera"), rows(files));
		assertTrue(receive().contains("psw=\"none1\""));
		// The remote rejects the password, and the browser then shows a password dialog.
		send("result:getsharefiles result=\"psw error\" ", 1998);
		idle(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText01)).setText("pw");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK saves the entered text under psw:<server ip>, and 172 checks that the request is sent
		// again with it.
		assertEquals("pw", playproxy.getInstance().getPreferencesValue(main, "psw:127.0.0.2", null));
		assertTrue(receive().contains("psw=\"pw\""));
		send("result:getsharefiles filename=\"/mnt/sdcard/a.mkv\" filename=\"/mnt/sdcard/b.mp4\" ", 1998);
		Thread.sleep(300);
		// As with the server list, the new files appear only after the looper runs.
		assertEquals(1, files.getAdapter().getCount());
		idle(0);
		// Files follow the camera row in the order they arrived.
		assertEquals(List.of("camera", "/mnt/sdcard/a.mkv", "/mnt/sdcard/b.mp4"), rows(files));

		files.performItemClick(null, 0, 0);
		// The camera row plays the remote device's RTSP stream on port 8554.
		assertEquals("rtsp://127.0.0.2:8554/test.264", shadowOf(browser).getNextStartedActivity().getStringExtra("fileName"));
		files.performItemClick(null, 1, 1);
		Intent ffmpeg = shadowOf(browser).getNextStartedActivity();
		assertEquals(FfmpegPlayer.class.getName(), ffmpeg.getComponent().getClassName());
		// A .mkv row opens the Ffmpeg player with remodeplay set.
		assertTrue(ffmpeg.getBooleanExtra("remodeplay", false));
		files.performItemClick(null, 2, 2);
		Intent system = shadowOf(browser).getNextStartedActivity();
		// A .mp4 row opens the system player instead.
		assertEquals(SystemPlayer.class.getName(), system.getComponent().getClassName());

		String http = "http://127.0.0.2:2888/mnt/sdcard/b.mp4";
		// Registers a 10000 ms clip with no preparation delay for the URL, so Robolectric's
		// MediaPlayer shadow accepts it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(http), new ShadowMediaPlayer.MediaInfo(10000, 0));
		Activity player = Robolectric.buildActivity(SystemPlayer.class, system).setup().get();
		SurfaceView view = (SurfaceView) player.findViewById(R.id.video_system);
		List<String> created = new ArrayList<String>();
		// One list entry per MediaPlayer created; the test expects exactly one, and no more are
		// created after the surface appears.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(http));
		// Robolectric creates no real surface, so each registered callback is called by hand.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		assertEquals(List.of(http), created);
		assertFalse(player.isFinishing());
	}

	/**
	 * The service side: the shared list is all media in several datagrams, a wrong password is
	 * refused, a ping is recorded and wifiplay opens the player.
	 */
	@Test
	public void theServiceSharesTheMediaInChunksChecksThePasswordAndPlaysWhatItIsSent() throws Exception {
		Set<String> shared = new TreeSet<String>();
		// 40 media names about 55 characters long, so the full list cannot fit into one 1024-byte
		// message.
		for (int i = 0; i < 40; i++)
			shared.add(FileListTest.make("a-rather-long-name-for-a-shared-film-" + i + ".mkv", 0).getPath());
		// 582 characters of folders and name, so each of these paths, at about 600 characters,
		// takes most of a message by itself.
		String deep = "d".repeat(200) + "/" + "e".repeat(200) + "/" + "f".repeat(180);
		for (int i = 0; i < 3; i++)
			shared.add(FileListTest.make(deep + i + ".mkv", 0).getPath());
		// Not a media file, so it must not be in the shared list.
		FileListTest.make("notes.txt", 0);
		udpserver.getInstance(false).stopSvr();
		startService();
		send("ACK: serial=\"x\"", 1999);

		send("getsharefiles: 1 psw=\"none1\"", 1999);
		Set<String> received = new TreeSet<String>();
		try {
			// Reads until the sender goes quiet: 3 s for the first message, then 1 s once one has
			// come, after which the timeout ends the loop.
			while (true) {
				String message = receive();
				assertTrue(message.startsWith("result:getsharefiles "));
				// Each chunk is at most 1024 bytes in UTF-8.
				assertTrue(message.getBytes("UTF-8").length <= 1024);
				received.addAll(udpserver.getInstance(false).getValues(message, "filename"));
				remote.setSoTimeout(1000);
			}
		} catch (SocketTimeoutException end) {
		}
		// Together the chunks hold every media path exactly as made, and nothing else.
		assertEquals(shared, received);

		// With psw:local set, the service accepts only that password.
		PreferenceManager.getDefaultSharedPreferences(service.get()).edit().putString("psw:local", "pw").commit();
		send("getsharefiles: 1 psw=\"guess\"", 1999);
		assertEquals("result:getsharefiles result=\"psw error\" ", receive());

		try (DatagramSocket player = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			byte[] ping = "Ping: ".getBytes("UTF-8");
			player.send(new DatagramPacket(ping, ping.length, InetAddress.getByName("127.0.0.1"), 1999));
			Thread.sleep(300);
			// The service records the sending address of a Ping in its ping map.
			assertTrue(service.get().mUdpserver.m_mapIPPing.containsKey("127.0.0.1"));
		}

		send("wifiplay: file=\"/mnt/sdcard/x.mkv\" strSrcIP=\"127.0.0.2\" strFileName=\"/mnt/sdcard/x.mkv\" time=\"12\" serial=\"5\"", 1999);
		// The service acknowledges a wifiplay with the same serial.
		assertEquals("ACK: serial=\"5\"", receive());
		Thread.sleep(300);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The service starts the main activity by action; 244 then runs it with that intent to see
		// what it starts in turn.
		assertEquals("com.peldario.play.PlayerActivity", start.getAction());
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class, start).setup().get();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals("/mnt/sdcard/x.mkv", play.getStringExtra("fileName"));
		assertEquals("127.0.0.2", play.getStringExtra("ip"));
		// The player gets the file, the source ip and the time field (12) as curTime.
		assertEquals(12, play.getIntExtra("curTime", -1));
	}

	/**
	 * Fling from a playing video to the bound device: resend until ACK, then incoming wifiplay
	 * seeks in the same file or opens another one.
	 */
	@Test
	public void aFlingSendsThePlayingFileToTheBoundDeviceWhichSeeksOrOpens() throws Exception {
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		udpserver.setPreString(main, "bindIP", "127.0.0.2");
		// 30 * 65536 = 1,966,080 bytes.
		File film = FileListTest.make("film.mkv", 30 * 65536L);
		playproxy.getInstance().playVideo(main, false, film.getPath(), null, 0);
		FfmpegPlayer player = Robolectric.buildActivity(FfmpegPlayer.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Down at y=100, y=300 at 20 ms and up at y=500 at 40 ms: a 400-pixel drag within 40 ms,
		// which is the gesture that sends the file.
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 500, 0));
		String wifiplay = receive();
		assertTrue(wifiplay, wifiplay.startsWith("wifiplay: file=\"" + film.getPath() + "\""));
		String serial = udpserver.getInstance(false).getValue(wifiplay, "serial");
		idle(1000);
		// With no ACK, the same text, serial included, is sent again within 1000 ms of looper
		// time.
		assertEquals(wifiplay, receive());

		player.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_MOVE, 100, 300, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 500, 0));
		serial = udpserver.getInstance(false).getValue(receive(), "serial");
		// This time remote acknowledges the serial on the screens' port 1998.
		send("ACK: serial=\"" + serial + "\"", 1998);
		idle(1000);
		// Nothing may arrive for 500 ms after the ACK.
		remote.setSoTimeout(500);
		try {
			fail("resent after its ACK: " + receive());
		} catch (SocketTimeoutException expected) {
		}

		remote.setSoTimeout(3000);
		send("wifiplay: strSrcIP=\"127.0.0.2\" strFileName=\"" + film.getPath() + "\" time=\"7\" serial=\"8\"", 1998);
		assertEquals("ACK: serial=\"8\"", receive());
		Thread.sleep(300);
		// A wifiplay for the file that is already playing seeks it to 7 s (±0.5 s).
		assertEquals(7.0, FfmpegPlayer.m_Player.getCurrentTime(), 0.5);

		// A wifiplay for another file opens that file.
		send("wifiplay: strSrcIP=\"127.0.0.2\" strFileName=\"/mnt/sdcard/other.avi\" time=\"0\" serial=\"9\"", 1998);
		assertEquals("ACK: serial=\"9\"", receive());
		idle(0);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// After back, the newest history row (column 1) shows which file the player ended on.
		Cursor last = playproxy.getInstance().fetchDBData(1);
		assertEquals("/mnt/sdcard/other.avi", last.getString(1));
		last.close();
	}

	/**
	 * The protocol parsers and the shared-media walk.
	 */
	@Test
	public void theProtocolTextsAndTheMediaWalk() throws Exception {
		udpserver server = udpserver.getInstance(false);
		// getPara(text, 0) gives the first space-separated token, skipping leading spaces; a blank
		// text gives null.
		assertEquals("wifiplay:", server.getPara("  wifiplay: file=\"a b\" ", 0));
		assertEquals("Ping:", server.getPara("Ping: ", 0));
		assertNull(server.getPara("  ", 0));
		// getValue gives the quoted value of key, spaces included, or null when the key is
		// missing; getValues gives every value of the key in order.
		assertEquals("a b", server.getValue("wifiplay: file=\"a b\" time=\"3\"", "file"));
		assertNull(server.getValue("wifiplay: time=\"3\"", "file"));
		assertEquals(List.of("x", "y z"), server.getValues("r filename=\"x\" filename=\"y z\" ", "filename"));

		// The extension check ignores case (A.MKV, b.Mp4), and d.rmvb shows that the walk goes
		// into subfolders.
		FileListTest.make("A.MKV", 0);
		FileListTest.make("b.Mp4", 0);
		FileListTest.make("c.txt", 0);
		FileListTest.make("sub/deeper/d.rmvb", 0);
		List<String> found = new ArrayList<String>();
		MediaSearch.initShare(found);
		assertEquals(new TreeSet<String>(List.of("/mnt/sdcard/A.MKV", "/mnt/sdcard/b.Mp4", "/mnt/sdcard/sub/deeper/d.rmvb")),
				new TreeSet<String>(found));
	}
}
