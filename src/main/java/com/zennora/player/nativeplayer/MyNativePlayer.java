/*
 * Binds Java calls to the native player library, which the static initializer loads once when the
 * class is first initialized. Every method is native except the two stream-count methods, which
 * answer 0 in Java.
 */
package com.zennora.player.nativeplayer;

import android.view.Surface;

import com.zennora.player.playerServer;

import java.io.File;

class MyNativePlayer implements NativePlayer {

    /**
     * attach surface
     * 
     * @param s
     *            surface
     * @return int 0 success, other failed
     */
    public native int attach(Surface s);

    /**
     * detach surface
     */
    public native void detach();

    /**
     * open file
     * 
     * @param file
     *            file
     * @return int 0 success, other failed
     */
    public native int open(String file);

    /**
     * close file
     */
    public native void close();

    /**
     * start play a file
     * 
     * @param start
     *            start
     * @return int 0 success, other failed
     */
    public native int play(double start, int ast, int vst, int sst);

    /**
     * pause
     */
    public native void pause();

    /**
     * resume play
     */
    public native void resume();

    /**
     * seek
     * 
     * @param time
     *            time
     */
    public native int seek(double time);

    public native double getCurrentTime();

    public native int getDuration();

    public native int setVideoMode(int mode);

    public native int remodeOpen(String file, String ip, int port);

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native int isPlaying();

    public native int isvideoend();

    public native int getAudioStreamCount();

    /**
     * Answered in Java without calling the library.
     */
    public int getVideoStreamCount() {
        return 0;
    }

    public native int setVfpFlag(int nFlag);

    public native int setDeviceSize(int nX, int nY);

    public int getSubtitleStreamCount() {
        return 0;
    }

    public native int startTcpSvr();

    public native int stopTcpSvr();

    static {
        // The library is loaded from a fixed app-private path when that file exists. Otherwise the
        // system library lookup finds it by the name myplayer. Either way, a load failure throws
        // during class initialization, so no instance can be created.
        String strLib = "/data/data/com.peldario.play/files/libmyplayer.so";
        if (null == strLib || strLib.length() <= 0) {
            System.loadLibrary("myplayer");
            playerServer.Log("", "System.loadLibrary(myplayer)");
        } else {
            File f = new File(strLib);
            if (f.exists()) {
                System.load(strLib);
                playerServer.Log("", "System.load(strLib)");
            } else {
                System.loadLibrary("myplayer");
                playerServer.Log("", "System.loadLibrary(myplayer)");
            }

        }
    }
}
