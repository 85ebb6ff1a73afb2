/*
 * Performs a GET with 10-second connect and read timeouts and collects the whole body in memory.
 * The body is decoded as UTF-8 whatever charset the server declares.
 */
package com.valririo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for VideoUtil. Returns the body as UTF-8 text, or null when the request fails
 * or the server does not answer 200.
 */
public class HttpUtil {

	public static String getResponseString(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Even 2xx codes other than 200 give null, the same result as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including the early return for a non-200 answer, so the
			// connection is always released.
			if (conn != null)
				conn.disconnect();
		}
	}
}
