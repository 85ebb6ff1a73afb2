/*
 * Drives the native decoder in MyNativePlayer and shows its output in a SurfaceView, using the
 * device size published in FfmpegPlayer. The one-argument constructor or Init creates the player
 * and sets its initial mode, and Init also attaches the current surface. open records the video
 * size, scaled down for widths above 800; a height of 0 marks audio, for which surfaceChanged,
 * surfaceDestroyed and setVideoMode leave the surface alone. setVideoMode detaches the decoder,
 * resizes the surface buffer and attaches again to FfmpegPlayer.m_Player's surface, while most
 * other methods pass straight through to the native player.
 */
package com.zennora.player.nativeplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.peldario.play.pro.FfmpegPlayer;
import com.peldario.play.pro.playproxy;
import com.zennora.player.playerServer;

public class NativePlayerSurface extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder mSurfaceHolder;
	private String TAG = "NativePlayerSurface";
	/**
	 * Created by the one-argument constructor or by Init. Only the two open methods check it for
	 * null.
	 */
	private MyNativePlayer mPlayer = null;
	String strFileplay = "";
	private int mDuration = 0;
	/**
	 * Set by the open methods. nHeight 0 is the audio test in the surface callbacks and in
	 * setVideoMode.
	 */
	private int nWidth = 0, nHeight = 0;
	private double fDivisor = (double) 5 / 3; // 5/3
	private boolean b1280p = false;
	
	private int nDeviceHeight = 0, nDeviceWidth = 0;

	public NativePlayerSurface(Context context) {
		super(context);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		if (mPlayer == null) {
			mPlayer = new MyNativePlayer();
			// The high-quality setting maps to native mode 1, and anything else maps to mode 0.
			boolean mode = playproxy.getInstance().playInHightQuality();
			int nMod = 0;
			if (mode) {
				nMod = 1;
			} else {
				nMod = 0;
			}
			mPlayer.setVideoMode(nMod);
		}
		
		nDeviceHeight = FfmpegPlayer.nDeviceHeight;
		nDeviceWidth = FfmpegPlayer.nDeviceWidth;
		fDivisor = (double) nDeviceWidth / nDeviceHeight;
		playerServer.LogI(TAG, "deviceHight/deviceWight/divisor="+nDeviceHeight+"/"+nDeviceWidth+"/"+fDivisor);
	}

	public NativePlayerSurface(Context context, AttributeSet attrs) {
		// No player is created here, so Init has to run before any other method.
		super(context, attrs);
	}

	public void Init() {
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		if (mPlayer == null) {
			mPlayer = new MyNativePlayer();
			// The mode comes from the VideoMod preference, defaulting to 0. This is the native
			// setVideoMode, not this class's layout method.
			int nMod = playproxy.getInstance().getIntPreferencesValue(null, "VideoMod", 0);
			mPlayer.setVideoMode(nMod);
			// The device size is passed to the native player only for widths from 101 to 1499
			// combined with heights above 1500.
			if (FfmpegPlayer.nDeviceWidth > 100 && FfmpegPlayer.nDeviceHeight > 100 && FfmpegPlayer.nDeviceWidth < 1500 && FfmpegPlayer.nDeviceHeight > 1500) {
				mPlayer.setDeviceSize(FfmpegPlayer.nDeviceWidth, FfmpegPlayer.nDeviceHeight);
			}
		}
		
		nDeviceHeight = FfmpegPlayer.nDeviceHeight;
		nDeviceWidth = FfmpegPlayer.nDeviceWidth;
		fDivisor = (double) nDeviceWidth / nDeviceHeight;
		int nRet = mPlayer.attach(mSurfaceHolder.getSurface());
		if(nRet == 0) {
		    playerServer.LogI(TAG, "attach ok");
	    } 
	}

	/**
	 * A Handler built with no looper belongs to the thread that constructs this view. Other
	 * threads can send message 1 to run setVideoMode(0) here, which falls to the fill-device
	 * branch.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				setVideoMode(0);
			}
		}
	};
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// From here on, setVideoMode's setFixedSize targets FfmpegPlayer.m_Player's holder rather
		// than this view's own.
		mSurfaceHolder = FfmpegPlayer.m_Player.getHolder();
		mSurfaceHolder.addCallback(this);
		playerServer.LogI(TAG, "surfaceChanged");
		if (nHeight == 0) {
			playerServer.LogI(TAG, "it is music");
		} else {
			int nRet = mPlayer.attach(holder.getSurface());
			if(nRet == 0) {
		        playerServer.LogI(TAG, "attach ok");
	        } else {
	        	Log.w(TAG, "could not find/open video codec");
	        }
		} 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		playerServer.LogI(TAG, "surfaceDestroyed");
		if (nHeight == 0) {
			playerServer.LogI(TAG, "it is music");
		} else {
			mPlayer.detach();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playerServer.LogI(TAG, "surfaceCreated");
	}
	
	/**
	 * Opens through the native remote call and then sets a fixed 800x480. That nonzero height
	 * makes the surface callbacks and setVideoMode treat the stream as video.
	 */
	public int open(String file, String ip, int nPort) {    	
    	playerServer.LogI(TAG, "remodeOpen "+mPlayer);
    	if(mPlayer == null) {
    		return -1;
    	}

    	mPlayer.setVfpFlag(0);
    	int nRet = mPlayer.remodeOpen(file, ip, nPort);

		nWidth = 800;
		nHeight = 480;
		
		return nRet;
    }
    
    public int open(String file) {    	
    	playerServer.LogI(TAG, "open");
    	if(mPlayer == null) {
    		return -1;
    	}

    	mPlayer.setVfpFlag(0);
    	
    	
    	int nRet = mPlayer.open(file);
    	playerServer.Log(TAG, "open:"+file+" = "+nRet+"");
    	if (nRet == 0) {
    		mDuration = (int) getDuration();
			nWidth = mPlayer.getVideoWidth();
    		nHeight = mPlayer.getVideoHeight();
    		b1280p = false;
    		playerServer.LogI(TAG, "native x*y="+nWidth+"*"+nHeight);
    		// Wide videos are scaled down by a fixed divisor: 1920x1080 divides by 3, 3840x2160 by
    		// 6, and any other width above 800 halves, so 1280x720 becomes 640x360.
    		if (nWidth > 800) {
    			b1280p = true;
    			int n = 2;
    			if (nWidth == 1920) {
    				n = 3;
    			}
    			if (nWidth == 3840) {
    				n = 6;
    			}
    			
    			nWidth /= n;
    			nHeight /= n;
    		}
		}
		return nRet;
    }
    
    public void close() {
    	mPlayer.close();
    	Log.e(TAG, "close");
    }
    
    public int play(int start, int ast, int vst, int sst) {
    	playerServer.LogI(TAG, "play");
    	int nRet = mPlayer.play(start, ast, vst, sst);
    	
		if(nRet == 0) {
    		// The control panel is set up only when the native play succeeds.
    		FfmpegPlayer.initCtlPannel((int) getDuration());
		}
		
    	return nRet;
    }
    
    public void pause() {
    	mPlayer.pause();
    	playerServer.LogI(TAG, "pause");
    }
    
    public void resume() {
    	mPlayer.resume();
    	playerServer.LogI(TAG, "resume");
    }
    
    /**
     * Negative times become 0, and once mDuration is known, times past the end become the end. All
     * values are in the units getDuration returns.
     */
    public int seek(int time) {
    	playerServer.LogI(TAG, "seek time:"+time);
    	
		if (time < 0) {
    		playerServer.LogI(TAG, "Attempt to seek to invalid position: " + time);
			time = 0;
		} else if (mDuration > 0) {
			if (time > mDuration) {
				playerServer.LogI(TAG, "Attempt to seek to past end of file: request = " + time + ", EOF = " + mDuration);
				time = mDuration;
			}
		}

    	return mPlayer.seek(time);
    	
    }

    public double getDuration() {
		return mPlayer.getDuration();
    }
	
	public double getCurrentTime() {
		return mPlayer.getCurrentTime();
    }
	
	/**
	 * Returns 1 without changes for audio, and 0 after a resize. Mode 2 sizes the buffer to the
	 * device aspect ratio, mode 1 uses the native video size when it fits the device, and every
	 * other case fills the device size.
	 */
	public int setVideoMode(int mode) {
		playerServer.LogI(TAG, "set mode "+nDeviceWidth+" "+nDeviceHeight+"mPlayer.getVideoWidth():"+mPlayer.getVideoWidth()+" "+mPlayer.getVideoHeight());
		if (nHeight == 0) {
    		playerServer.LogI(TAG, "it is music");
    		return 1;
    	} 
		
		// The decoder is detached before the buffer size changes and reattached afterwards.
		mPlayer.detach();
		
		int nVideoHeight = mPlayer.getVideoHeight();
		int nVideoWidth = mPlayer.getVideoWidth();

		if (mode == 2 && nVideoHeight > 0 && nVideoWidth > 0 && nDeviceHeight != 0 && nDeviceWidth != 0)
		{
			// fit the buffer to the device aspect ratio without going below the video size
			int nNewWidth = nDeviceWidth*nVideoHeight/nDeviceHeight;

			if (nNewWidth > nVideoWidth)
			{
				nNewWidth = nVideoWidth;
			}

			// On a 1280x720 device with a 640x480 video: nNewWidth is 853, capped to 640; h is
			// 360, raised to 480; w is 853, so the buffer is 853x480. All of this is integer
			// arithmetic.
			int h = nDeviceHeight*nNewWidth/nDeviceWidth;
			if (h < nVideoHeight)
			{
				h = nVideoHeight;
			}

			int w = nDeviceWidth*h/nDeviceHeight;

			ViewGroup.LayoutParams lp = getLayoutParams();
			// the view fills its parent and the fixed buffer is scaled to it
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);
			mSurfaceHolder.setFixedSize(w,h);
			playerServer.Log("", "setFixedSize "+w+" "+h+" "+nVideoWidth+" "+nVideoHeight + "currentThread "+Thread.currentThread());

		}
		else if (mode == 1 && nVideoWidth <= nDeviceWidth && nVideoHeight <= nDeviceHeight)
		{
			mSurfaceHolder.setFixedSize(nVideoWidth,nVideoHeight);
			playerServer.Log("", "setFixedSize "+nVideoWidth+" "+nVideoHeight);
		}
		else
		{
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);
			mSurfaceHolder.setFixedSize(nDeviceWidth, nDeviceHeight);
			playerServer.Log("", "setFixedSize "+nDeviceWidth+" "+nDeviceHeight +"currentThread "+Thread.currentThread());
		}

		// Reattaches to the same surface whose holder surfaceChanged stored.
		mPlayer.attach(FfmpegPlayer.m_Player.getHolder().getSurface());

		return 0;
	}
	
	
	public boolean isPlaying() {
		playerServer.Log("", "isPlaying "+mPlayer.isPlaying());
		// The native call reports 1 for playing. It is called twice, once for the log and once for
		// the result.
		return mPlayer.isPlaying() == 1;
	}

	public boolean isvideoend() {
		return mPlayer.isvideoend() == 1;
	}
	
	/**
	 * Static and logs only the width.
	 */
	public static void OnPicOutput(int w, int h) {
		playerServer.Log("", "OnPicOutput "+w);
	}

	/**
	 * These parameterless natives are separate from MyNativePlayer's attach(Surface) and detach,
	 * which are the ones this class calls.
	 */
	public native int attach();

	public native void detach();
	  
}
