/*
 * Converts org.json objects into the app's model beans: User, Discuss with its DiscussItem
 * entries, VideoDetail, SuggestWd, Video, NewsVideo, Category, MovieReview and CloudPlay. Each
 * static method creates an empty bean, copies keys one at a time through its setters, and returns
 * it. All reads for one bean share a single try block that catches Exception and Error, prints the
 * stack trace and still returns the bean, so the first bad or missing required key stops the copy
 * and the caller gets a partly filled object instead of an exception. toDiscuss is the only method
 * that calls another, handing each array element to toDiscussItem.
 */
package com.valririo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONToObj {

	
	/**
	 * Every key is optional and guarded by has(), but a present value of the wrong type still
	 * throws inside the shared try; for example {"status":1,"level":"abc","mail":"x"} sets status,
	 * fails on level, never reaches mail, and returns a User holding only status.
	 */
	public static User toUser(JSONObject data) throws JSONException {
		User user = new User();
		try
		{

			if(data.has("status"))
			{
				Integer status = data.getInt("status");
				user.setStatus(status);
			}

			if(data.has("level"))
			{
				Integer level = data.getInt("level");
				user.setLevel(level);
			}


			if(data.has("score"))
			{
				Integer score = data.getInt("score");
				user.setScore(score);
			}


			if(data.has("sex"))
			{
				String sex = data.getString("sex");
				user.setSex(sex);
			}


			if(data.has("birthday"))
			{
				String birthday = data.getString("birthday");
				user.setBirthday(birthday);
			}


			if(data.has("mobile"))
			{
				String mobile = data.getString("mobile");
				user.setMobile(mobile);
			}


			if(data.has("mail"))
			{
				String mail = data.getString("mail");
				user.setMail(mail);
			}


			// id is read as a long, unlike status, level and score, which go through getInt.
			if(data.has("id"))
			{
				Long id = data.getLong("id");
				user.setId(id);
			}


			if(data.has("smallPhoto"))
			{
				String smallPhoto = data.getString("smallPhoto");
				user.setSmallPhoto(smallPhoto);
			}

			if(data.has("nickName"))
			{
				String nickName = data.getString("nickName");
				user.setNickName(nickName);
			}
			
			if(data.has("passport"))
			{
				String passport = data.getString("passport");
				user.setPassPort(passport);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}

		return user;

	}

	
	/**
	 * Missing keys keep DiscussItem's defaults of empty strings and topicId 0; topicId is read
	 * last and must be numeric for getLong, so a bad topicId still leaves the three text fields
	 * already copied.
	 */
	public static DiscussItem toDiscussItem(JSONObject data) throws JSONException {
		DiscussItem discussItem = new DiscussItem();
		try
		{

			if(data.has("content"))
			{
				String content = data.getString("content");
				discussItem.set_content(content);
			}

			if(data.has("createtime"))
			{
				String createtime = data.getString("createtime");
				discussItem.set_createtime(createtime);
			}


			if(data.has("nickname"))
			{
				String nickname = data.getString("nickname");
				discussItem.set_nickname(nickname);
			}


			if(data.has("topicId"))
			{
				long topicId = data.getLong("topicId");
				discussItem.set_topicId(topicId);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}

		return discussItem;

	}
	
	
	/**
	 * Header fields are copied before the comment list, so any failure while building the list
	 * still leaves title, totalPage and valueCount set.
	 */
	public static Discuss toDiscuss(JSONObject data) throws JSONException {
		Discuss discuss = new Discuss();
		
		try
		{
			if(data.has("title"))
			{
				String title = data.getString("title");
				discuss.set_title(title);
			}
			
			if(data.has("totalPage"))
			{
				int totalPage = data.getInt("totalPage");
				discuss.setTotalPage(totalPage);
			}
			
			if(data.has("valueCount"))
			{
				int valueCount = data.getInt("valueCount");
				discuss.setValueCount(valueCount); 
			}
			JSONArray comments = null;
			if(data.has("comments"))
			{
				// The value is read as text and reparsed, so it must be text that parses as a JSON
				// array; otherwise the JSONArray constructor throws and no items are added.
				String commentsStr = data.getString("comments");
				comments = new JSONArray(commentsStr);
			}
			
			// When the comments key is absent the array stays null and comments.length() throws a
			// NullPointerException, which the catch below absorbs, so the Discuss comes back with
			// an empty item list.
			for(int i = 0; i < comments.length(); i++)
			{
				// Items are appended in array order; if element i is not an object, getJSONObject
				// throws, items 0 to i-1 stay in the list and the rest are dropped.
				JSONObject discussItemJson = comments.getJSONObject(i);
				
				DiscussItem discussItem = toDiscussItem(discussItemJson);
				
				discuss.add_items(discussItem);
			}
			
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		
		
		return discuss;
	}
	
	
	/**
	 * The keys from id through splitTimeLength are read without has() checks and are therefore
	 * required: if playNum is missing, getLong throws, id through timeLength are set, and every
	 * later field, including the optional ipLimit, mobileUrl and vorder, stays unset.
	 */
	public static VideoDetail toVideoDetail(JSONObject data) throws JSONException {
		VideoDetail video = new VideoDetail();
		
		try
		{
			Long id = data.getLong("id");  //该视频的视频ID
			video.setId(id);
			Long tvVideoId = data.getLong("tvVideoId"); //电视影片总表ID
			video.setTvVideoId(tvVideoId);
			Integer playOrder = data.getInt("playOrder"); //排序号
			video.setPlayOrder(playOrder);
			String des = data.getString("des");  //影片描述
			video.setDes(des);
			String videoTitle = data.getString("videoTitle");  //影片名称
			video.setVideoTitle(videoTitle);
			String url = data.getString("url");  //高清Url
			video.setUrl(url);
			String lowUrl = data.getString("lowUrl");  //普清Url
			video.setLowUrl(lowUrl);
			String bigPic = data.getString("bigPic");  //大图
			video.setBigPic(bigPic);
			String smallPic = data.getString("smallPic");  //小图
			video.setSmallPic(smallPic);
			Long timeLength = data.getLong("timeLength");  //时长
			video.setTimeLength(timeLength);
			Long playNum = data.getLong("playNum");  //视频的播放数
			video.setPlayNum(playNum);
			Long playId = data.getLong("playId");
			video.setPlayId(playId);
			
			String upTime = data.getString("upTime");
			video.setUpTime(upTime);
			
			// topicId is kept as a string here, whereas toDiscussItem and toNewsVideo read it as a
			// long.
			String topicId = data.getString("topicId");
			video.setTopicId(topicId);
			
			Integer commentNum = data.getInt("commentNum");
			video.setCommentNum(commentNum);
			
			Long typeId = data.getLong("typeId");
			video.setTypeId(typeId);
			
			String typeName = data.getString("typeName");
			video.setTypeName(typeName);
			
			Long fileSize = data.getLong("fileSize");
			video.setFileSize(fileSize);
			
			String splitFileSize = data.getString("splitFileSize");
			video.setSplitFileSize(splitFileSize);
			
			String splitTimeLength = data.getString("splitTimeLength");
			video.setSplitTimeLength(splitTimeLength);
			
			if(data.has("upTime"))
			{
				String upTimeString = data.getString("upTime");
				video.setUpTime(upTimeString);
			}
			// These optional keys are reached only when every required key above was read without
			// error.
			if(data.has("ipLimit"))
			{
				Integer ipLimit = data.getInt("ipLimit");  //IP限制
				video.setIpLimit(ipLimit);
			}
			if(data.has("mobileUrl"))
			{
			String mobileUrl = data.getString("mobileUrl");
			video.setMobileUrl(mobileUrl);
			}
			
			if(data.has("vorder"))
			{
			Integer vorder = data.getInt("vorder");  // 排序  
			video.setVorder(vorder);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		
		return video;
	}
	
	
	/**
	 * Only tvName is copied and any other keys are ignored; without tvName the SuggestWd is
	 * returned exactly as constructed.
	 */
	public static SuggestWd toSuggestWd(JSONObject data) throws JSONException {
		SuggestWd suggestWd = new SuggestWd();
		
		try
		{
			
			if(data.has("tvName"))
			{
				String tvName = data.getString("tvName");
				suggestWd.setTvName(tvName);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		
		return suggestWd;
	}
	
/**
 * Mixes required keys (commentNum, keyword, playNum, id, lastTitle, subjectId, topicId,
 * subjectTitle, timeLength, bigPic, smallPic, des, mainActor, director, typeName, tvYear,
 * categoryId, total) with has()-guarded optional ones; a missing required key ends the copy there
 * and leaves every later field, required or optional, unset.
 */
public static Video toVideo(JSONObject data) throws JSONException {
		
		Video video = new Video();
		
		
		try {
			
			Integer commentNum = data.getInt("commentNum");  //评论数量
			video.setCommentNum(commentNum);
			
			String keyword = data.getString("keyword");  //关键字
			video.setKeyword(keyword);
			
			if(data.has("fscore"))
			{
				// The score is read as a double and narrowed to float, so 8.7 is stored as the
				// nearest float, about 8.6999998.
				Float score = (float) data.getDouble("fscore"); //评分
				video.setScore(score);
			}
			
			Long playNum = data.getLong("playNum"); //播放数
			video.setPlayNum(playNum);
			
			Long id = data.getLong("id");  //视频ID 
			video.setId(id);
			
			
			if(data.has("tvVideoId"))
			{
				Long tvVideoId = data.getLong("tvVideoId"); //总表ID
				video.setTvVideoId(tvVideoId);
			}
			
			if(data.has("mobileVcount"))
			{
			// The JSON key mobileVcount feeds setVcount; without that key vcount stays unset.
			Integer vcount = data.getInt("mobileVcount");
			video.setVcount(vcount);
			}
			
			String lastTitle = data.getString("lastTitle");
			video.setLastTitle(lastTitle);
			
			
			String subjectId = data.getString("subjectId");  //专辑ID
			video.setSubjectId(subjectId);
			
			String topicId = data.getString("topicId");
			video.setTopicId(topicId);
			
			String subjectTitle = data.getString("subjectTitle");
			video.setSubjectTitle(subjectTitle);
			
			Long timeLength = data.getLong("timeLength"); 
			video.setTimeLength(timeLength);
			
			String bigPic = data.getString("bigPic");  //大图
			video.setBigPic(bigPic);

			String smallPic = data.getString("smallPic"); //小图
			video.setSmallPic(smallPic);

			if(data.has("horSmallPic"))
			{
				String horSmallPic = data.getString("horSmallPic"); //横版小图
				video.setHorSmallPic(horSmallPic);
			}

			if(data.has("verBigPic"))
			{
				String verBigPic = data.getString("verBigPic"); //竖版大图
				video.setVerBigPic(verBigPic);
			}
					
			if(data.has("horBigPic"))
			{
				String horBigPic = data.getString("horBigPic"); //横版大图
				video.setHorBigPic(horBigPic);
			}


			String des = data.getString("des"); //影片描述
			video.setDes(des);

			String mainActor = data.getString("mainActor"); //主演
			video.setMainActor(mainActor);

			String director = data.getString("director"); //导演
			video.setDirector(director);

			String typeName = data.getString("typeName"); //类型名称
			video.setTypeName(typeName);

			Integer tvYear = data.getInt("tvYear"); //年份
			video.setTvYear(tvYear);

			Long categoryId = data.getLong("categoryId"); //分类ID
			video.setCategoryId(categoryId);

			
			Integer total = data.getInt("total"); 
			video.setTotal(total);
			
			if(data.has("typeNames"))
			{
				String typeNames = data.getString("typeNames"); 
				video.setTypeNames(typeNames);
			}
			
			if(data.has("area"))
			{
				String area = data.getString("area"); 
				video.setArea(area);
			}
			
			if(data.has("mobileUrl"))
			{
				String mobileUrl = data.getString("mobileUrl");
				video.setMobileUrl(mobileUrl);
			}
			
			
			if(data.has("vorder"))
			{
				Integer vorder = data.getInt("vorder"); 
				video.setVorder(vorder);
			}
			
			// Whenever vorder is present, tvVideoId is overwritten with the id value:
			// {"id":5,"tvVideoId":9,"vorder":1,...} ends with tvVideoId 5, while without vorder it
			// stays 9.
			if(data.has("vorder"))
			{
			
				Long tvVideoIdValue = data.getLong("id"); //影片的ID
				video.setTvVideoId(tvVideoIdValue);
			
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} catch (Error e) {
			
			e.printStackTrace();
		}
		
		
		return video;
	}
	
	
	/**
	 * Every key is optional; timeLength, videoOrder and playNum go through getInt and kindId, id,
	 * topicId and tvnewsId through getLong, so a non-numeric value in any of them throws and stops
	 * the keys after it, e.g. a bad playNum leaves cmsId onward unset.
	 */
	public static NewsVideo toNewsVideo(JSONObject data) throws JSONException {
		NewsVideo newsVideo = new NewsVideo();
		try
		{
			if(data.has("smallPic"))
			{
				String smallPic = data.getString("smallPic");
				newsVideo.set_smallPic(smallPic);
			}

			if(data.has("bigPic"))
			{
				String bigPic = data.getString("bigPic");
				newsVideo.set_bigPic(bigPic);
			}

			if(data.has("timeLength"))
			{
				int timeLength = data.getInt("timeLength");
				newsVideo.set_timeLength(timeLength);
			}

			if(data.has("flvUrl"))
			{
				String flvUrl = data.getString("flvUrl");
				newsVideo.set_flvUrl(flvUrl);
			}

			if(data.has("videoTitle"))
			{
				String videoTitle = data.getString("videoTitle");
				newsVideo.set_videoTitle(videoTitle);
			}

			if(data.has("keyword"))
			{
				String keyword = data.getString("keyword");
				newsVideo.set_keyword(keyword);
			}

			if(data.has("videoOrder"))
			{
				int videoOrder = data.getInt("videoOrder");
				newsVideo.set_videoOrder(videoOrder);
			}

			if(data.has("playNum"))
			{
				int playNum = data.getInt("playNum");
				newsVideo.set_playNum(playNum);
			}

			if(data.has("cmsId"))
			{
				String cmsId = data.getString("cmsId");
				newsVideo.set_cmsId(cmsId);
			}
			
			if(data.has("upTime"))
			{
				String upTime = data.getString("upTime");
				newsVideo.set_upTime(upTime);
			}
			
			if(data.has("kindId"))
			{
				long kindId = data.getLong("kindId");
				newsVideo.set_kindId(kindId);
			}

			if(data.has("id"))
			{
				long id = data.getLong("id");
				newsVideo.set_id(id);
			}

			if(data.has("topicId"))
			{
				long topicId = data.getLong("topicId");
				newsVideo.set_topicId(topicId);
			}

			if(data.has("kindName"))
			{
				String kindName = data.getString("kindName");
				newsVideo.set_kindName(kindName);
			}
			
			if(data.has("mp4Url"))
			{
				String mp4Url = data.getString("mp4Url");
				newsVideo.set_mp4Url(mp4Url);
			}
			if(data.has("media"))
			{
				String media = data.getString("media");
				newsVideo.set_media(media);
			}
			if(data.has("des"))
			{
				String des = data.getString("des");
				newsVideo.setDes(des);
			}
			if(data.has("tvnewsId"))
			{
				long tvnewsId = data.getLong("tvnewsId");
				newsVideo.set_tvnewsId(tvnewsId);
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		return newsVideo;
	}
	
	
	/**
	 * Both keys are required: a missing or non-numeric typeId aborts before typeName is read,
	 * returning a Category with neither field set.
	 */
	public static Category toCategory(JSONObject data) throws JSONException {

		Category category = new Category();

		try {


			int typeId = data.getInt("typeId");
			category.setTypeId(typeId);

			String typeName = data.getString("typeName");
			category.setTypeName(typeName);
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return category;

	}



	
	
	
	/**
	 * movieName is copied as-is, but content and score are copied only when their text is
	 * non-blank after trimming, so "  " leaves the field null; when copied, the stored value is
	 * the untrimmed original.
	 */
	public static MovieReview toMovieReview(JSONObject data) throws JSONException {

		MovieReview movieReview = new MovieReview();

		try {


			if(data.has("movieName"))
			{
				String movieName = data.getString("movieName");
				movieReview.setMovieName(movieName);
			}

			if(data.has("content")&&data.getString("content").trim().length()>0)
			{
				String content = data.getString("content");
				movieReview.setMovieContent(content);
			}

			if(data.has("score")&&data.getString("score").trim().length()>0)
			{
				String score = data.getString("score");
				movieReview.setMovieScore(score);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return movieReview;

	}
	
	
	
	/**
	 * title is copied whenever present, but each numeric key is first read as a string and skipped
	 * when blank, so "vid":"" leaves vid null instead of making getLong fail and abort the rest,
	 * while "vid":"123" is parsed to 123.
	 */
	public static CloudPlay toCloudPlay(JSONObject data) throws JSONException {

		CloudPlay cloudPlay = new CloudPlay();

		try {


			if(data.has("title"))
			{
				String title = data.getString("title");
				cloudPlay.setTitle(title);
			}

			if(data.has("vid")&&data.getString("vid").trim().length()>0)
			{
				Long vid = data.getLong("vid");
				cloudPlay.setVid(vid);
			}

			if(data.has("nextVid")&&data.getString("nextVid").trim().length()>0)
			{
				Long nextVid = data.getLong("nextVid");
				cloudPlay.setNextVid(nextVid);
			}

			if(data.has("sid")&&data.getString("sid").trim().length()>0)
			{
				Long sid = data.getLong("sid");
				cloudPlay.setSid(sid);
			}

			if(data.has("cid")&&data.getString("cid").trim().length()>0)
			{
				Integer cid = data.getInt("cid");
				cloudPlay.setCid(cid);
			}

			if(data.has("client")&&data.getString("client").trim().length()>0)
			{
				Integer client = data.getInt("client");
				cloudPlay.setClient(client);
			}

			if(data.has("t")&&data.getString("t").trim().length()>0)
			{
				Integer t = data.getInt("t");
				cloudPlay.setT(t);
			}

			// status and channel are read last, so a non-numeric value in any earlier key such as
			// client or t prevents them from being set.
			if(data.has("status")&&data.getString("status").trim().length()>0)
			{
				Integer status = data.getInt("status");
				cloudPlay.setStatus(status);
			}
			
			if(data.has("channel")&&data.getString("channel").trim().length()>0)
			{
				Integer channel = data.getInt("channel");
				cloudPlay.setChannel(channel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return cloudPlay;

	}

	
}
