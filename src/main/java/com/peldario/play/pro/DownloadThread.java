/*
 * Runs one HTTP download on its own thread. On a 200 answer it streams the body into "<name>.tmp"
 * in 4 KB chunks and reports progress after each chunk. It renames the file only when the byte
 * count matches the declared length, or when no length was given. StopThread, a non-200 answer, a
 * short body or any exception deletes the temp file. Every case except a stop reports -1 as the
 * done value.
 */
package com.peldario.play.pro;

import android.content.Context;

import com.zennora.player.playerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into strFolder/strFileName. The data goes to a ".tmp" file first, renamed
 * when complete, so nobody reads a half-written file. OnFinish reports (total, done) bytes as
 * it goes; done is -1 when the download fails.
 */
public class DownloadThread extends Thread {
	public interface OnProgress {
		public void OnFinish(int total, int finish);
	}

	String TAG = "DownloadThread";
	String mUrl;
	String mFolder;
	String mFileName;
	OnProgress mOnProgress = null;
	boolean m_bIsStopThread = false;

	public DownloadThread(Context ctx, String strUrl, String strFolder, String strFileName) {
		mUrl = strUrl;
		mFolder = strFolder;
		mFileName = strFileName;
	}

	public void setOnProgress(OnProgress onProgress) {
		mOnProgress = onProgress;
	}

	/**
	 * Setting the flag stops the loop at the next check, and interrupt() wakes a thread that is
	 * blocked. A stopped download removes its temp file without reporting a failure.
	 */
	public void StopThread() {
		m_bIsStopThread = true;
		interrupt();
	}

	void Report(int total, int finish) {
		// The listener is copied to a local first, so a concurrent setOnProgress(null) between the
		// check and the call cannot cause a NullPointerException.
		OnProgress onProgress = mOnProgress;
		if (onProgress != null)
			onProgress.OnFinish(total, finish);
	}

	@Override
	public void run() {
		File tmp = new File(mFolder, mFileName + ".tmp");
		int total = 0;
		int finish = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, redirects included, counts as a failure. The callback
			// gets (0, -1) because total is still 0 here.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				playerServer.Log(TAG, "download failed " + conn.getResponseCode() + " " + mUrl);
				conn.disconnect();
				Report(total, -1);
				return;
			}
			// The value is -1 when the server sends no Content-Length, which turns off the length
			// check below.
			total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int read;
			// The loop ends when read returns -1 at end of stream. For a 10000-byte body the
			// reports are 4096, 8192 and then 10000.
			while (!m_bIsStopThread && (read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				finish += read;
				Report(total, finish);
			}
			out.close();
			in.close();
			conn.disconnect();
			// A short body fails the check: 8192 of 10000 bytes means the file is deleted and
			// (10000, -1) is reported. With total -1, whatever arrived is accepted.
			if (m_bIsStopThread || (total > 0 && finish != total)) {
				tmp.delete();
				if (!m_bIsStopThread)
					Report(total, -1);
				return;
			}
			// The final name only ever appears fully written. No separate completion callback
			// follows the last progress report.
			tmp.renameTo(new File(mFolder, mFileName));
			playerServer.Log(TAG, "download ok " + mUrl);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			// total is whatever was learned before the exception, so it may be 0 or the declared
			// length.
			Report(total, -1);
		}
	}
}
