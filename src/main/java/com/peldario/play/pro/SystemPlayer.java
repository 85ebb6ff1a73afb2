/*
 * Full-screen video playback screen that plays a local file, a content URI or a file served by a
 * remote host, through a MediaPlayerSurface, with play/pause, a seek bar, step-seek buttons, an
 * aspect-mode toggle and an optional clock/battery overlay. onCreate wires the views, picks the
 * file from intent extras or the data URI, and calls OpenVideo, which opens the file, starts
 * playback and starts PlayerThread. PlayerThread sends MSG_TIMER to mPlayerHandler, which runs
 * UpdatePlayerUI on the UI thread to move the seek bar, auto-hide the panel and detect the end of
 * playback or a stalled remote stream. Playback state is kept in static fields shared with the
 * static methods initCtlPannel and sendIntent; initCtlPannel receives the duration and marks
 * playback started, and sendIntent hands position and duration back to the caller and finishes. A
 * UDP callback lets a remote peer seek the current file or switch to another one.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.player.nativeplayer.MediaPlayerSurface;
import com.zennora.player.playerServer;
import com.zennora.player.udpserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class SystemPlayer extends Activity
{
	String TAG = "SystemPlayer";
	ContentResolver mContentResolver;
	private SharedPreferences settingPreferences;
	private SharedPreferencesActivity settingPref;
	/**
	 * Set in onCreate; the static methods initCtlPannel and sendIntent reach the instance through
	 * it, and initCtlPannel does nothing while it is null.
	 */
	public static SystemPlayer m_Activity = null;
	private static View mProgressView;
	private static TextView m_TvMessage;
	private TextView m_CurrentTime;
	private TextView m_MidCurrentTime;
	private static TextView m_DurationTime;
	private static LinearLayout controlPannel;
	private static SeekBar m_SeekBar;
	public static SurfaceView m_SurfaceView;
	private ImageView m_PlayButton;
	private ImageView m_SeekButton;
	private ImageView m_SeekBacButton;
	private ImageView m_PlayerMode;
	private ImageView m_FileList;
	/**
	 * Changed only by controlPannelVisibleCtl, which toggles it, so callers preset the opposite of
	 * the state they want: OpenVideo presets true to hide the panel, and initCtlPannel presets
	 * false to show it.
	 */
	private static boolean bControlPannelVisible = false;
	public static boolean bIsStart = false;
	/**
	 * Counts timer ticks since the last user action. UpdatePlayerUI compares it with a
	 * post-increment, so the panel hides on the sixth tick after a reset, about six seconds later.
	 * It is also passed to goToFfmpegPlayer.
	 */
	private static int nStartTime = 0;
	private static boolean bIsPause = false;
	private static boolean bIsSeek = false;
	public static int nDeviceHeight = 0;
    public static int nDeviceWidth = 0;
	/**
	 * Step for the seek buttons, in seek-bar units. It is replaced by
	 * settingPref.getSeekInterval() on every OpenVideo.
	 */
	private static int nSeekInterval = 80;

	GestureDetector m_gestureDetector;
	private MediaPlayerSurface m_Player;
	private String file = null;
	/**
	 * Position and duration in the units returned by getCurrentTime; getFileTime formats them as
	 * seconds. nCurTime also carries the start position from the "curTime" extra or from a remote
	 * command.
	 */
	private static int nCurTime = 0;
	private static int nDurTime = 0;
	private int nMode;
	private boolean bShowBatteryMsg = false;
	private String strBatteryLevel = "";
	String mstrWiFiIPString = null;
	boolean m_bIsPlayWifiFileBool = false;

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Example: level 45 with scale 50 gives 45*100/50 = 90. A missing scale defaults
				// to 100, so the level is taken as a percentage.
				int percentage = (level * 100) / scale;

				// Only stored here; the text is shown on the next timer tick, and only when the
				// overlay is enabled.
				strBatteryLevel = " Battery:" + String.valueOf(percentage) + "%";

			} else if (Intent.ACTION_SCREEN_OFF.equals(action))
			{
				
			} else if (Intent.ACTION_SCREEN_ON.equals(action))
			{
				
			} else if (Intent.ACTION_USER_PRESENT.equals(action))
			{
				// onPause pauses the player and onResume does not restart it, so unlocking the
				// screen is one of the two ways playback continues; the play button is the other.
				if(m_Player!=null)
				{
					m_Player.resume();
				}
			}
		}
	};

	/**
	 * Time of the last fling. controlPannelVisibleCtl ignores toggles within 1000 ms of it, so the
	 * tap that ends a fling does not also flip the panel.
	 */
	long m_lLastFlingTime =0;
	private SeekBar.OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener()
	{
		// Each branch seeks to the dropped position and then reads the real position back, so the
		// bar snaps to where the player actually landed. If playback has not started and has not
		// completed, the player is paused again after the seek. Resetting nStartTime keeps the
		// panel up for another six ticks.
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			nStartTime = 0;
			bIsSeek = false;
			if ((bIsStart) && (!MediaPlayerSurface.bCompletion))
			{
				int mSeek = m_SeekBar.getProgress();
				m_Player.seek(mSeek);
				nCurTime = (int) m_Player.getCurrentTime();
				m_SeekBar.setProgress(nCurTime);
			} else if ((!bIsStart) && (!MediaPlayerSurface.bCompletion))
			{
				int mSeek = m_SeekBar.getProgress();
				m_Player.seek(mSeek);
				nCurTime = (int) m_Player.getCurrentTime();
				m_SeekBar.setProgress(nCurTime);
				m_Player.pause();
			}
			if ((MediaPlayerSurface.bCompletion) && (bIsStart))
			{
				int mSeek = m_SeekBar.getProgress();
				m_Player.seek(mSeek);
				nCurTime = (int) m_Player.getCurrentTime();
				m_SeekBar.setProgress(nCurTime);
			}

			m_CurrentTime.setText(getFileTime(nCurTime));
			// Clears the centered time label that is shown only while dragging.
			m_MidCurrentTime.setText("");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// While this is set, UpdatePlayerUI neither writes the progress nor auto-hides the
			// panel, so the thumb does not jump under the finger.
			bIsSeek = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags update the labels; the timer's own setProgress calls pass fromUser
			// false.
			if (fromUser == true)
			{
				m_CurrentTime.setText(getFileTime(progress));
				m_MidCurrentTime.setText(getFileTime(progress));
			}
		}
	};

	private View.OnClickListener playButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			nStartTime = 0;
			// At or past the end, playback restarts from 0.
			if (nCurTime >= nDurTime)
			{
				nCurTime = 0;
			}
			if (!bIsPause)
			{
				m_Player.pause();
				m_PlayButton.setImageResource(R.drawable.video_player_control_play_h);
				// On pause the label shows the seek-bar position, which may differ from the last
				// timer update.
				m_CurrentTime.setText(getFileTime(m_SeekBar.getProgress()));
				bIsPause = true;
			} else
			{
				if (!bIsStart)
				{
					bIsStart = true;
				}
				if (nCurTime == 0)
				{
					m_Player.pause();
				}
				m_Player.seek(nCurTime);
				m_Player.resume();
				m_PlayButton.setImageResource(R.drawable.video_player_control_pause_h);
				bIsPause = false;
			}
		}
	};
	
	private View.OnClickListener SeekButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			nStartTime = 0;
			int mSeek = m_SeekBar.getProgress();
			// Example: progress 300 with interval 80 asks for 380. The bar then shows whatever
			// getCurrentTime reports after the seek, not 380 itself.
			mSeek = mSeek + nSeekInterval;
			m_Player.seek(mSeek);
			nCurTime = (int) m_Player.getCurrentTime();
			m_SeekBar.setProgress(nCurTime);
			m_CurrentTime.setText(getFileTime(nCurTime));
		}
	};
	private View.OnClickListener SeekBackButtonOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			nStartTime = 0;
			int mSeek = m_SeekBar.getProgress();
			mSeek = mSeek - nSeekInterval;
			m_Player.seek(mSeek);
			nCurTime = (int) m_Player.getCurrentTime();
			m_SeekBar.setProgress(nCurTime);
			m_CurrentTime.setText(getFileTime(nCurTime));
		}
	};
	private View.OnClickListener PlayModeOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			nStartTime = 0;
			// Cycles mode 2 → 1 → 0 → 2, updating the icon and toasting the new mode. OpenVideo
			// resets it to 2.
			if (nMode == 2)
			{
				playerServer.LogI(TAG, "mode fill");
				m_Player.setVideoMode(1);
				nMode = 1;
				m_PlayerMode.setImageResource(R.drawable.video_player_ratio_overlookaspect);
				toastText(R.string.mode_over_message);
			} else if (nMode == 1)
			{
				playerServer.LogI(TAG, "mode none");
				m_Player.setVideoMode(0);
				nMode = 0;
				m_PlayerMode.setImageResource(R.drawable.video_player_ratio_normal);
				toastText(R.string.mode_nomal_message);
			} else if (nMode == 0)
			{
				playerServer.LogI(TAG, "mode fit");
				m_Player.setVideoMode(2);
				nMode = 2;
				m_PlayerMode.setImageResource(R.drawable.video_player_ratio_keepaspect);
				toastText(R.string.mode_keep_message);
			}
		}
	};
	
	
	PlayerThread mPlayerThread = null;
	// Posts a UI refresh to mPlayerHandler about once a second
	class PlayerThread extends Thread
	{
		
		boolean m_bIsStopThread = false;

		public PlayerThread()
		{

		}

		/**
		 * start() is legal only once per Thread object, so a thread that is already alive is
		 * resumed instead.
		 */
		public void StartOrResume()
		{
			m_bIsStopThread = false;
			if (!this.isAlive())
			{
				this.start();
			} else
			{
				this.resume();
			}
		}

		/**
		 * Delay calls the static sleep, so the caller sleeps 110 ms, longer than one 100 ms loop
		 * pass, which gives run() time to see the flag; interrupt then ends any sleep still in
		 * progress.
		 */
		public void StopThread()
		{
			m_bIsStopThread = true;
			Delay(110);
			this.interrupt();
		}

		/**
		 * An interrupt only cuts the sleep short and is swallowed; the loop ends through
		 * m_bIsStopThread, not through interruption.
		 */
		void Delay(int time)
		{
			try
			{
				sleep(time);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Trace: count reaches 10 at the end of the tenth 100 ms pass, and the message goes out on
		 * the eleventh pass, about 1100 ms after start. After that the reset and increment leave
		 * count at 1, so later messages come every 1000 ms.
		 */
		public void run()
		{
			int count = 0;
			while (!m_bIsStopThread)
			{
				Delay(100);

				if (count >= 10)
				{
					count = 0;
					if (m_Player != null)
					{
						mPlayerHandler.sendEmptyMessage(MSG_TIMER);
					}
				}

				count++;
			}
		}

	}
	
	Handler mPlayerHandler;
	/**
	 * Ticks in which an unpaused remote stream did not advance. At 100, about 100 seconds,
	 * UpdatePlayerUI hands the file to goToFfmpegPlayer.
	 */
	int m_openTimeCount = 0;

	/**
	 * Registers this instance in m_Activity and PlayerActivity.m_sysPlayer before any setup, then
	 * builds the UI, the timer handler, the receivers and the remote-command callback, and opens
	 * the file.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		playerServer.LogI(TAG, "onCreate");
		m_Activity = SystemPlayer.this;
		PlayerActivity.m_sysPlayer = m_Activity;
		
		mContentResolver = getContentResolver();
		// The platform requires window features to be requested before setContentView adds
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.player_system);

		nDeviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		nDeviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		playerServer.LogI(TAG, "device hight:"+nDeviceHeight+", wight:"+nDeviceWidth);
		m_SurfaceView = (SurfaceView) findViewById(R.id.video_system);
		m_Player = new MediaPlayerSurface(this);
		mProgressView = findViewById(R.id.progress_indicator_system);
		controlPannel = (LinearLayout) findViewById(R.id.LLControllerPanel_system);
		m_SeekBar = (SeekBar) findViewById(R.id.seek_system);
		m_SeekBar.setOnSeekBarChangeListener(seekBarListener);
		m_CurrentTime = (TextView) findViewById(R.id.tvCurrTime_system);
		m_MidCurrentTime = (TextView) findViewById(R.id.tvMidCurrentTime_system);
		m_DurationTime = (TextView) findViewById(R.id.tvDTime_system);
		m_PlayButton = (ImageView) findViewById(R.id.BtnPlay_system);
		m_PlayButton.setOnClickListener(playButtonOnClickListener);
		m_SeekButton = (ImageView) findViewById(R.id.BtnSeek_system);
		m_SeekButton.setOnClickListener(SeekButtonOnClickListener);
		m_SeekBacButton = (ImageView) findViewById(R.id.BtnSeekBack_system);
		m_SeekBacButton.setOnClickListener(SeekBackButtonOnClickListener);

		m_PlayerMode = (ImageView) findViewById(R.id.BtnFullScreen_system);
		m_PlayerMode.setOnClickListener(PlayModeOnClickListener);
		m_FileList = (ImageView) findViewById(R.id.BtnInfo_system);
		m_FileList.setOnClickListener(FileListOnClickListener);
		m_TvMessage = (TextView) findViewById(R.id.tvMessage_system);
		
		settingPref = new SharedPreferencesActivity(this);
		// bIsStart is static and can still be true from an earlier instance, so it is cleared
		// before OpenVideo checks it.
		bIsStart = false;
		m_gestureDetector = new GestureDetector(m_gestureListener);
		if(mPlayerThread==null)
		{
			mPlayerThread = new PlayerThread();
		}
		
		// The no-argument Handler binds to the current thread's Looper, which here is the UI
		// thread, so UpdatePlayerUI can touch views even though the tick comes from PlayerThread.
		mPlayerHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case MSG_TIMER:

					UpdatePlayerUI();
					
					break;

				default:
					break;
				}
			}

		};
		
		bShowBatteryMsg = settingPref.isShowBatteryMsg();
		m_TvMessage.setText("");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		// Battery broadcasts are requested only when the overlay is enabled; otherwise
		// strBatteryLevel stays empty.
		if (bShowBatteryMsg)
		{
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		}
		registerReceiver(mBatteryInfoReceiver, filter);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String currentTime = formatter.format(curDate);
		
		// onReceive runs later on the UI thread, so the first text usually shows only the time;
		// the battery part appears on a later tick.
		if (bShowBatteryMsg)
		{
			m_TvMessage.setText("Time:" + currentTime + strBatteryLevel);
		}

		// Remote playback is flagged by the "remodeplay" extra, and the "ip" extra is read only in
		// that case.
		m_bIsPlayWifiFileBool = getIntent().getBooleanExtra("remodeplay", false);
		mstrWiFiIPString = "";
		file = "";
		if(m_bIsPlayWifiFileBool)
		{
			mstrWiFiIPString = getIntent().getStringExtra("ip");
		}
		
		playproxy.getInstance().showNavigation(this);
			
		Intent intentFileName = getIntent();
		Bundle extras = intentFileName.getExtras();
		nCurTime = 0;
		// A "fileName" extra takes precedence over the data URI. getInt returns 0 when "curTime"
		// is absent, so playback starts at the beginning.
		if (extras != null && extras.getString("fileName") != null)
		{
			file = extras.getString("fileName");
			nCurTime = extras.getInt("curTime");
		}
		else
		{
			getUriFile();
		}

		// When OpenVideo takes the goToFfmpegPlayer branch, it finishes this activity before
		// returning.
		OpenVideo();
		
		udpserver.getInstance(false).setOnRecvWifiPlay(new udpserver.OnRecvWifiPlay() 
		{
			public int OnRecvSearchRes(String strIP, int nPort) 
			{
				return 0;
			}
			// Matching is by suffix, so a local "/sdcard/v/a.mp4" matches a command naming
			// "a.mp4"; that case only seeks, and only when allow_remote_seek is set. For any other
			// file, the fields are updated and the close/open/play sequence is posted to
			// mPlayerHandler, so it runs on the UI thread.
			public int OnRecvPlayCmd(String strIP,String strPlayFile, int nPort, int nTime) 
			{
				if(file.endsWith(strPlayFile))
				{
					if(playproxy.getInstance().getBoolPreferencesValue(SystemPlayer.this, "allow_remote_seek", true))
					{
						if(bIsStart)
						{
							m_Player.seek(nTime);
						}
					}		
				}
				else
				{ 
					if(playproxy.getInstance().getBoolPreferencesValue(SystemPlayer.this, "allow_remote_open_whileplaying", true))
					{
						m_bIsPlayWifiFileBool = true;
						mstrWiFiIPString = strIP;
						file = strPlayFile;
						nCurTime = nTime;
						if(mPlayerHandler!=null)
						{
							mPlayerHandler.post(new Runnable() 
							{  
				                
				                public void run() 
				                {  
				                	if(bIsStart)
				                	{
				                		m_Player.close();
				                	}
				                	OpenVideo();	
				                	if(m_Player!=null)
				                	{
				                		m_Player.playVideo();
				                	}
				                }
				             });

						}	
					}		
				}
				 
				return 0;
			}
		});
	
		
		
	}
	
	void OpenVideo()
	{
		nDurTime = 0;
		playerServer.LogI(TAG, "file:"+file+" curTime:"+nCurTime);
		
		bControlPannelVisible = true;
		controlPannelVisibleCtl();
		m_openTimeCount = 0;
		if(bIsStart)
		{
			m_Player.close();
			bIsStart = false;
		}
		String strHttp;
		if(file.indexOf("http://")!=0 && m_bIsPlayWifiFileBool)
		{
			if(playproxy.getInstance().tryHttpMode())
			{
				if(file.indexOf("/")==0)
				{
					strHttp = "http://"+mstrWiFiIPString+":2888"+file;
				}
				else
				{
					strHttp = "http://"+mstrWiFiIPString+":2888/"+file;
				}
				
				m_Player.open(strHttp,file,mstrWiFiIPString,m_bIsPlayWifiFileBool);
				playerServer.Log(TAG, "open "+strHttp+" "+m_bIsPlayWifiFileBool);
			}
			else
			{
				if(file.indexOf("http://")==0)
				{
					m_bIsPlayWifiFileBool = false;
				}
				// After the hand-off, sendIntent finishes this activity, and the return skips all
				// local playback setup.
				playproxy.getInstance().goToFfmpegPlayer(this, m_bIsPlayWifiFileBool,file, mstrWiFiIPString,nStartTime);
				sendIntent();
				return;
			}
			
		}
		else
		{
			m_Player.open(file,file,mstrWiFiIPString,m_bIsPlayWifiFileBool);
			playerServer.Log("SystemPlayer2 ", "open "+file+" "+mstrWiFiIPString+" "+m_bIsPlayWifiFileBool);
		}
		m_Player.play(nCurTime, 0, 0, 0);

		// Every newly opened file starts in mode 2, so the mode button's cycle restarts there.
		nMode = 2;
		m_Player.setVideoMode(nMode);
		nSeekInterval = settingPref.getSeekInterval();
		m_CurrentTime.setText(getFileTime(nCurTime));
		if (mPlayerThread != null)
		{
			// The thread is started only by the first open; later opens reuse the running thread.
			if(mPlayerThread.isAlive()==false)
			{
				mPlayerThread.StartOrResume();
			}	
		}
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if(m_Player!=null)
		{
			m_Player.pause();
		}
		
		super.onPause();
	}

	/**
	 * content: URIs are resolved to a path through the "_data" column. Other URIs are used as
	 * their string form. An empty cursor or an SQLiteException leaves file unchanged, as the ""
	 * that onCreate set.
	 */
	private void getUriFile()
	{
		Intent intent = getIntent();
		Uri uri = intent.getData();
		playerServer.LogI(TAG, "intent:"+uri);
		
		if (uri != null)
		{
			if (uri.toString().contains("content:"))
			{
				String[] projection =
				{ "_data" };
				try
				{
					Cursor cursor = mContentResolver.query(uri, projection, null, null, null);
					if (cursor != null)
					{
						try
						{
							if (cursor.moveToFirst())
							{
								file = cursor.getString(0);
							}
						} finally
						{
							cursor.close();
						}
					}
				} catch (SQLiteException e)
				{
				}
			}
			else
			{
				file = uri.toString();
			}
		}
	}
	

	/**
	 * Receives the duration: it hides the loading indicator, sizes the seek bar, shows the panel,
	 * clears pause and seek, and sets bIsStart. Until it runs, sendIntent reports RESULT_CANCELED
	 * and end-of-play detection stays off.
	 */
	public static void initCtlPannel(int DurTime)
	{
		if(m_Activity!=null)
		{
			nDurTime = DurTime;
			mProgressView.setVisibility(View.GONE);
			m_SeekBar.setMax(nDurTime);
			m_SeekBar.setProgress(nCurTime);
			bControlPannelVisible = false;
			m_Activity.controlPannelVisibleCtl();
			bIsPause = false;
			bIsSeek = false;
			m_DurationTime.setText(getFileTime(nDurTime));
			bIsStart = true;
		}
	}

	void UpdatePannelVisible()
	{
		// The panel and the message overlay always share one visibility; mHandler's message 3
		// reapplies it.
		controlPannel.setVisibility((bControlPannelVisible == true ? View.VISIBLE : View.INVISIBLE));
		m_TvMessage.setVisibility((bControlPannelVisible == true ? View.VISIBLE : View.INVISIBLE));
	}
	
	/**
	 * Example: a fling at t=5000 ms and a tap at 5400 gives a difference of 400, so the tap is
	 * ignored; a tap at 6200 toggles. The -1000 bound also lets a toggle through if the clock
	 * moved backwards. Showing the panel resets the auto-hide count.
	 */
	private void controlPannelVisibleCtl()
	{
		if (System.currentTimeMillis() - m_lLastFlingTime >= 1000 || System.currentTimeMillis() - m_lLastFlingTime <= -1000)
		{
			bControlPannelVisible = !bControlPannelVisible;
			if (bControlPannelVisible)
			{
				nStartTime = 0;
			}
			UpdatePannelVisible();
		}
	}

	private View.OnClickListener FileListOnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			Log.d(TAG, "FileListOnClickListener");
			sendIntent();
		}
	};

	GestureDetector.OnGestureListener m_gestureListener = new GestureDetector.OnGestureListener()
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			if(e.getAction()==MotionEvent.ACTION_UP)
			{
				controlPannelVisibleCtl();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Recorded before anything else, so the tap that ends this fling is suppressed for one
			// second.
			m_lLastFlingTime = System.currentTimeMillis();
			float valx = (velocityX > 0 ? velocityX : -velocityX);
			float valy = (velocityY > 0 ? velocityY : -velocityY);
			playerServer.Log("", "onFling "+file+" x:"+valx+" y:"+valy);
			// GestureDetector reports velocity in pixels per second. Only a vertical fling faster
			// than 1000 sends playback to the remote side; horizontal speed is only logged.
			if(valy > 1000)
			{
				RemotePlay();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		return m_gestureDetector.onTouchEvent(event);
	}

	/**
	 * Menu toggles the panel and then, like every other key, reaches the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// 显示/隐藏菜单
			case KeyEvent.KEYCODE_MENU:
				controlPannelVisibleCtl();

			case KeyEvent.KEYCODE_BACK:

			default:
				return super.onKeyUp(keyCode, event);
		}
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		switch (keyCode)
		{
		// Back is consumed and routed through sendIntent, so the caller receives the position
		// instead of a plain cancel.
		case KeyEvent.KEYCODE_BACK:
			// 退出Activity
			sendIntent();
			ret = true;
			break;
		}
		
		return ret?true:super.onKeyDown(keyCode, event);
	}

	private void toastText(int textId)
	{
		Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs once per timer tick on the UI thread: auto-hides the panel, tracks remote stalls, reads
	 * the position, detects the end of playback, moves the seek bar and refreshes the overlay. It
	 * always returns 0.
	 */
	int UpdatePlayerUI()
	{
		
		// The short-circuit means nStartTime counts only while playback has started and no drag is
		// in progress.
		if(bIsStart && (bIsSeek==false) && (nStartTime++ == 5) && (bControlPannelVisible == true))
		{
			controlPannelVisibleCtl();
		}
		if(bIsStart && (bIsPause == false) &&(m_bIsPlayWifiFileBool==true))
		{
			m_Player.NeedPause();
		}
		// Compares the previous tick's position with the current one; only unpaused remote
		// playback counts a stall.
		if(nCurTime != m_Player.getCurrentTime())
		{
			m_openTimeCount = 0;
		}
		else
		{
			if(m_bIsPlayWifiFileBool && bIsPause == false)
			{
				m_openTimeCount ++ ;
			}
		}
		if(m_bIsPlayWifiFileBool && m_openTimeCount  >= 100)
		{
			playproxy.getInstance().goToFfmpegPlayer(this, m_bIsPlayWifiFileBool,file, mstrWiFiIPString,nStartTime);
			sendIntent();
		}
		nCurTime = (int) m_Player.getCurrentTime();
		
		// The nCurTime > 0 and bIsStart checks keep 0 >= 0 from counting as the end before
		// initCtlPannel has supplied the duration.
		if (MediaPlayerSurface.bCompletion || (nCurTime >= nDurTime && nCurTime > 0 && bIsStart))
		{
			// Parks at the end in a paused, not-started state and shows the panel. The play button
			// then restarts from 0, because nCurTime >= nDurTime.
			m_Player.seek(nDurTime);
			nCurTime = nDurTime;
			MediaPlayerSurface.bCompletion = false;
			m_PlayButton.setImageResource(R.drawable.video_player_control_play_h);
			bIsPause = true;
			bIsStart = false;
			nStartTime = 0;
			if(bControlPannelVisible == false)
			{
				controlPannelVisibleCtl();
			}
			
			Log.i(TAG, "play over closeing");
			Log.i(TAG, "completion=" + m_Player.bCompletion);
		
		}

		// Progress moves only while playing and not dragging, so a pause or a drag keeps its own
		// position on screen.
		if (!bIsPause && !bIsSeek)
		{
			m_SeekBar.setProgress(nCurTime);
			m_CurrentTime.setText(getFileTime(nCurTime));
		}

		if (bShowBatteryMsg)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String currentTime = formatter.format(curDate);
			m_TvMessage.setText("Time:" + currentTime + strBatteryLevel);
		}
		return 0;
	}
	
	/**
	 * Both handlers use the value 1. In mHandler, 1 means a toast naming the "file" entry of the
	 * bundle, and 3 means reapply the panel visibility.
	 */
	final int MSG_TIMER = 1;
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == MSG_TIMER)
			{
				Bundle data = msg.getData();
				if (data == null || data.getString("file") == null)
					return;

				String strFileName = data.getString("file");
				playerServer.Log("", "play " + strFileName);
				Toast.makeText(SystemPlayer.this, "play " + strFileName, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 3)
			{
				UpdatePannelVisible();	
			}
		}
	};

	/**
	 * Formats seconds as m:ss or h:mm:ss: 125 gives "02:05" and 3725 gives "1:02:05". Hours are
	 * not zero-padded.
	 */
	public static String getFileTime(int time)
	{
		int totalSeconds = time;
		StringBuilder mFormatBuilder;
		Formatter mFormatter;
		String value;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0)
		{
			value = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
			return value;
		} else
		{
			value = mFormatter.format("%02d:%02d", minutes, seconds).toString();
			return value;
		}

	}

	/**
	 * Static, and works on m_Activity. When playback has started, it returns curTime and durTime
	 * with RESULT_OK and saves them through savePlayTime; otherwise it returns RESULT_CANCELED. In
	 * both cases the activity finishes.
	 */
	public static void sendIntent()
	{
		if (bIsStart)
		{
			Intent data = new Intent();
			data.putExtra("curTime", nCurTime);
			data.putExtra("durTime", nDurTime);
			m_Activity.setResult(RESULT_OK, data);
			playproxy.getInstance().savePlayTime(m_Activity.file,nDurTime,nCurTime);
		} else
		{
			Intent data = new Intent();
			m_Activity.setResult(RESULT_CANCELED, data);
		}
		m_Activity.finish();
	}

	
	void RemotePlay()
	{
		// A position past the duration is sent as 0.
		nCurTime = (nCurTime > nDurTime) ? 0 : nCurTime;
		if (file.contains("http://"))
		{
			udpserver.getInstance(false).RemotePlay(SystemPlayer.this, file, nCurTime);
		}	
		else if (mstrWiFiIPString!=null)
		{
			udpserver.getInstance(false).RemotePlay(SystemPlayer.this, mstrWiFiIPString,file, nCurTime);
		}
		else
		{
			udpserver.getInstance(false).RemotePlay(SystemPlayer.this, file, nCurTime);
		}
		
		
	}
		
	/**
	 * Stops the tick thread before dropping queued handler messages, so no new MSG_TIMER arrives
	 * afterwards. The player is closed only after that. Finally the remote-command callback is
	 * handed back to PlayerActivity.mOnRecvWifiPlay.
	 */
	@Override
	protected void onDestroy()
	{
		if (mPlayerThread != null)
		{
			mPlayerThread.StopThread();
			mPlayerThread = null;
		}	
		if (mBatteryInfoReceiver != null)
		{
			unregisterReceiver(mBatteryInfoReceiver);
			mBatteryInfoReceiver = null;
		}
		mPlayerHandler.removeCallbacksAndMessages(null);
		if(m_Player!=null)
		{
			m_Player.close();
			m_Player = null;
		}
		PlayerActivity.m_sysPlayer = null;
		udpserver.getInstance(false).setOnRecvWifiPlay(PlayerActivity.mOnRecvWifiPlay);
		super.onDestroy();
	}

}
