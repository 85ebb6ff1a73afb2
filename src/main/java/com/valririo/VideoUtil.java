/*
 * Fetches JSON arrays from HTTP endpoints and turns each element into a model object, returned in
 * an ArrayList. Every method follows one path: build the query with MessageFormat, fetch the body
 * with HttpUtil.getResponseString, parse it as a JSONArray, and convert each element with the
 * matching JSONToObj method, appending in array order. The methods share no state, so they can be
 * called in any order. Most of them print and rethrow any Exception and return null when the body
 * is null. On an Error they print it and return the list filled so far, and getNewsVideoListByType
 * never throws.
 */
package com.valririo;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoUtil {

    /**
     * Requests the categories for categoryId and maps each element with JSONToObj.toCategory. No
     * null check comes before parsing, so a null body goes straight to the JSONArray constructor
     * instead of producing a null return as in most later methods.
     */
    public static ArrayList<Category> getCategoryList(String categoryId) throws Exception{
    	ArrayList<Category> list=new ArrayList<Category>();
    	try {
			// MessageFormat renders each argument as text: a null argument becomes the word null
			// in the query, and a Number is formatted for the default locale, so an Integer 12345
			// is written as 12,345 under an English locale.
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/listtype.action?c={0}", new Object[]{categoryId}));
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Category category=JSONToObj.toCategory(jarray.getJSONObject(i));
					list.add(category);
				}
			} catch (JSONException e) {
				// Rethrowing hands the parse error to the outer catch, which prints it once and
				// rethrows it, so objects converted before the bad element are lost along with the
				// list.
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			// An Error is printed but not rethrown, so control falls through to the return and the
			// caller gets whatever elements were added before it, possibly none.
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Declares no checked exception: every Exception, including a parse error, is printed and the
     * list built so far is returned. An empty list can therefore mean either no results or a
     * failed request.
     */
    public static ArrayList<NewsVideo> getNewsVideoListByType(String type,Object p,Object n,String  toptype,String order){
    	ArrayList<NewsVideo> list=new ArrayList<NewsVideo>();
    	try {
			// Placeholders take the array in order, so type fills {0} and order fills {4}; editing
			// the pattern means keeping the indexes matched to this array.
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tvnews/list.action?t={0}&p={1}&n={2}&toptype={3}&order={4}", new Object[]{type,p,n,toptype,order}));
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					NewsVideo newsVideo=JSONToObj.toNewsVideo(jarray.getJSONObject(i));
					list.add(newsVideo);
				}
			} catch (JSONException e) {
				// unparseable response: return what was read so far
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * p and n are typed Object: a String is inserted unchanged, while a Number gets locale
     * grouping from MessageFormat.
     */
    public static ArrayList<NewsVideo> getNewsVideoList(Object p,Object n,String  toptype,String order) throws Exception{
    	ArrayList<NewsVideo> list=new ArrayList<NewsVideo>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tvnews/list.action?p={0}&n={1}&toptype={2}&order={3}", new Object[]{p,n,toptype,order}));
			// A null body returns null rather than an empty list, so callers must check for null
			// before iterating. The Error path returns the list and never null.
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					NewsVideo newsVideo=JSONToObj.toNewsVideo(jarray.getJSONObject(i));
					list.add(newsVideo);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Same parsing as getNewsVideoList, against the top action with only p and n.
     */
    public static ArrayList<NewsVideo> getTopNewsVideoList(Object p,Object n) throws Exception{
    	ArrayList<NewsVideo> list=new ArrayList<NewsVideo>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tvnews/top.action?p={0}&n={1}", new Object[]{p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					NewsVideo newsVideo=JSONToObj.toNewsVideo(jarray.getJSONObject(i));
					list.add(newsVideo);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Calls the topday action, but has no null check, so a null body reaches the JSONArray
     * constructor instead of returning null.
     */
    public static ArrayList<NewsVideo> getTopNewsVideoListDay(Object p,Object n) throws Exception{
    	ArrayList<NewsVideo> list=new ArrayList<NewsVideo>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tvnews/topday.action?p={0}&n={1}", new Object[]{p,n}));
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					NewsVideo newsVideo=JSONToObj.toNewsVideo(jarray.getJSONObject(i));
					list.add(newsVideo);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Keywords are encoded before formatting, so spaces and non-ASCII text reach the query
     * percent-encoded.
     */
    public static ArrayList<NewsVideo> searchNewsVideoList(String keywords,Object p,Object n) throws Exception{
    	ArrayList<NewsVideo> list=new ArrayList<NewsVideo>();
    	try {
    		// The one-argument URLEncoder.encode uses the platform default charset; for example "a
    		// b" becomes a+b. A null keywords throws a NullPointerException here, which the outer
    		// catch prints and rethrows.
    		keywords=URLEncoder.encode(keywords.toString());
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/search/tvnews/search.action?v={0}&p={1}&n={2}", new Object[]{keywords,p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					NewsVideo newsVideo=JSONToObj.toNewsVideo(jarray.getJSONObject(i));
					list.add(newsVideo);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取视频频道列表
    public static ArrayList<Video> getVideoList(Object c,Object t,Object p,Object n) throws Exception{
    	// c, t, p and n fill {0} to {3} in that order, and each element is mapped with
    	// JSONToObj.toVideo.
    	ArrayList<Video> list=new ArrayList<Video>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/listmobile.action?c={0}&t={1}&p={2}&n={3}", new Object[]{c,t,p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Video video=JSONToObj.toVideo(jarray.getJSONObject(i));
					list.add(video);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取视频列表详情
    public static ArrayList<VideoDetail> getVideoDetails(Object subjectId,Object p,Object n,Object mobile) throws Exception{
    	// The detail entries for one subjectId are converted with JSONToObj.toVideoDetail, and
    	// mobile is passed through as given.
    	ArrayList<VideoDetail> list=new ArrayList<VideoDetail>();
    	try {
			
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/listvideo.action?subjectId={0}&p={1}&n={2}&mobile={3}", new Object[]{subjectId,p,n,mobile}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					VideoDetail videoDetail=JSONToObj.toVideoDetail(jarray.getJSONObject(i));
					list.add(videoDetail);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取视频热门列表
    public static ArrayList<Video> getVideoTopList(Object c,Object t,Object p,Object n) throws Exception{
    	// Same shape as getVideoList, differing only in the action path.
    	ArrayList<Video> list=new ArrayList<Video>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/top.action?c={0}&t={1}&p={2}&n={3}", new Object[]{c,t,p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Video video=JSONToObj.toVideo(jarray.getJSONObject(i));
					list.add(video);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取视频热门详情列表
    public static ArrayList<VideoDetail> getZyTopVideoDetails(Object p,Object n) throws Exception{
    	// Takes only p and n and maps to VideoDetail.
    	ArrayList<VideoDetail> list=new ArrayList<VideoDetail>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/zyvtop.action?p={0}&n={1}", new Object[]{p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					VideoDetail videoDetail=JSONToObj.toVideoDetail(jarray.getJSONObject(i));
					list.add(videoDetail);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * toptype takes {0}, so p and n move to {1} and {2}.
     */
    public static ArrayList<VideoDetail> getZyTopVideoDetailsDay(Object toptype,Object p,Object n) throws Exception{
    	ArrayList<VideoDetail> list=new ArrayList<VideoDetail>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/zyvtopday.action?&toptype={0}&p={1}&n={2}", new Object[]{toptype,p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					VideoDetail videoDetail=JSONToObj.toVideoDetail(jarray.getJSONObject(i));
					list.add(videoDetail);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取视频热门列表
    public static ArrayList<Video> getVideoTopListDay(Object c,Object toptype,Object p,Object n) throws Exception{
    	// toptype sits second, between c and p.
    	ArrayList<Video> list=new ArrayList<Video>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/topday.action?c={0}&toptype={1}&p={2}&n={3}", new Object[]{c,toptype,p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Video video=JSONToObj.toVideo(jarray.getJSONObject(i));
					list.add(video);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * The topic id is fixed in the pattern, so only p and n vary between calls.
     */
    public static ArrayList<Video> getVideoListRebo(Object p,Object n) throws Exception{
    	ArrayList<Video> list=new ArrayList<Video>();
    	try {
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/client/tv/listtopicmobile.action?customTopicId=3&p={0}&n={1}", new Object[]{p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Video video=JSONToObj.toVideo(jarray.getJSONObject(i));
					list.add(video);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取首页列表
    public static ArrayList<Video> getTvHomeList() throws Exception{
    	// The whole query is a literal string rather than a MessageFormat pattern, so no argument
    	// or locale formatting applies.
    	ArrayList<Video> list=new ArrayList<Video>();
    	try {
			String result=HttpUtil.getResponseString("http://m.yule.sohu.com/client/tv/tvhomemobile.action?device=ipad&n=10");
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Video video=JSONToObj.toVideo(jarray.getJSONObject(i));
					list.add(video);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    //获取搜索信息
    public static ArrayList<Video> getSearchVideoList(Object keywords,Object p,Object n) throws Exception{
    	// keywords is an Object converted with toString before encoding, so a null keywords fails
    	// at that call and is printed and rethrown.
    	ArrayList<Video> list=new ArrayList<Video>();
    	try {
    		keywords=URLEncoder.encode(keywords.toString());
			String result=HttpUtil.getResponseString(MessageFormat.format("http://m.yule.sohu.com/search/tv/search.action?v={0}&p={1}&n={2}", new Object[]{keywords,p,n}));
			if(result==null)
			{
				return null;
			}
			try {
				JSONArray jarray=new JSONArray(result);
				for (int i = 0; i < jarray.length(); i++) {
					Video video=JSONToObj.toVideo(jarray.getJSONObject(i));
					list.add(video);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}catch (Error e) {
			e.printStackTrace();
		}
    	return list;
    }
    
}
