/*
 * Plays a local file or a stream through Android's MediaPlayer, drawing into the surface of
 * SystemPlayer.m_SurfaceView instead of into this view's own surface. Callers store the source
 * with open and the start offset in seconds with play; surface creation then runs playVideo, which
 * builds and prepares a fresh MediaPlayer. Playback begins in startVideoPlayback once both the
 * prepared flag and the size-known flag are set, started by whichever of onPrepared or
 * onVideoSizeChanged completes the pair. For http sources NeedPause holds and restarts playback
 * against the buffered percentage, and setup failures or repeated errors hand playback to the
 * ffmpeg player through playproxy.
 */
package com.zennora.player.nativeplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.peldario.play.pro.SystemPlayer;
import com.peldario.play.pro.playproxy;
import com.zennora.player.playerServer;

public class MediaPlayerSurface extends SurfaceView implements
		SurfaceHolder.Callback, 
		MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener
{
	private static final String TAG = "MediaPlayerSurface";
	private int nDeviceHeight = 0, nDeviceWidth = 0;
	/**
	 * Device width divided by height. The one-argument constructor replaces this with the real
	 * ratio, and setVideoMode compares the video's ratio against it to decide whether the video is
	 * narrower or wider than the screen.
	 */
	private double fDivisor = (double) 5 / 3; // 5/3
	
	private String m_File = "";
	private MediaPlayer mMediaPlayer;
	private int mDuration = 0;
	private int nStartTime = 0;
	/**
	 * These fields are static, so all instances share them. playVideo zeroes both, and the first
	 * nonzero report from onVideoSizeChanged or onPrepared fills them in.
	 */
	private static int mVideoWidth = 0;
	private static int mVideoHeight = 0;
	private SurfaceHolder holder;
	/**
	 * Both flags are static and public. playVideo clears them, and together they gate the single
	 * call to startVideoPlayback.
	 */
	public static boolean mIsVideoSizeKnown = false;
	public static boolean mIsVideoReadyToBePlayed = false;

	/**
	 * onCompletion sets this flag and open clears it, so other code can poll it for the end of the
	 * current source.
	 */
	public static boolean bCompletion = false;
	/**
	 * The default of 2 gives aspect-preserving fit in setVideoMode, which startVideoPlayback
	 * applies before starting.
	 */
	private int nMode = 2;
	Context mContext;
	
	/**
	 * This count is reset by each playVideo. The error listener compares it against 20 before
	 * switching players.
	 */
	int m_nErrorCount = 0;
	String mstrWiFiIPString = null;
	String mstrOrgFile = null;
	boolean m_bIsPlayWifiFileBool = false;
	public MediaPlayerSurface(Context context) {
		super(context);
			
		mContext = context;
		m_File = "";
		
        // The holder comes from SystemPlayer.m_SurfaceView, so that view must be set before
        // construction. The surface callbacks below are driven by that view.
        holder = SystemPlayer.m_SurfaceView.getHolder();  
        holder.addCallback(this);  
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
        
        setFocusable(true);  
        setFocusableInTouchMode(true);  
        requestFocus();  
        
        nDeviceHeight = SystemPlayer.nDeviceHeight;
		nDeviceWidth = SystemPlayer.nDeviceWidth;
		// For example, a 1280x720 device gives about 1.78.
		fDivisor = (double) nDeviceWidth / nDeviceHeight;
		playerServer.LogI(TAG, "deviceHight/deviceWight/divisor="+nDeviceHeight+"/"+nDeviceWidth+"/"+fDivisor);
	}

	/**
	 * This constructor sets neither holder nor the device size, so only the first constructor
	 * prepares the fields that playVideo and setVideoMode read.
	 */
	public MediaPlayerSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	boolean m_bIsStreamMedia = false;
	int m_nFinishPercent = 0;
	/**
	 * Starts as true so that the first resume actually calls start on the player.
	 */
	boolean m_bIsPause = true;
	
	/**
	 * Returns true while playback is being held for buffering. It returns false without acting for
	 * non-http sources, for a missing player, or for a player that this class neither paused nor
	 * is playing. A fully buffered stream, or one with enough seconds buffered ahead, is resumed.
	 * The threshold is more than 1 second while playing but more than 3 while held, so a held
	 * stream needs more buffer to restart than a playing one needs to keep going.
	 */
	public boolean NeedPause() {
		if (!m_bIsStreamMedia) {
			return false;
		}		
		
		if (mMediaPlayer == null ) {
			return false;
		}
	
		if(!(m_bIsPause || mMediaPlayer.isPlaying())) {
			return false;
		}
		
		if(!m_bIsStreamMedia) {
			resume();
			return false;
		}
		
		if(m_nFinishPercent >= 100) {
			resume();
			return false;
		}
		
		// seconds of media buffered ahead of the current position
		int nFinish = mDuration * m_nFinishPercent/ 100;
		// For example, a 200 s stream at 50% gives nFinish 100. At position 98, nBuffTime is 2:
		// enough to keep playing, but not enough to leave a hold.
		int nBuffTime= (int) (nFinish - getCurrentTime());
		
		if ( (nBuffTime > 1 && !m_bIsPause) || (nBuffTime > 3 && m_bIsPause) ) {
			resume();
			return false;
		}
		
		playerServer.Log("", "nFinish:"+nFinish+" getCurrentTime:"+getCurrentTime());
		
		if (!m_bIsPause) {
			pause();
		}
		// This is set even if the stream was already held, so the next call uses the 3-second
		// threshold.
		m_bIsPause = true;
		
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated ");
        // playVideo reads m_File and nStartTime, so open and play must be called before the
        // surface appears.
        playVideo();
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) { 
    	Log.d(TAG, "surfaceChanged"); 
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    	Log.d(TAG, "surfaceDestroyed "); 
    	// The player is released with the surface. A new surface builds a fresh player through
    	// playVideo, which starts again from the stored nStartTime rather than from the last
    	// position.
    	close();
    }
    
    /**
     * Only records the source and the fallback details; nothing is loaded until the surface is
     * created. Always returns 0.
     */
    public int open(String file, String strOrgFile, String strWiFiIP, boolean bIsPlayWifiFile) {
    	
    	m_File = file;
    	
    	m_bIsStreamMedia = m_File.indexOf("http://") == 0;
    	m_nFinishPercent = 0;
    	mstrOrgFile = strOrgFile;
    	mstrWiFiIPString = strWiFiIP;
    	m_bIsPlayWifiFileBool = bIsPlayWifiFile;
    	playerServer.LogI(TAG, "opent m_File:"+m_File);
    	bCompletion = false;
		return 0;
    }
    
    /**
     * Stores the start offset in seconds and ignores the stream selectors. Actual playback begins
     * later in startVideoPlayback.
     */
    public int play(int start, int ast, int vst, int sst) {
    	playerServer.LogI(TAG, "start time:"+start);
    	nStartTime = start;
		return 0;
    }
    
    /**
     * Releases any earlier player and resets the size, readiness and error state before building a
     * new one. Any exception during setup releases the partial player, switches to the ffmpeg
     * player and returns -1. mMediaPlayer is assigned only after every setup call succeeds, so
     * after a failure it stays null.
     */
    public int playVideo() {
    	playerServer.LogI(TAG, "play video "+m_File);    	
		mVideoHeight = 0;
		mVideoWidth = 0;
		MediaPlayer mediaPlayer = null;
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		
		mMediaPlayer = null;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		m_nErrorCount = 0;
		try {  
			mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(m_File);
            
            mediaPlayer.setDisplay(holder); 
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Network sources are prepared asynchronously. Other sources are prepared by prepare,
            // which blocks the calling thread until the player is ready.
            if (m_File.indexOf("http://") == 0 || m_File.indexOf("rtsp://") == 0) {
            	mediaPlayer.prepareAsync();
            } else {
            	mediaPlayer.prepare();
            }
            
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                	playerServer.Log("", "OnInfoListener " + what);
                    return false;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this); 
            mediaPlayer.setOnPreparedListener(this); 
            mediaPlayer.setOnVideoSizeChangedListener(this);  
            
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
    			@Override
    			public boolean onError(MediaPlayer mp, int what, int extra) {
    				playerServer.Log("", "onError "+what+" " + extra +" time:"+mIsVideoReadyToBePlayed+" "+mp.getDuration()+" "+mp.isPlaying() + " " + mp.getCurrentPosition());
    				m_nErrorCount++;
    				// fall back to the ffmpeg player on repeated errors or when playback never started
    				if(m_nErrorCount >= 20 || (mp.getCurrentPosition() <= 0 && !mp.isPlaying())) {
				    	playproxy.getInstance().goToFfmpegPlayer((Activity) mContext, 
				    			m_bIsPlayWifiFileBool, mstrOrgFile, 
				    			mstrWiFiIPString, nStartTime);
						SystemPlayer.sendIntent();
				    }
    				// Returning false lets MediaPlayer go on to call onCompletion, which sets
    				// bCompletion.
    				return false;
    			}
    		});
            
            mMediaPlayer = mediaPlayer;
        } catch (Exception e) {  
        	Log.e(TAG, "error: " + e.getMessage(), e);
        	if (mediaPlayer != null) {
        		mediaPlayer.release();
        	}
        	
        	playproxy.getInstance().goToFfmpegPlayer((Activity) mContext, 
	    			m_bIsPlayWifiFileBool, mstrOrgFile, 
	    			mstrWiFiIPString, nStartTime);
			SystemPlayer.sendIntent();
        	return -1;
        }
        playerServer.LogI(TAG, "playVideo ok");
        return 0;
    }
    
    public void close() {
		if(mMediaPlayer != null) {
			Log.e(TAG, "close");
			releaseMediaPlayer();
		}
    }
    
    public void pause() {
    	m_bIsPause = true;
    	playerServer.LogI(TAG, "pause");
    	if(mMediaPlayer != null) {
    		mMediaPlayer.pause();
    	}
    }
    
    public void resume() {
    	playerServer.LogI(TAG, "resume");
    	
    	// start is called only when this class itself paused the player, and m_bIsPause is cleared
    	// either way.
    	if(m_bIsPause)
    	if(mMediaPlayer != null) {
    		mMediaPlayer.start();
    	}
    	m_bIsPause = false;
    }
    
    /**
     * Takes seconds and clamps them: negatives become 0, and once mDuration is known, values past
     * the end become the end. For example, 250 with a duration of 200 seeks to 200000 ms.
     * Resetting the buffered percentage makes NeedPause hold a stream until a new buffering update
     * arrives.
     */
    public int seek(int time) {
    	playerServer.LogI(TAG, "seek time:"+time);
		m_nFinishPercent = 0;
    	if (time < 0) {
    		playerServer.LogI(TAG, "Attempt to seek to invalid position: " + time);
			time = 0;
		} else if (mDuration > 0) {
			if (time > mDuration) {
				playerServer.LogI(TAG, "Attempt to seek to past end of file: request = " + time + ", EOF = " + mDuration);
				time = mDuration;
			}
		}
    	if(mMediaPlayer != null) {
    		mMediaPlayer.seekTo(time*1000);
    	}
		return 0;
    }

	public double getDuration() {
		if(mMediaPlayer == null) {
			return 0;
		} else {
			playerServer.LogI(TAG, "getDuration:"+mMediaPlayer.getDuration());
			// This is integer millisecond division, so the result is whole seconds; for example,
			// 125900 ms gives 125.0.
			return mMediaPlayer.getDuration() / 1000;
		}
    }
	
	public double getCurrentTime() {
		if(mMediaPlayer == null) {
			return 0;
		} else {
			return mMediaPlayer.getCurrentPosition() / 1000;
		}
    }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The percentage of the stream buffered so far, which NeedPause converts into seconds
		// ahead of the current position.
		m_nFinishPercent = percent;
		Log.d(TAG, "onBufferingUpdate percent:" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		bCompletion = true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		playerServer.Log(TAG, "onVideoSizeChanged");
		playerServer.Log(TAG, "x:y="+width+"/"+height);
		if (width == 0|| height == 0) {
			Log.e(TAG, "it is music");  
		} 
		boolean bSizeWasKnown = mIsVideoSizeKnown;
		// Only the first nonzero size is kept. Later size changes are ignored until playVideo
		// zeroes the fields again.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
            mVideoWidth = width;
            mVideoHeight =height;
            mIsVideoSizeKnown = true;
            Log.e(TAG, "set fixed size1");
            holder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		// Playback starts only when the player is both prepared and the size is known. Either
		// callback may arrive first, and playback starts once, from the one that completes the pair.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && !bSizeWasKnown) {
			startVideoPlayback();
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {  
		Log.d(TAG, "onPrepared");  
		mIsVideoReadyToBePlayed = true;
		
		// When no size has arrived yet, the size is read from the player. For audio it stays at 0,
		// which setVideoMode treats as music.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			mVideoWidth = mediaplayer.getVideoWidth();
			mVideoHeight = mediaplayer.getVideoHeight();
			mIsVideoSizeKnown = true;
			Log.e(TAG, "set fixed size2");
            holder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
		if(mMediaPlayer != null) {
			// Stored in seconds after playback has started. seek and NeedPause read it, which is
			// why startVideoPlayback uses getDuration directly.
			mDuration = mMediaPlayer.getDuration() / 1000;
		}
	}
	
	/**
	 * Applies the stored layout mode, starts the player and then seeks to nStartTime converted to
	 * milliseconds. The control panel receives the duration in whole seconds.
	 */
	private void startVideoPlayback() {
		playerServer.Log(TAG, "startVideoPlayback");
		playerServer.Log(TAG, "mVideoWidth:mVideoHeight="+mVideoWidth+"/"+mVideoHeight);
		playerServer.Log(TAG, "start seek: "+nStartTime);
		if(mMediaPlayer != null) {
			setVideoMode(nMode);
			mMediaPlayer.start();
	        mMediaPlayer.seekTo(nStartTime * 1000);
	        mMediaPlayer.setScreenOnWhilePlaying(true);
	        SystemPlayer.initCtlPannel((int) getDuration());
		}
    }
    
	/**
	 * Mode 2 fits the video keeping its aspect ratio, mode 1 fills the device, and any other mode
	 * uses the native video size. The result is applied to SystemPlayer.m_SurfaceView, centered.
	 */
	public int setVideoMode(int mode) {
    	// The mode is stored even when there is no player, so startVideoPlayback applies it later.
    	nMode = mode;
    	if(mMediaPlayer == null) {
    		playerServer.LogI(TAG, "set mode now player is null");
    		return 0;
    	}
    	playerServer.LogI(TAG,  "x*y="+mVideoWidth+"*"+mVideoHeight);
		if (mVideoHeight == 0) { 
    		playerServer.LogI(TAG,  "it is music");
    		return 1;
    	}
    	
		double fVideoRatio = (double) mVideoWidth / mVideoHeight;
		int newHeight = nDeviceHeight, newWidth = nDeviceWidth; 
		
		if(mode == 2) {
			playerServer.LogI(TAG,  "mode 1 fit");
			// On a 1.78 device, a 640x480 video (ratio 1.33) becomes 960x720, while a 1920x800
			// video (ratio 2.4) becomes 1280x533.
			if (fVideoRatio <= fDivisor) { // it is too high
				playerServer.LogI(TAG,  "it is too high");
				newHeight = nDeviceHeight;
				newWidth = (int) (newHeight * fVideoRatio);
			} else {
				playerServer.LogI(TAG,  "it is too with:");
				newWidth = nDeviceWidth;
				newHeight = (int) (newWidth / fVideoRatio);
			}
		} else if(mode == 1) {
			playerServer.LogI(TAG,  "mode 2 fill");
			newWidth = nDeviceWidth;
			newHeight = nDeviceHeight;
		} else {
			playerServer.LogI(TAG,  "mode 3 null");
			// Any other mode uses the native video size unscaled.
			newWidth = mVideoWidth;
			newHeight = mVideoHeight;
		}
		
		playerServer.LogI(TAG,  "surface:x:y="+newWidth+"/"+newHeight);
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(newWidth, newHeight, Gravity.CENTER);
		SystemPlayer.m_SurfaceView.setLayoutParams(localLayoutParams);
		return 1;
	}

	private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
        	// Releasing and then nulling the reference lets close and playVideo skip an already
        	// released player.
        	playerServer.LogI(TAG, mMediaPlayer.getClass() + "release");
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
