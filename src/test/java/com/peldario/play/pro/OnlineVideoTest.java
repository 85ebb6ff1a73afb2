/*
 * Serves a fake catalogue from a local HTTP server and checks that the online list loads pages off
 * the main thread. The next page is fetched only when a row near the end is drawn, and a failed
 * fetch ends paging. A silent proxy shows that the screen opens without waiting. The last test
 * covers the fixed list of six CCTV channels and which address a tap plays.
 */
package com.peldario.play.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valririo.VideoUtilTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineVideoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.TextView01)).getText().toString();
	}

	/** Lets the screen's page fetch finish and hand its page to the main thread. */
	static void await(httpvideo screen) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!screen.m_bFetching)
				return;
			Thread.sleep(20);
		}
	}

	@Test
	public void theTopListShowsPageByPageUntilTheServiceStopsAnswering() throws Exception {
		List<String> catalogue = new ArrayList<String>();
		// Builds 60 entries so that the first page of 50 leaves 10 for a second page. The fifth
		// argument falls from 999 to 940.
		for (int i = 1; i <= 60; i++)
			catalogue.add(VideoUtilTest.video(i, "Show " + i, 1, 1, 1000 - i, "1"));
		HttpServer server = VideoUtilTest.serve(folder.getRoot(), catalogue);
		Robolectric.buildActivity(PlayerActivity.class).setup();
		httpvideo screen = Robolectric.buildActivity(httpvideo.class).setup().get();
		await(screen);
		ListView list = (ListView) screen.findViewById(R.id.ListView01);
		ListAdapter adapter = list.getAdapter();
		assertEquals(50, adapter.getCount());
		assertEquals("1. Show 1\r\n    7.5\u5206 \u64ad\u653e999", row(list, 0));

		// Drawing row 47 starts no fetch, but drawing row 48 of 50 does, adding the last 10
		// entries.
		row(list, 47);
		assertEquals(50, adapter.getCount());
		row(list, 48);
		await(screen);
		assertEquals(60, adapter.getCount());
		// Drawing the last row asks for another page. No entries are added, the count stays 60 and
		// m_nPage reaches 4.
		row(list, 59);
		await(screen);
		assertEquals(60, adapter.getCount());
		assertEquals(4, screen.m_nPage);
		// With the server stopped the next fetch fails, and m_nPage becomes -1.
		server.stop(0);
		row(list, 59);
		await(screen);
		assertEquals(-1, screen.m_nPage);
		shadowOf(Looper.getMainLooper()).idle();

		// Row 2 holds entry 3, so its address opens in SystemPlayer.
		list.performItemClick(null, 2, 2);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(SystemPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("http://example.com/v/3.mp4", play.getStringExtra("fileName"));
	}

	@Test
	public void theScreenOpensWhileThePageIsOnItsWay() throws Exception {
		Robolectric.buildActivity(PlayerActivity.class).setup();
		// The socket is never accepted from, so a request sent through this proxy gets no answer.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			long start = System.nanoTime();
			httpvideo screen = Robolectric.buildActivity(httpvideo.class).setup().get();
			// onCreate must return in under five seconds while m_bFetching is still true, which
			// means the fetch runs off the main thread.
			assertTrue(System.nanoTime() - start < 5000000000L);
			assertTrue(screen.m_bFetching);
		}
	}

	@Test
	public void theCntvScreenListsSixChannelsAndPlaysTheTappedOne() {
		Robolectric.buildActivity(PlayerActivity.class).setup();
		CntvActivity screen = Robolectric.buildActivity(CntvActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.ListView01);
		assertEquals(6, list.getAdapter().getCount());
		// Row 4 is labelled "CCTV-5" and shows the cctv_5 icon.
		assertEquals("CCTV-5", row(list, 4));
		ImageView icon = (ImageView) list.getAdapter().getView(4, null, list).findViewById(R.id.ImageView01);
		assertEquals(R.drawable.cctv_5, shadowOf(icon.getDrawable()).getCreatedFromResId());

		list.performItemClick(null, 4, 4);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(SystemPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(screen.getResources().getStringArray(R.array.cntv_urls)[4], play.getStringExtra("fileName"));
	}
}
