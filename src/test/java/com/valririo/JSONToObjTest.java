/*
 * Feeds hand-written JSON objects to the JSONToObj converters and checks their reading rules.
 * Required keys are read in a fixed order, and the first missing one stops the conversion, leaving
 * later fields unset even when their keys are present. Optional keys may be absent, but one with
 * the wrong type also stops reading there, and for some fields a blank string counts as absent.
 */
package com.valririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

/** The converters' rules on JSON the test writes. */
public class JSONToObjTest {

	@Test
	public void aMissingRequiredKeyStopsAProgrammeOrEpisodeThereAndOptionalKeysMayBeAbsent() throws Exception {
		// id is present but comes after a missing required key, so it stays null while earlier
		// keys are filled.
		Video video = JSONToObj.toVideo(new JSONObject("{\"commentNum\":3,\"keyword\":\"k\",\"fscore\":8.5,\"id\":9}"));
		assertEquals("k", video.getKeyword());
		assertEquals(8.5f, video.getScore(), 0);
		assertNull(video.getId());

		// VideoUtilTest.video supplies every required key, so reading reaches the end.
		video = JSONToObj.toVideo(new JSONObject(VideoUtilTest.video(7, "T", 1, 1, 40, "1")).put("tvVideoId", 5).put("vorder", 2));
		assertEquals(Long.valueOf(40), video.getPlayNum());
		assertEquals("http://example.com/v/7.mp4", video.getMobileUrl());
		assertEquals(Long.valueOf(7), video.getTvVideoId());

		// A required key between playOrder and mobileUrl is missing, so mobileUrl stays null
		// though the JSON has it.
		VideoDetail detail = JSONToObj.toVideoDetail(new JSONObject("{\"id\":4,\"playOrder\":1,\"mobileUrl\":\"u\"}"));
		assertEquals(Long.valueOf(4), detail.getId());
		assertNull(detail.getMobileUrl());

		// typeName is given but categoryId is not, so nothing after the missing key is read.
		assertNull(JSONToObj.toCategory(new JSONObject("{\"typeName\":\"drama\"}")).getTypeName());
	}

	@Test
	public void optionalKeysStopAtAWrongTypeAndBlankValuesCountAsAbsent() throws Exception {
		// level is a string where a number is read, so score after it is never reached.
		User user = JSONToObj.toUser(new JSONObject("{\"status\":1,\"level\":\"high\",\"score\":5,\"passport\":\"p\"}"));
		assertEquals(Integer.valueOf(1), user.getStatus());
		assertNull(user.getScore());

		// playNum "many" stops reading before id, which keeps the int default 0.
		NewsVideo news = JSONToObj.toNewsVideo(new JSONObject("{\"videoTitle\":\"t\",\"playNum\":\"many\",\"id\":3}"));
		assertEquals("t", news.get_videoTitle());
		assertEquals(0, news.get_id());

		// A blank content counts as absent, while score stays the string "9".
		MovieReview review = JSONToObj.toMovieReview(new JSONObject("{\"movieName\":\"m\",\"content\":\"  \",\"score\":\"9\"}"));
		assertEquals("m", review.getMovieName());
		assertNull(review.getMovieContent());
		assertEquals("9", review.getMovieScore());

		// A blank title is kept but a blank vid counts as absent, and sid "12" is parsed to the
		// Long 12.
		CloudPlay play = JSONToObj.toCloudPlay(new JSONObject("{\"title\":\" \",\"vid\":\" \",\"sid\":\"12\",\"channel\":4}"));
		assertEquals(" ", play.getTitle());
		assertNull(play.getVid());
		assertEquals(Long.valueOf(12), play.getSid());
		assertEquals(Integer.valueOf(4), play.getChannel());

		assertEquals("name", JSONToObj.toSuggestWd(new JSONObject("{\"tvName\":\"name\"}")).getTvName());
	}

	@Test
	public void aDiscussionKeepsItsCountsAndReadsItsCommentsInOrder() throws Exception {
		Discuss discuss = JSONToObj.toDiscuss(new JSONObject("{\"title\":\"t\",\"totalPage\":2,\"comments\":"
				+ "[{\"content\":\"a\",\"topicId\":1},{\"content\":\"b\",\"nickname\":\"n\"},3,{\"content\":\"c\"}]}"));
		assertEquals(2, discuss.getTotalPage());
		assertEquals(2, discuss.get_items().size());
		assertEquals("n", discuss.get_items().get(1).get_nickname());
		// Without a comments key the list is empty rather than null.
		assertEquals(0, JSONToObj.toDiscuss(new JSONObject("{\"title\":\"t\"}")).get_items().size());
	}
}
