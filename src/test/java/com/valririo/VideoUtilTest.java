/*
 * Runs VideoUtil's client calls against a VideoService started on a catalogue of JSON lines. serve
 * writes the lines to catalogue.jsonl, starts the server and sets the JVM-wide HTTP proxy to it,
 * so requests to any host are answered locally; DecoderUpdateTest reuses serve to hand out files.
 * Every test starts on the same catalogue of three programmes, three details, three news items and
 * one category, and ids reduces each result to its ids so order can be compared.
 */
package com.valririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import videoservice.VideoService;

/** The video service client through the stand-in server, reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;

	/** Starts the stand-in on a catalogue of the given lines and points the JVM's proxy at it. */
	public static HttpServer serve(File dir, List<String> lines) throws Exception {
		File catalogue = new File(dir, "catalogue.jsonl");
		Files.write(catalogue.toPath(), lines);
		// Port 0 asks for any free port; the real one is read back from the server's address.
		HttpServer server = VideoService.start(0, catalogue, dir);
		// These are system properties, so they stay set after stop and apply to every later HTTP
		// request in the JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** A programme with every key toVideo requires. */
	public static String video(int id, String title, int category, int type, long plays, String topic) {
		// subjectId is 100 plus the id, so programme 2 has "102", the subject that details 11 and
		// 12 point at.
		return "{\"kind\":\"video\",\"id\":" + id + ",\"subjectId\":\"" + (100 + id) + "\",\"subjectTitle\":\"" + title
				+ "\",\"keyword\":\"" + title.toLowerCase() + "\",\"lastTitle\":\"\",\"topicId\":\"" + topic
				+ "\",\"categoryId\":" + category + ",\"typeId\":" + type + ",\"typeName\":\"drama\",\"commentNum\":0,"
				+ "\"playNum\":" + plays + ",\"fscore\":7.5,\"timeLength\":60,\"bigPic\":\"\",\"smallPic\":\"\",\"des\":\"\","
				+ "\"mainActor\":\"\",\"director\":\"\",\"tvYear\":2012,\"total\":1,\"mobileUrl\":\"http://example.com/v/" + id
				+ ".mp4\"}";
	}

	static String detail(int id, String subject, long plays) {
		return "{\"kind\":\"detail\",\"subjectId\":\"" + subject + "\",\"id\":" + id + ",\"tvVideoId\":1,\"playOrder\":1,"
				+ "\"des\":\"\",\"videoTitle\":\"Part " + id + "\",\"url\":\"\",\"lowUrl\":\"\",\"bigPic\":\"\",\"smallPic\":\"\","
				+ "\"timeLength\":60,\"playNum\":" + plays + ",\"playId\":1,\"upTime\":\"\",\"topicId\":\"1\",\"commentNum\":0,"
				+ "\"typeId\":1,\"typeName\":\"\",\"fileSize\":1,\"splitFileSize\":\"\",\"splitTimeLength\":\"\"}";
	}

	static String news(int id, int kind, String title, long plays) {
		return "{\"kind\":\"news\",\"id\":" + id + ",\"kindId\":" + kind + ",\"videoTitle\":\"" + title + "\",\"keyword\":\"\","
				+ "\"playNum\":" + plays + "}";
	}

	static List<Long> ids(List<?> items) {
		List<Long> ids = new ArrayList<Long>();
		// Any item other than these three types ends in a ClassCastException.
		for (Object item : items)
			ids.add(item instanceof Video ? ((Video) item).getId()
					: item instanceof VideoDetail ? ((VideoDetail) item).getId() : ((NewsVideo) item).get_id());
		return ids;
	}

	@Before
	public void start() throws Exception {
		server = serve(folder.getRoot(), List.of(video(1, "Morning News", 1, 1, 500, "3"), video(2, "River Story", 1, 2, 900, "1"),
				video(3, "Space River", 2, 1, 700, "3"), detail(11, "102", 5), detail(12, "102", 50), detail(13, "103", 9),
				news(21, 1, "Weather today", 10), news(22, 2, "Sports today", 30), news(23, 1, "Rain", 20),
				"{\"kind\":\"category\",\"categoryId\":1,\"typeId\":4,\"typeName\":\"drama\"}"));
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void everyCallAnswersFromTheCatalogueForItsParameters() throws Exception {
		Category category = VideoUtil.getCategoryList("1").get(0);
		assertEquals(4, category.getTypeId());
		assertEquals("drama", category.getTypeName());
		// Category 1 with type 2 matches only programme 2.
		assertEquals(List.of(2L), ids(VideoUtil.getVideoList(1, 2, 1, 10)));
		assertEquals(List.of(1L), ids(VideoUtil.getVideoTopList(1, 1, 1, 10)));
		// Programmes 2 and 1 come back by plays, 900 before 500.
		assertEquals(List.of(2L, 1L), ids(VideoUtil.getVideoTopListDay(1, 2, 1, 10)));
		assertEquals(List.of(1L, 3L), ids(VideoUtil.getVideoListRebo(1, 10)));
		assertEquals(List.of(1L, 2L, 3L), ids(VideoUtil.getTvHomeList()));
		// The lowercase query still finds "River Story" and "Space River".
		assertEquals(List.of(2L, 3L), ids(VideoUtil.getSearchVideoList("river", 1, 10)));
		assertEquals(List.of(11L, 12L), ids(VideoUtil.getVideoDetails("102", 1, 10, 1)));
		// Details come back by plays: 50, 9, 5 gives 12, 13, 11.
		assertEquals(List.of(12L, 13L, 11L), ids(VideoUtil.getZyTopVideoDetails(1, 10)));
		assertEquals(List.of(12L), ids(VideoUtil.getZyTopVideoDetailsDay(1, 1, 1)));
		assertEquals(List.of(21L, 23L), ids(VideoUtil.getNewsVideoListByType("1", 1, 10, "1", "1")));
		// Three news items in pages of 2 leave only the third, 23, on page 2.
		assertEquals(List.of(23L), ids(VideoUtil.getNewsVideoList(2, 2, "1", "1")));
		// News comes back by plays: 30, 20, 10 gives 22, 23, 21.
		assertEquals(List.of(22L, 23L, 21L), ids(VideoUtil.getTopNewsVideoList(1, 10)));
		assertEquals(List.of(22L), ids(VideoUtil.getTopNewsVideoListDay(1, 1)));
		assertEquals(List.of(22L), ids(VideoUtil.searchNewsVideoList("Sports today", 1, 10)));
	}

	@Test
	public void pastTheLastPageIsEmptyAndNoAnswerIsNullOrAnException() throws Exception {
		// A page past the end is an empty list, not null.
		assertTrue(VideoUtil.getVideoList(1, 2, 2, 10).isEmpty());
		// With the server stopped no answer comes back, and each call handles that its own way:
		// null, an empty list, or an exception.
		server.stop(0);
		server = null;
		assertNull(VideoUtil.getVideoList(1, 2, 1, 10));
		assertNull(VideoUtil.getNewsVideoList(1, 10, "1", "1"));
		assertTrue(VideoUtil.getNewsVideoListByType("1", 1, 10, "1", "1").isEmpty());
		try {
			VideoUtil.getCategoryList("1");
			fail("a missing answer reaches the parser");
		} catch (Exception expected) {
		}
		try {
			VideoUtil.getTopNewsVideoListDay(1, 10);
			fail("a missing answer reaches the parser");
		} catch (Exception expected) {
		}
	}
}
