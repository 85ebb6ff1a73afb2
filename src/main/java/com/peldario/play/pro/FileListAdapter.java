/*
 * Lists one directory for a ListView and moves through the file system on taps, long taps and the
 * Back key. setDirectory fills m_FileList with the parent entry first unless the folder is mRoot,
 * then subfolders, then files, and records the folder in the static m_CurrentPath. The
 * two-argument constructor reads its filters from preferences and saves each folder change back.
 * The three-argument constructor shows everything from "/" and lets a long tap pick a folder.
 * getView draws folder rows, file sizes and icons, and for media files found in the play-time
 * table it shows the saved position over the duration.
 */
package com.peldario.play.pro;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.player.playerServer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Vector;

public class FileListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnKeyListener, FilenameFilter {
	String TAG = "FileListAdapter";
	private Context m_Context;
	/**
	 * Rows in display order; index 0 is the parent folder whenever the listed folder is not mRoot.
	 */
	private Vector<File> m_FileList = new Vector<File>();
	/**
	 * Folder currently listed; getView and onKey compare against it.
	 */
	private File m_File;
	/**
	 * Folder that gets no ".." row and where Back stops.
	 */
	private String mRoot = null;
	/**
	 * Static, so it is shared by all instances; in selection mode a long tap overwrites it with
	 * the chosen folder.
	 */
	public static String m_CurrentPath = "";
	private boolean bShowMediaFileOnly = false;
	private boolean bShowFileExtName = false;
	private boolean bShowHideFile = false;
	public SharedPreferencesActivity settingPref = null;
	/**
	 * True only in the three-argument constructor. It turns off playback on tap, saving of the
	 * path and the play-time lookup.
	 */
	private boolean bSelectPath = false;
	/**
	 * Endings separated by '#', matched with endsWith against the lowercased name and with no dot
	 * required; for example "clip.MKV" becomes "clip.mkv" and matches "mkv".
	 */
	private String exts = "mp2#ac3#3gp#aac#aiff#amr#amv#ape#asf#avi#au#f4v#flac#flv#m3u#m4a#m4v#mid#mkv#mov#mp3#mp4#mpeg#mpg#ogg#ra#rm#rmvb#tta#wav#wma#wmv#h264#dat#data#vob";
	private String[] extsTemp = exts.split("#");

	/**
	 * The three display flags and the root are read before the first listing, so they take effect
	 * immediately.
	 */
	public FileListAdapter(Context context, String szRootPath) {
		m_Context = context;
		settingPref = new SharedPreferencesActivity(context);
		bShowMediaFileOnly = settingPref.isShowMediaFileOnly();
		bShowFileExtName = settingPref.isShowExtName();
		bShowHideFile = settingPref.isShowHideFile();
		mRoot = settingPref.getExternalStoragePath();
		playerServer.LogI(TAG, "root:" + mRoot + "_curPath:" + szRootPath);
		setDirectory(szRootPath);
	}

	/**
	 * Fixed options for choosing a folder. The listing starts at /mnt when external storage is
	 * mounted and at / otherwise, whatever szRootPath holds.
	 */
	public FileListAdapter(Context context, String szRootPath,
			boolean bEnableFileList) {
		m_Context = context;
		bShowMediaFileOnly = false;
		bShowFileExtName = true;
		bShowHideFile = true;
		mRoot = "/";
		bSelectPath = true;
		settingPref = new SharedPreferencesActivity(context);
		playerServer.LogI(TAG, "root:" + mRoot + "_curPath:" + szRootPath);

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			setDirectory("/mnt");
		} else {
			setDirectory("/");
		}
	}

	/**
	 * A null or empty path returns and leaves the listing unchanged.
	 */
	private void setDirectory(String path) {
		if (path == null || path.equals("")) {
			playerServer.LogI(TAG, "path = null");
			return;
		}
		playerServer.LogI(TAG, "setDirectory " + path);
		File[] files = null;
		// In media-only mode, accept filters the listing down to folders and files with a listed
		// ending.
		if (bShowMediaFileOnly) {
			playerServer.LogI(TAG, "only show media file");
			files = new File(path).listFiles(this);
		} else {
			files = new File(path).listFiles();
		}

		// listFiles returns null for a missing or unreadable directory. /mnt/sdcard then falls
		// back to /sdcard once; any other path leaves the current listing as it is.
		if (files == null) {
			if (path.endsWith("/mnt/sdcard"))
				setDirectory("/sdcard");
			else
				playerServer.LogI(TAG, "no file");
			return;
		}
		// The list is cleared only after a successful listing, so a failed move keeps the old rows
		// on screen.
		m_FileList.clear();
		m_File = new File(path);
		if (m_File == null)
			return;
		// File compares by pathname, so entries sharing this parent sort by name, case-sensitively
		// on Android.
		if (files != null)
			Arrays.sort(files);

		// An exact string compare with mRoot decides whether the parent row is added. At "/" with
		// another root, getParentFile is null and a null row is stored; getView and onItemClick
		// skip it.
		if (!path.equals(mRoot)) {
			m_FileList.add(m_File.getParentFile());
		}

		if (files.length > 0) {
			for (File file : files) {
				if (file.isDirectory())
					m_FileList.add(file);
			}
			// Folders come first, then files. Hidden files are left out unless bShowHideFile is
			// set, while hidden folders are always kept.
			if (!bShowHideFile) {
				for (File file : files) {
					if (file.isFile() && !file.isHidden())
						m_FileList.add(file);
				}
			} else {
				for (File file : files) {
					if (file.isFile())
						m_FileList.add(file);
				}
			}
		}
		m_CurrentPath = m_File.getAbsolutePath();
		// Browsing mode saves each folder so FileListActivity resumes there.
		if (!bSelectPath)
			settingPref.setCurPath(m_CurrentPath);
		// An empty result, such as an empty folder at mRoot, skips the change notification.
		if (m_FileList.size() > 0)
			notifyDataSetChanged();
	}

	
	public int getCount() {
		if (m_FileList == null)
			return 0;
		return m_FileList.size();
	}

	
	public Object getItem(int position) {
		return m_FileList.get(position);
	}

	
	/**
	 * The row id is simply the position.
	 */
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Reuses the recycled view when there is one. The icon defaults to file1png and is replaced by
	 * a folder, apk, zip or media icon.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(m_Context);
			view = inflater.inflate(R.layout.fileitem, parent, false);
		}

		File file = m_FileList.get(position);
		TextView tv = (TextView) view.findViewById(R.id.tvFileName);
		ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
		TextView tvFileSize = (TextView) view.findViewById(R.id.tvFileSize);
		TextView tvExt = (TextView) view.findViewById(R.id.tvExt);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

		int nFileType = R.drawable.file1png;

		if (file != null) {

			if (file.isDirectory()) {
				nFileType = R.drawable.file;
				// Row 0 is labelled ".." only when the listed folder is not mRoot, matching the
				// parent row that setDirectory adds.
				if (position == 0 && !m_File.getAbsolutePath().equals(mRoot)) {
					tv.setText("..");
				} else {
					tv.setText(file.getName());
				}
				tvFileSize.setVisibility(View.GONE);
				tvExt.setVisibility(View.GONE);
				tvTime.setVisibility(View.INVISIBLE);
			} else {
				tvFileSize.setVisibility(View.VISIBLE);
				// Integer division truncates: 1,572,864 bytes gives 1 and shows "1MB", while
				// 900,000 bytes gives 0 MB, so 900000/1024 = 878 shows "878KB".
				if ((file.length() / 1048576) > 0) // over 1M
					tvFileSize.setText(((file.length() / 1048576)) + "MB");
				else
					tvFileSize.setText(((file.length() / 1024)) + "KB");
				tv.setText(file.getName());
				tvExt.setVisibility(View.GONE);
				tvTime.setVisibility(View.INVISIBLE);

				// The apk and zip checks use the name as written; the media checks use the
				// lowercased name.
				if (file.getName().endsWith("apk")) {
					nFileType = R.drawable.android;
				} else if (file.getName().endsWith("zip")) {
					nFileType = R.drawable.zip_icon;
				} else {
					String temp = file.getName().toLowerCase();
					for (String s : extsTemp) {
						if (temp.endsWith(s)) {
							int nDotPos = file.getName().lastIndexOf('.');
							nFileType = R.drawable.video_player;
							// For a media file the whole play-time table is scanned for a name
							// equal to the absolute path. The first match shows
							// "[position/duration]" formatted by FfmpegPlayer.getFileTime.
							// Selection mode skips the lookup.
							Cursor cur = playproxy.getInstance()
									.fetchAllDBData();
							if (cur != null) {
								if (cur.moveToFirst() && !bSelectPath) {
									int nameColum = cur
											.getColumnIndex(MyDataBaseAdapter.KEY_TV_NAME);
									int curTimeColum = cur
											.getColumnIndex(MyDataBaseAdapter.KEY_CUR_TIME);
									int durationColum = cur
											.getColumnIndex(MyDataBaseAdapter.KEY_DURATION);
									for (;;) {

										if (cur.getString(nameColum) != null
												&& file.getAbsolutePath() != null
												&& cur.getString(nameColum)
														.equals(file
																.getAbsolutePath())) {
											tvTime.setVisibility(View.VISIBLE);
											tvTime.setText("["
													+ FfmpegPlayer
															.getFileTime(cur
																	.getInt(curTimeColum))
													+ "/"
													+ FfmpegPlayer
															.getFileTime(cur
																	.getInt(durationColum))
													+ "]");
											break;
										}
										if (!cur.moveToNext()) {
											break;
										}
									}

								}
								cur.close();
							}
							tvExt.setVisibility(View.VISIBLE);
							// With no dot, nDotPos is -1 and substring(0) shows the whole name as the
							// extension.
							tvExt.setText(file.getName().substring(nDotPos + 1));
							// With extensions hidden, "movie.mkv" shows "movie", while ".mkv"
							// keeps its full name because nDotPos is 0.
							if (!bShowFileExtName) {
								if (nDotPos != -1 && nDotPos != 0) {
									tv.setText(file.getName().substring(0,
											nDotPos));
								}

								else
									tv.setText(file.getName());
							}
							// Stops at the first matching ending, so the lookup runs once per row.
							break;
						}
					}

				}
			}
			iv.setBackgroundResource(nFileType);
		}

		return view;
	}

	/**
	 * Rebuilds the child path to test it; folders are always accepted so subfolders stay reachable
	 * when only media is shown.
	 */
	public boolean accept(File dir, String filename) {
		File child = new File(dir.getAbsolutePath() + "/" + filename);
		if (child.isDirectory())
			return true;

		String temp = filename.toLowerCase();

		for (String s : extsTemp) {
			if (temp.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Back moves up one level unless the current path equals mRoot. It returns true only when it
	 * moved, so otherwise the key goes on to its default handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!m_CurrentPath.equals(mRoot)) {
				if (m_File != null && m_File.getParentFile() != null) {
					setDirectory(m_File.getParentFile().getAbsolutePath());
					bRet = true;
				}
			}
		}
		return bRet;
	}

	
	/**
	 * Folders are entered. Files open through FileListActivity.openFile only in browsing mode;
	 * after navigation the clicked entry is still a folder, so the file branch does not run.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (m_FileList == null) {
			playerServer.LogI(TAG, "onItemClick m_FileList == null");
			return;
		}
		File file = m_FileList.get(position);

		if (file == null) {
			playerServer.LogI(TAG, "onItemClick file == null " + position);
			return;
		}
		if (file.isDirectory()) {
			setDirectory(file.getAbsolutePath());
		}
		if (file.isFile() && !bSelectPath) {
			FileListActivity.openFile(file.getAbsolutePath());
		}

	}

	
	/**
	 * In selection mode, a long tap on a folder other than row 0 stores it in m_CurrentPath
	 * without changing the listing and consumes the event.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		File file = m_FileList.get(position);
		if (bSelectPath && file.isDirectory() && position > 0) {
			m_CurrentPath = file.getAbsolutePath();
			return true;
		}
		return false;
	}
}
