/*
 * Full-screen video playback activity that drives a NativePlayerSurface, shows a control panel
 * with a seek bar and buttons, and returns the reached position to the caller when it closes.
 * onCreate builds the views, starts a background thread that posts a timer message about once a
 * second, and opens the file named in the launching intent. OpenVideo then polls every second
 * until the player reports playing, and only then does OnVideoOpen set up the seek bar and resume.
 * Playback state (current and total seconds, and the pause, seek and start flags) sits in static
 * fields shared by the listeners, the handler and the static initCtlPannel. A UDP listener can
 * seek or switch files on request, and sendIntent is the common exit that reports the position and
 * finishes.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.player.nativeplayer.MediaPlayerSurface;
import com.zennora.player.nativeplayer.NativePlayerSurface;
import com.zennora.player.playerServer;
import com.zennora.player.udpserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FfmpegPlayer extends Activity {

	String TAG = "FfmpegPlayer";
	
	private String file = null;
	private boolean bHaveFile = false;

	private SharedPreferencesActivity settingPref;

	/**
	 * Read from settings in onCreate; decides both whether battery broadcasts are registered and
	 * whether the clock and battery line is refreshed on every timer tick.
	 */
	private boolean bShowBatteryMsg = false;

	private String strBatteryLevel = "";

	String mstrWiFiIPString = "";
	boolean m_bIsPlayWifiFileBool = false;

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Percentage is level scaled to 100, e.g. level 45 with scale 50 gives 45*100/50 =
				// 90, so the text becomes " Battery:90%"; integer division truncates.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				strBatteryLevel = " Battery:"
						+ String.valueOf(level * 100 / scale) + "%";
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// On unlock the surface is hidden and message 4 is sent 100 ms later; the handler
				// then reapplies mode 2 and makes the surface visible again.
				if (FfmpegPlayer.m_Player != null) {
					
					FfmpegPlayer.m_Player.setVisibility(View.INVISIBLE);
					mPlayerHandler.sendEmptyMessageDelayed(4, 100);
				}
			}
		}
	};

	private PowerManager m_PowerManager;
	private PowerManager.WakeLock m_WakeLock;
	private TextView m_CurrentTime;
	private TextView m_MidCurrentTime;
	/**
	 * These views and flags are static so the static initCtlPannel can reach them through
	 * mContext, which means they are shared by every instance of this activity.
	 */
	private static TextView m_DurationTime;
	private static SeekBar m_SeekBar;
	private static TextView m_TvMessage;
	private ImageView m_PlayButton;
	private ImageView m_SeekButton;
	private ImageView m_SeekBacButton;
	private ImageView m_FileList;
	private ImageView m_PlayerMode;
	private static LinearLayout controlPannel;
	public static NativePlayerSurface m_Player = null;
	/**
	 * bIsPause true means the UI counter stops advancing; OpenVideo sets it, and initCtlPannel
	 * clears it once the file is known to be playing.
	 */
	private static boolean bIsPause = false;
	/**
	 * True while the user drags the seek bar, which stops UpdatePlayerUI from overwriting the
	 * thumb position mid-drag.
	 */
	private static boolean bIsSeek = false;
	/**
	 * Set once a file has been opened and the panel initialised; sendIntent only reports a
	 * position and saves the play time when this is true.
	 */
	public static boolean bIsStart = false;
	private static boolean controlPannelVisible = false;
	/**
	 * Positions are whole seconds: the timer adds one per tick, the seek bar max is the duration,
	 * and getFileTime formats the value as seconds.
	 */
	private static int nCurTime;
	private static int nDurTime;
	/**
	 * Ticks since the last user action; UpdatePlayerUI hides the panel when it reaches 5, and
	 * every button or panel reveal resets it to 0.
	 */
	private static int nStartTime = 0;
	GestureDetector m_gestureDetector;
	/**
	 * Amount added or subtracted per seek button press; 80 holds until OnVideoOpen replaces it
	 * with the value from settings.
	 */
	private static int nSeekInterval = 80;
	/**
	 * Display mode passed to setVideoMode; the mode button cycles it 2 -> 1 -> 0 -> 2.
	 */
	private int nMode;
	public static int nDeviceHeight = 0;
	public static int nDeviceWidth = 0;
	
	static FfmpegPlayer mContext = null;

	
	/**
	 * Time of the last fling, used by controlPannelVisibleCtl to ignore the tap that ends a fling.
	 */
	long m_lLastFlingTime = 0;

	/**
	 * Start position copied from nCurTime in OpenVideo and seeked to by OnVideoOpen once the file
	 * is playing.
	 */
	int mBeginTime = 0;
	boolean m_bPlayFromRemote = false;

	final int MSG_TIMER = 1;
	final int MSG_WAITFOROPEN = 2;

	PlayerHandler mPlayerHandler = null;
	protected Handler handler; 
 	
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags update the labels; programmatic setProgress calls from the timer go
			// through UpdatePlayerUI instead.
			if (fromUser) {
				m_CurrentTime.setText(getFileTime(progress));
				m_MidCurrentTime.setText(getFileTime(progress));
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			bIsSeek = true;

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// When paused, the seek is followed by pause() so the position moves but playback
			// stays stopped; a file that has not started is opened first.
			if (!bIsPause) {
				FfmpegPlayer.nStartTime = 0;
				bIsSeek = false;
				nCurTime = seekBar.getProgress();
				Log.d(TAG, "seekBar.getProgress():" + nCurTime);

				m_Player.seek(nCurTime);
				m_MidCurrentTime.setText("");
			} else {

				if (!bIsStart) {
					m_Player.open(file);
					bIsStart = true;
				}
				FfmpegPlayer.nStartTime = 0;
				bIsSeek = false;
				nCurTime = seekBar.getProgress();
				m_Player.seek(nCurTime);
				m_MidCurrentTime.setText("");
				m_Player.pause();
			}
		}
	};
	private View.OnClickListener playButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FfmpegPlayer.nStartTime = 0;

			// After playback ended, nCurTime equals nDurTime, so it restarts from 0; the block
			// below then reopens the file because UpdatePlayerUI closes it at the end.
			if (nCurTime >= nDurTime)
				nCurTime = 0;
			if (!bIsPause) {
				m_Player.pause();
				m_PlayButton
						.setImageResource(R.drawable.video_player_control_play_h);
				m_CurrentTime.setText(getFileTime(m_SeekBar.getProgress()));
				bIsPause = true;
				playerServer.LogI(TAG, "pause");
			} else {
				m_Player.resume();
				m_PlayButton
						.setImageResource(R.drawable.video_player_control_pause_h);
				bIsPause = false;
				playerServer.LogI(TAG, "play");
			}

			if (nCurTime == 0) {
				if (MediaPlayerSurface.bCompletion == false) {
					m_Player.open(file);
					m_Player.seek(nCurTime);
					bIsStart = true;
				}
			}

		}
	};
	private View.OnClickListener SeekButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FfmpegPlayer.nStartTime = 0;

			// SeekBar clamps progress to [0, max], so reading it back gives the bounded target;
			// e.g. at 30 with interval 80 a back press lands at 0.
			m_SeekBar.setProgress(m_SeekBar.getProgress() + nSeekInterval);
			nCurTime = m_SeekBar.getProgress();
			m_CurrentTime.setText(getFileTime(nCurTime));
			{
				m_Player.seek(nCurTime);
			}

		}
	};
	private View.OnClickListener SeekBackButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FfmpegPlayer.nStartTime = 0;

			m_SeekBar.setProgress(m_SeekBar.getProgress() - nSeekInterval);
			nCurTime = m_SeekBar.getProgress();
			m_CurrentTime.setText(getFileTime(nCurTime));
			{
				m_Player.seek(nCurTime);
			}

		}
	};
	private View.OnClickListener PlayModeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FfmpegPlayer.nStartTime = 0;

			// Each press steps to the next mode and shows a toast naming it; a value outside 0..2
			// leaves the mode unchanged.
			if (nMode == 2) {
				playerServer.LogI(TAG, "mode fill");
				nMode = 1;
				setVideoMod();
				m_PlayerMode
						.setImageResource(R.drawable.video_player_ratio_overlookaspect);
				toastText(R.string.mode_over_message);
			} else if (nMode == 1) {
				playerServer.LogI(TAG, "mode none");
				nMode = 0;
				setVideoMod();
				m_PlayerMode
						.setImageResource(R.drawable.video_player_ratio_normal);
				toastText(R.string.mode_nomal_message);
			} else if (nMode == 0) {
				playerServer.LogI(TAG, "mode fit");
				nMode = 2;
				setVideoMod();
				m_PlayerMode
						.setImageResource(R.drawable.video_player_ratio_keepaspect);
				toastText(R.string.mode_keep_message);
			}
		}

	};
	
	void setVideoMod(){
		playerServer.Log("", "setVideoMod");
			// applied slightly later so the surface has settled
			if(m_PlayerMode!=null){
				// m_PlayerMode is only used as a source of a UI-thread Handler here; the mode read
				// is the nMode in effect when the runnable runs, not when it was posted.
				m_PlayerMode.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						m_Player.setVideoMode(nMode);	
					}
				},10);
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// m_Player is static, so on return to the foreground the mode is reset to 1 and the
		// surface reinitialised.
		if (m_Player != null) {
			nMode = 1;
			setVideoMod();
			
			
			m_Player.Init();
		}
		// Setting the flag true and then toggling hides the panel, unless a fling happened in the
		// last second.
		controlPannelVisible = true;
		controlPannelVisibleCtl();
		// Balanced by the release in onPause, which checks isHeld first.
		m_WakeLock.acquire();
		playerServer.LogI(TAG, "lock require");
	}

	PlayerThread mPlayerThread = null;

	/**
	 * Drives the once-a-second UI timer by posting MSG_TIMER to mPlayerHandler; it never touches
	 * views itself.
	 */
	class PlayerThread extends Thread {
		boolean m_bIsStopThread = false;

		/**
		 * Clears the stop flag and starts the thread the first time; onCreate only calls this when
		 * no thread exists yet.
		 */
		public void StartOrResume() {
			m_bIsStopThread = false;
			if (!this.isAlive())
				PlayerThread.this.start();
			else
				PlayerThread.this.resume();

		}

		public void StopThread() {
			m_bIsStopThread = true;
			// sleep is static, so this pauses the calling thread (the main thread from onDestroy)
			// for 110 ms, longer than one loop sleep, giving run() time to see the flag before the
			// interrupt.
			Delay(110);
			PlayerThread.this.interrupt();
		}

		void Delay(int time) {
			try {
				PlayerThread.this.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {

			int nCount = 0;
			while (m_bIsStopThread == false) {
				Delay(100);
				// The count is checked before incrementing, so the first message comes after 11
				// sleeps and later ones every 10, about once per second.
				if (nCount >= 10) {
					nCount = 0;
					if (FfmpegPlayer.m_Player != null)
						mPlayerHandler.sendEmptyMessage(MSG_TIMER);
				}
				nCount++;
			}
		}
	}

	void setLayout() {

		setContentView(R.layout.player_ffmpeg);
		
		controlPannel = (LinearLayout) findViewById(R.id.LLControllerPanel);

		handler = new Handler();  
		
		m_SeekBar = (SeekBar) findViewById(R.id.seek);

		m_CurrentTime = (TextView) findViewById(R.id.tvCurrTime);
		m_MidCurrentTime = (TextView) findViewById(R.id.tvMidCurrentTime);
		m_DurationTime = (TextView) findViewById(R.id.tvDTime);

		m_PlayButton = (ImageView) findViewById(R.id.BtnPlay);
		m_PlayButton.setOnClickListener(playButtonOnClickListener);

		m_SeekButton = (ImageView) findViewById(R.id.BtnSeek);
		m_SeekButton.setOnClickListener(SeekButtonOnClickListener);
		m_SeekBacButton = (ImageView) findViewById(R.id.BtnSeekBack);
		m_SeekBacButton.setOnClickListener(SeekBackButtonOnClickListener);

		m_PlayerMode = (ImageView) findViewById(R.id.BtnFullScreen);
		m_PlayerMode.setOnClickListener(PlayModeOnClickListener);
		
		// Any key on the mode button reapplies the current mode; returning false lets the normal
		// click handling still run.
		m_PlayerMode.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
				m_Player.setVideoMode(nMode);
		        playerServer.Log("", "OnKeyListener " + keyCode);
		        return false;
		    }
		});
		

		m_FileList = (ImageView) findViewById(R.id.BtnInfo);
		m_FileList.setOnClickListener(FileListOnClickListener);

		m_TvMessage = (TextView) findViewById(R.id.tvMessage);
	}

	private View.OnClickListener FileListOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "FileListOnClickListener");
			sendIntent();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PlayerActivity.m_ffPlayer = this;
		mContext = this;

		// Window features must be requested before content is set, which is why this precedes
		// super.onCreate and setLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		nDeviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		nDeviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		setLayout();
		
	    	
		m_PowerManager = (PowerManager) getSystemService(POWER_SERVICE);

		m_WakeLock = m_PowerManager
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "player");

		settingPref = new SharedPreferencesActivity(this);

		bIsStart = false;

		m_gestureDetector = new GestureDetector(m_gestureListener);

		m_bIsPlayWifiFileBool = getIntent().getBooleanExtra("remodeplay",
				false);
		mstrWiFiIPString = "";
		file = "";
		if (m_bIsPlayWifiFileBool) {
			mstrWiFiIPString = getIntent().getStringExtra("ip");
		}

		// m_Player is static and may still be attached from an earlier instance, so it is detached
		// before a new surface replaces it.
		if (m_Player != null) {
			((ViewGroup) findViewById(R.id.video)).removeView(m_Player);
		}

		m_Player = new NativePlayerSurface(this);

		((ViewGroup) findViewById(R.id.video)).addView(m_Player);

		playerServer.Log(TAG, "onCreate");

		if (mPlayerThread == null) {
			mPlayerThread = new PlayerThread();
			mPlayerThread.StartOrResume();

		}

		mPlayerHandler = new PlayerHandler();

		bShowBatteryMsg = settingPref.isShowBatteryMsg();
		m_TvMessage.setText("");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		// Battery broadcasts are only subscribed when the setting asks for them; screen and unlock
		// events are always received.
		if (bShowBatteryMsg)
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		registerReceiver(mBatteryInfoReceiver, filter);

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		if (bShowBatteryMsg)
			m_TvMessage.setText("Time:" + str + strBatteryLevel);
		playproxy.getInstance().showNavigation(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras with "fileName" and "curTime"; the earlier empty string
		// assignment to file is overwritten here.
		file = bundle.getString("fileName");
		nCurTime = bundle.getInt("curTime");
		
		OpenVideo();

		
		udpserver.getInstance(false).setOnRecvWifiPlay(
				new udpserver.OnRecvWifiPlay() {
					@Override
					public int OnRecvSearchRes(String strIP, int nPort) {
						return 0;
					}

					@Override
					public int OnRecvPlayCmd(String strIP, String strFile,
							int nPort, int nTime) {
						// A request for the file already playing becomes a seek, allowed only if
						// the preference permits it and playback has started.
						if (file.endsWith(strFile)) {
							if (playproxy.getInstance().getBoolPreferencesValue(
									FfmpegPlayer.this,"allow_remote_seek",true) && bIsStart) {
								m_Player.seek(nTime);
							}

						} else {
							// Switching to another file is refused unless the preference allows
							// remote opens while playing.
							if(!playproxy.getInstance().getBoolPreferencesValue(FfmpegPlayer.this,"allow_remote_open_whileplaying",true))
									return 0;
							m_bIsPlayWifiFileBool = true;
							mstrWiFiIPString = strIP;
							file = strFile;
							
							FfmpegPlayer.nCurTime = nTime;

							if (mPlayerHandler != null)

							{

								// The switch is posted to mPlayerHandler, created in onCreate on
								// the main thread, so closing and reopening the player runs there.
								mPlayerHandler.post(new Runnable() {
									@Override
									public void run() {
										// Network streams and files with an extension in
										// systemExtsTemp are handed to the system player and this
										// activity finishes; everything else is reopened here at
										// nTime.
										if(file.indexOf("http://") == 0 || file.indexOf("rtsp://") == 0){
											playproxy.getInstance().goToSystemPlayer(FfmpegPlayer.this,m_bIsPlayWifiFileBool,file,mstrWiFiIPString,FfmpegPlayer.nCurTime);
											finish();
										}else{

											for (String curExtension : playproxy.getInstance().systemExtsTemp) {
												if (file.endsWith(curExtension)) {
													playproxy.getInstance().goToSystemPlayer(FfmpegPlayer.this,m_bIsPlayWifiFileBool,file,mstrWiFiIPString,FfmpegPlayer.nCurTime);
													finish();
													return;
												}
											}
											if (bIsStart)
												m_Player.close();
											OpenVideo();
												
										}
									}
								});

								
							}

						}

						return 0;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	GestureDetector.OnGestureListener m_gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_UP) {
				controlPannelVisibleCtl();
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Recorded so the tap that ends this fling does not also toggle the control panel.
			m_lLastFlingTime = System.currentTimeMillis();
			
			float x = velocityX > 0 ? velocityX : -velocityX; 
			float y = velocityY > 0 ? velocityY : -velocityY;
			playerServer.Log("", "onFling " + file + " x:" + x + " y:" + y);
		
			// a fast vertical fling hands playback over to a remote player
			if (y > 1000) { 
				
				// A position past the end is sent as 0. mstrWiFiIPString starts as "", so the
				// address-less call runs only when the "ip" extra came back null.
				nCurTime = nCurTime >nDurTime?0:nCurTime;
				if(mstrWiFiIPString != null )
					udpserver.getInstance(false).RemotePlay(FfmpegPlayer.this,mstrWiFiIPString,file,nCurTime);
				else 	udpserver.getInstance(false).RemotePlay(FfmpegPlayer.this,file,nCurTime);
			}
			 
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	private void controlPannelVisibleCtl() {
		// Toggles only if at least a second has passed since the last fling; the second test also
		// lets it through when the stored time is more than a second ahead of the clock.
		if ((System.currentTimeMillis() - m_lLastFlingTime >= 1000)
				|| (System.currentTimeMillis() - m_lLastFlingTime <= -1000)) {

			controlPannelVisible = !controlPannelVisible;
			if (controlPannelVisible)
				FfmpegPlayer.nStartTime = 0;

			controlPannel.setVisibility(controlPannelVisible ? View.VISIBLE
					: View.INVISIBLE);
			m_TvMessage.setVisibility(controlPannelVisible ? View.VISIBLE
					: View.INVISIBLE);
		}

	}

	@Override
	protected void onPause() {
		playerServer.LogI(TAG, "onPause");
		
		if (m_Player != null) {
			m_Player.pause();
		}
		if (m_WakeLock.isHeld()) {
			playerServer.LogI(TAG, "lock release");
			m_WakeLock.release();
		}

		super.onPause();
		
	}

	void OpenVideo() {
		// Marked paused until OnVideoOpen runs, so the timer does not advance nCurTime while the
		// file is still opening.
		bIsPause = true;
		playerServer.LogI(TAG, "onResume");
		if (m_Player != null) {
			mBeginTime = nCurTime;
			nDurTime = 0;

			bHaveFile = true;
			playerServer.LogI(TAG, "file:" + file + " curTime:" + nCurTime);
			m_Player.close();
			// An http address is always opened directly, never through the address and port 8888
			// path.
			if(file.indexOf("http://") == 0)
            	m_bIsPlayWifiFileBool = false;
			
			int res = -1;

			if (m_bIsPlayWifiFileBool) {
				playerServer.Log(TAG, "PlayWifiFile file:" + file + " ip:"
						+ mstrWiFiIPString);

				res = m_Player.open(file, mstrWiFiIPString, 8888);
			} else {
				res = m_Player.open(file);
			}

			// Only 0 and 1 count as a successful open; 1 skips play(), and any failure shows a
			// toast and exits through sendIntent.
			if (res != 0 && res != 1) {
				Toast.makeText(FfmpegPlayer.this, "Failed to open file!",
						Toast.LENGTH_SHORT).show();
				playerServer.LogI(TAG, "open failed");
				bHaveFile = false;
				sendIntent();
			} else if (res != 1 && m_Player.play(nCurTime, 0, 0, -1) != 0) {
				Toast.makeText(FfmpegPlayer.this, "Failed to play file!",
						Toast.LENGTH_SHORT).show();
				Log.d(TAG, "play failed");
				sendIntent();
			} else {
				if (m_bIsPlayWifiFileBool) {

					// Any earlier poll is removed first so only one MSG_WAITFOROPEN chain runs;
					// both branches are the same.
					mPlayerHandler.removeMessages(MSG_WAITFOROPEN);
					mPlayerHandler.sendEmptyMessageDelayed(MSG_WAITFOROPEN,
							1000);
				} else {
					mPlayerHandler.removeMessages(MSG_WAITFOROPEN);
					mPlayerHandler.sendEmptyMessageDelayed(MSG_WAITFOROPEN,
							1000);

				}
			}
		}
	}

	void OnVideoOpen() {
		playerServer.LogI(TAG, "device hight:" + nDeviceHeight + ", wight:"
				+ nDeviceWidth);
		// The duration is truncated to whole seconds and becomes the seek bar maximum.
		initCtlPannel((int) m_Player.getDuration());
		nMode = 2;
		setVideoMod();
		nSeekInterval = settingPref.getSeekInterval();
		m_SeekBar.setOnSeekBarChangeListener(seekBarListener);
		m_CurrentTime.setText(getFileTime(mBeginTime));

		// The saved start is only honoured when it falls inside a known, nonzero duration.
		if (nDurTime > 0 && nCurTime < nDurTime) {
			m_Player.seek(mBeginTime);
			nCurTime = mBeginTime;
		}
		
		m_Player.resume();
		
	}

	public static void initCtlPannel(int DurTime) {
		if (mContext != null) {
			nDurTime = DurTime;

			m_SeekBar.setMax(nDurTime);
			m_SeekBar.setProgress(nCurTime);
			// Forcing the flag false before toggling makes the panel visible when the file opens.
			controlPannelVisible = false;
			mContext.controlPannelVisibleCtl();
			bIsPause = false;
			bIsSeek = false;
			m_DurationTime.setText(getFileTime(nDurTime));
			bIsStart = true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			controlPannelVisibleCtl();

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendIntent();
			rv = true;
		} else
			rv = super.onKeyDown(keyCode, event);
		return rv;
	}

	int UpdatePlayerUI() {
		// Post-increment means the panel hides on the sixth tick after a reset; after that the
		// counter keeps growing, so it hides only once until reset.
		if (nStartTime++ == 5 && !bIsSeek && bIsStart && controlPannelVisible)
			controlPannelVisibleCtl();

		if (!bIsPause)
			nCurTime++;
		double nCurPlayTime = m_Player.getCurrentTime();
		playerServer.LogI(TAG, "cur:" + nCurTime + ":" + nCurPlayTime);

		// End is reached either through MediaPlayerSurface.bCompletion or when the player reports
		// video end and the counter has reached the duration; the state is then reset so the play
		// button restarts from 0.
		if (MediaPlayerSurface.bCompletion || (m_Player != null&& m_Player.isvideoend() && bIsStart && nCurTime>=nDurTime && nCurTime>0)) {
			Log.i(TAG, "cur:"+bIsStart+":"+nCurTime);
			nCurTime = nDurTime;
			MediaPlayerSurface.bCompletion = false;
			m_PlayButton
					.setImageResource(R.drawable.video_player_control_play_h);
			bIsPause = true;
			bIsStart = false;
			nStartTime = 0;

			if (!controlPannelVisible)
				controlPannelVisibleCtl();
			
			if(m_Player.isvideoend()) {
				m_Player.close();
			}
		}

		if (!bIsPause && !bIsSeek) {
			m_SeekBar.setProgress(nCurTime);
			m_CurrentTime.setText(getFileTime(nCurTime));
		}

		if (bShowBatteryMsg) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			m_TvMessage.setText("Time:" + str + strBatteryLevel);
		}

		return 0;
	}

	/**
	 * Seconds to clock text: 3725 gives hours 1, minutes 2, seconds 5, "1:02:05"; 125 gives
	 * "02:05" with no hour field.
	 */
	public static String getFileTime(int time) {
		int totalSeconds = time;
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * The only exit path used by back, the file button and open failures; it always finishes the
	 * activity.
	 */
	private void sendIntent() {
		if (bIsStart) {
			Log.e(TAG, "result ok");
			Intent intent = new Intent();
			intent.putExtra("curTime", nCurTime);
			intent.putExtra("durTime", nDurTime);
			setResult(RESULT_OK, intent);
			
			playproxy.getInstance().savePlayTime(file, nDurTime, nCurTime);
		} else {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	private void toastText(int rStr) {
		Toast.makeText(this, rStr, Toast.LENGTH_SHORT).show();
	}

	class PlayerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMER:
				UpdatePlayerUI();
				break;

			case MSG_WAITFOROPEN:
				// Keeps polling every second until the player reports playing; there is no retry
				// limit.
				if (m_Player.isPlaying()) {
					OnVideoOpen();
					m_Player.resume();
				} else {
					mPlayerHandler.sendEmptyMessageDelayed(MSG_WAITFOROPEN,
							1000);
				}
				break;
			case 4:
				if (FfmpegPlayer.m_Player != null) {
					nMode = 2;
					setVideoMod();
					
					// the picture comes back half a second later, without holding up the main thread
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (FfmpegPlayer.m_Player != null) {
								FfmpegPlayer.m_Player.resume();
								FfmpegPlayer.m_Player.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}
				break;

			default:
				break;

			}
		}

	}

	@Override
	protected void onDestroy() {
		// 释放播放器线程

		if (mPlayerThread != null) {
			// The thread is stopped first so no further MSG_TIMER arrives after the player is
			// closed below.
			mPlayerThread.StopThread();
			mPlayerThread = null;

		}

		if (mBatteryInfoReceiver != null) {
			unregisterReceiver(mBatteryInfoReceiver);
			mBatteryInfoReceiver = null;
		}
		mPlayerHandler.removeMessages(MSG_TIMER);
		mPlayerHandler.removeMessages(MSG_WAITFOROPEN);
		PlayerActivity.m_ffPlayer = null;
		
		if (m_Player != null){
			m_Player.close();
			m_Player = null;
		}
		mPlayerHandler = null;
		
		super.onDestroy();
		

		// Restores PlayerActivity's UDP handler, replacing the one onCreate installed that refers
		// to this activity.
		udpserver.getInstance(false).setOnRecvWifiPlay(
				PlayerActivity.mOnRecvWifiPlay);
		playerServer.Log("", "onDestroy ");
		
	}


}
