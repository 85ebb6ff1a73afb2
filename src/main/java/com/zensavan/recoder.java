/*
 * Records camera video with MediaRecorder into a local socket pair instead of a file, and reads
 * the H.264 stream back out of the 3GP bytes. The button starts a worker thread that runs Init and
 * then RecodData. Init, only while the SPS and PPS are unknown, makes a short probe recording and
 * takes both from its avcC box. RecodData then starts a full recording, skips to the mdat box and
 * reads length-prefixed NAL units, giving each a 00 00 00 01 start code. Each NAL goes to the
 * native pushH264Data and is appended to a file that begins with the SPS and PPS. initializeVideo
 * rebuilds both the recorder and the socket pair, so each phase reads a fresh stream.
 */
package com.zensavan;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.peldario.play.pro.R;
import com.zennora.player.playerServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class recoder extends Activity implements SurfaceHolder.Callback,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
	private static final String TAG = "VideoCamera";
	private MediaRecorder mMediaRecorder = null;
	/**
	 * Volatile because the worker writes it and the main-thread click handler reads it; it is true
	 * from initializeVideo until the recorder is released or RecodData ends.
	 */
	volatile boolean mMediaRecorderRecording = false;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	Context mContext = this;
	LocalServerSocket mServerSocket;
	/**
	 * receiver is the connected client end that the worker reads; sender is the accepted server
	 * end whose descriptor is the recorder's output.
	 */
	LocalSocket sender, receiver;
	
	private static final int mVideoEncoder = MediaRecorder.VideoEncoder.H264;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.recoder);

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);

		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Push-buffer type is what older Android versions need for a camera preview surface; newer
		// ones set it on their own.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mSurfaceView.setVisibility(View.VISIBLE);
		try {

			// The name must match the address resetIO connects to; if it cannot be bound, the
			// activity closes.
			mServerSocket = new LocalServerSocket("VideoCamera");
		} catch (IOException e) {
			finish();
			return;

		}
		findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.Button01).post(new Runnable() {

					@Override
					public void run() {
						// The clicked view only starts a new session when no recorder and no worker
						// is running.
						if (mMediaRecorderRecording == false && (mRecordThread == null || !mRecordThread.isAlive())) {
							startVideoRecording();
						}
					}
				});

			}
		});

	}

	/**
	 * Connecting comes before accept on the same thread, so the pending connection lets accept
	 * return. Failures are only printed, which can leave sender or receiver null.
	 */
	void resetIO() {
		try {
			if (receiver != null) {
				receiver.close();
				receiver = null;
			}
			if (sender != null) {
				sender.close();
				sender = null;
			}

			receiver = new LocalSocket();

			receiver.connect(new LocalSocketAddress("VideoCamera"));
			receiver.setReceiveBufferSize(500000);
			receiver.setSendBufferSize(500000);
			sender = mServerSocket.accept();
			sender.setReceiveBufferSize(500000);
			sender.setSendBufferSize(500000);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopVideoRecording() {
		Log.d(TAG, "stopVideoRecording");

		// Interrupts the worker so a pending sleep ends, then closes the output file and stops the
		// recorder, which ends the socket stream the worker reads.
		if (mMediaRecorderRecording || mMediaRecorder != null) {

			if (mRecordThread != null) {
				mRecordThread.interrupt();
			}

			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			releaseMediaRecorder();

		}
	}

	/**
	 * Slides an eight-byte window one byte along, leaving intbyte[3] for the caller to fill. For
	 * example Last=[A,B,C,D] and int=[E,F,G,H] become [B,C,D,E] and [F,G,H,H]. Lastintbyte thus
	 * holds the four bytes before intbyte, which for a box type is its size field.
	 */
	void ReadNextInt(byte[] intbyte, byte[] Lastintbyte) {
		Lastintbyte[0] = Lastintbyte[1];
		Lastintbyte[1] = Lastintbyte[2];
		Lastintbyte[2] = Lastintbyte[3];
		Lastintbyte[3] = intbyte[0];

		intbyte[0] = intbyte[1];
		intbyte[1] = intbyte[2];
		intbyte[2] = intbyte[3];
	}

	/**
	 * Returns null if the stream ends before the box is seen. Once it is found, the rest of the
	 * stream is drained in 1024-byte reads.
	 */
	byte[] getExtraData(InputStream fis) {
		byte[] extraData = null;
		int nExtraSize;
		byte[] buffer = new byte[1024];
		int frame_size = 1024;
		byte[] intbyte = new byte[4];
		byte[] Lastintbyte = new byte[4];
		int read;

		try {
			fis.read(intbyte, 0, intbyte.length);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		boolean bIsFound = false;
		while (true) {
			if (bIsFound) {

				try {
					read = fis.read(buffer, 0, frame_size);
				} catch (IOException e1) {
					break;

				}
				// A short read, including -1 at end of stream, ends the drain.
				if (read < frame_size) {
					break;
				}
			}
			try {
				// "avcC" box preceded by a size whose upper three bytes are zero
				if (intbyte[0] == 'a' && intbyte[1] == 'v' && intbyte[2] == 'c'
						&& intbyte[3] == 'C' && Lastintbyte[0] == 0
						&& Lastintbyte[1] == 0 && Lastintbyte[2] == 0) {
					{
						// The mask keeps a size byte such as 0xAB as 171 rather than negative.
						nExtraSize = Lastintbyte[3] & 0xFF;
						extraData = new byte[nExtraSize];
						fis.read(extraData, 0, nExtraSize);
						bIsFound = true;
					}
				}
				ReadNextInt(intbyte, Lastintbyte);
				int next = fis.read();
				// the stream ended without the box
				if (next < 0)
					break;
				intbyte[3] = (byte) next;

			} catch (IOException e1) {
				break;
			}
		}

		buffer = null;
		return extraData;
	}

	native int pushH264Data(byte[] data);

	native int setH264PPS(byte[] data);

	native int setH264SPS(byte[] data);

	/**
	 * The parameter sets are never cleared, so later sessions skip the probe.
	 */
	RandomAccessFile raf = null;
	byte[] h264sps = null;
	byte[] h264pps = null;

	/**
	 * The probe is capped at 100 ms and 10 KB, and the five-second wait lets it write its header
	 * into the socket.
	 */
	void Init() {
		if (h264pps == null || h264sps == null) {
			initializeVideo(true);
		} else {
			return;
		}

		InputStream fis;
		try {
			fis = receiver.getInputStream();
		} catch (IOException e1) {
			return;
		}

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
		// The probe recorder is stopped and the write end closed before the scan, so its output
		// ends and getExtraData can finish.
		releaseMediaRecorder();
		try {
			if (sender != null)
				sender.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] extraData = getExtraData(fis);
		if (extraData != null) {
			// Each parameter set is taken as a zero byte, a one-byte length, then a NAL whose
			// first byte has 7 (SPS) or 8 (PPS) in its low four bits. For example, 00 0A 67 gives
			// nLen 10 and copies extraData[i+2..i+11].
			for (int i = 0; i < extraData.length - 2; i++) {
				if (h264sps == null || h264pps == null) {
					if (extraData[i] == 0 && (extraData[i + 2] & 0xF) == 7) {
						int nLen = extraData[i + 1];
						h264sps = new byte[nLen];
						for (int j = 0; j < h264sps.length; j++) {
							h264sps[j] = extraData[i + 2 + j];
						}
						// With the loop's own i++, this moves i past the two header bytes and the
						// copied NAL.
						i += 2 + nLen;
					}

					else if (extraData[i] == 0
							&& (extraData[i + 2] & 0xF) == 8) {
						int nLen = extraData[i + 1];
						h264pps = new byte[nLen];
						for (int j = 0; j < h264pps.length; j++) {
							h264pps[j] = extraData[i + 2 + j];
						}

						i += 2 + nLen;
					}
				} else {
					break;
				}

			}
		}
		return;
	}

	void Delay(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker after Init and uses the same socket fields, which initializeVideo
	 * replaces with a new pair.
	 */
	void RecodData() {
		byte[] buffer = new byte[1024];
		int frame_size = 1024;
		int read;
		InputStream fis;

		// Without both parameter sets the stream cannot be decoded, so nothing is recorded.
		if (h264sps == null || h264pps == null)
			return;
		initializeVideo(false);

		try {
			fis = receiver.getInputStream();
		} catch (IOException e1) {
			return;
		}
		DataInputStream dis = new DataInputStream(fis);

		// 跳过无用数据,只留'mdat'
		Delay(5000);
		byte[] intbyte = new byte[4];
		byte[] Lastintbyte = new byte[4];
		try {
			while (true) {
				// readByte throws EOFException at end of stream; the empty catch then carries on
				// to the NAL loop.
				ReadNextInt(intbyte, Lastintbyte);
				intbyte[3] = (byte) dis.readByte();
				if (intbyte[0] == 'm' && intbyte[1] == 'd' && intbyte[2] == 'a'
						&& intbyte[3] == 't')
					break;
			}

		} catch (Exception e) {

		}

		try {
			File file = new File("/sdcard/stream.h264");
			// The file is deleted first so each session starts from an empty file.
			if (file.exists())
				file.delete();
			raf = new RandomAccessFile(file, "rw");
		} catch (Exception e) {
			playerServer.Log("System.out", e.toString());
		}
		// Annex B start code written before each NAL, so the file is a raw H.264 elementary
		// stream.
		byte[] h264head = { 0x00, 0x00, 0x00, 0x01 };
		try {
			// Without the file the stream still goes to the library.
			if (raf != null) {
				raf.write(h264head);
				raf.write(h264sps);
				raf.write(h264head);
				raf.write(h264pps);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		setH264PPS(h264pps);
		setH264SPS(h264sps);
		int number = 0;
		int h264length = 0;
		try {
			while (true) {
				// In mdat each NAL is preceded by a four-byte big-endian length. A negative length
				// or one over 1 MiB ends the loop, as does an IOException at end of stream.
				h264length = dis.readInt();
				if (h264length < 0 || h264length > 1048576)
					break;
				number = 0;

				// Four extra bytes hold the start code before the payload. For example, a length
				// of 2500 gives a 2504-byte array filled by reads of 1024, 1024 and 452 bytes when
				// each read returns in full.
				byte[] H264Data = new byte[h264length+4];
				System.arraycopy(h264head, 0, H264Data, 0, h264head.length);
				if (raf != null)
					raf.write(h264head);
				while (number < h264length) {

					read = fis.read(buffer, 0, (frame_size < (h264length - number)) ? frame_size
							: h264length - number);
					
					Log.d(TAG, String.format("H264 %d,%d,%d",h264length,number, read));
					// the stream ended inside this NAL
					if (read < 0)
						throw new EOFException();
					System.arraycopy(buffer, 0, H264Data, number+4, read);
					if (raf != null)
						raf.write(buffer, 0, read);
					number += read;
				}
				pushH264Data(H264Data);
				
				H264Data = null;
			}
		} catch (IOException e) {

		}

		try {
			if (raf != null)
				raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		releaseMediaRecorder();
		// Cleared here as well, so the button can start a new session even when no recorder was
		// left to release.
		mMediaRecorderRecording=false;
	}

	private void startVideoRecording() {
		Log.d(TAG, "startVideoRecording");
		// The field is set before start so the click handler can check isAlive.
		mRecordThread = new Thread() {

			@Override
			public void run() {
				// The probe for the parameter sets waits and reads, so it runs here and not on the
				// main thread.
				Init();
				RecodData();
			}
		};

		mRecordThread.start();

	}

	/**
	 * It returns false without a surface, after the old recorder and sockets have already been
	 * replaced.
	 */
	private boolean initializeVideo(boolean bIsInit) {
		releaseMediaRecorder();

		resetIO();
		if (mSurfaceHolder == null) {
			return false;
		}
		// Set before setup so that releaseMediaRecorder tries stop if prepare fails.
		mMediaRecorderRecording = true;
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		} else {
			mMediaRecorder.reset();
		}

		// MediaRecorder needs the source before the output format, and the format before the
		// encoder, size and rate.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		
		mMediaRecorder.setVideoFrameRate(27);
		mMediaRecorder.setVideoSize(720, 480);

		mMediaRecorder.setVideoEncoder(mVideoEncoder);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		if (bIsInit) {
			mMediaRecorder.setMaxDuration(100);
			mMediaRecorder.setMaxFileSize(1024 * 10);
		}
		// Output goes to the socket descriptor, so the 3GP bytes arrive on receiver.
		mMediaRecorder.setOutputFile(sender.getFileDescriptor());
		try {
			mMediaRecorder.setOnInfoListener(this);
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	Thread mRecordThread;

	private void releaseMediaRecorder() {
		playerServer.Log(TAG, "Releasing media recorder.");
		if (mMediaRecorder != null) {
			// The listeners are removed before stop, and a failing stop is only logged so the
			// reset and release still run.
			if (mMediaRecorderRecording) {
				try {
					mMediaRecorder.setOnErrorListener(null);
					mMediaRecorder.setOnInfoListener(null);
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					Log.e(TAG, "stop fail: " + e.getMessage());

				}
				mMediaRecorderRecording = false;
			}
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d(TAG, "surfaceChanged");
		// initializeVideo needs this holder for the preview surface; it is cleared when the
		// surface is destroyed.
		mSurfaceHolder = holder;

	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		mSurfaceHolder = holder;

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		mSurfaceHolder = null;
	}

	// MediaRecorder.OnInfoListener
	public void onInfo(MediaRecorder mr, int what, int extra) {

		// Info events are only logged; the probe's size and duration limits show up here.
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
			Log.d(TAG, "MEDIA_RECORDER_INFO_UNKNOWN");
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			Log.d(TAG, "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			Log.d(TAG, "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
			break;

		}
	}

	// MediaRecorder.OnErrorListener
	public void onError(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
			Log.d(TAG, "MEDIA_RECORDER_ERROR_UNKNOWN");
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops recording first, then closes the server socket and both socket ends.
		stopVideoRecording();
		try {
			if (mServerSocket != null)
				mServerSocket.close();
			if (receiver != null) {
				receiver.close();
				receiver = null;
			}
			if (sender != null) {
				sender.close();
				sender = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
