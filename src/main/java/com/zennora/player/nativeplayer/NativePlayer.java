/*
 * Declares a player bound to an Android Surface. A caller opens a file, either directly or through
 * remodeOpen with an ip and port, plays from a start time with three stream numbers, then pauses,
 * resumes, seeks or queries it, and finally closes it and detaches.
 */
package com.zennora.player.nativeplayer;

import android.view.Surface;

/**
 * The player calls NativePlayerSurface makes. Times are in seconds; int results are 0 on
 * success, and isPlaying and isvideoend return 1 for true.
 */
interface NativePlayer {

    int attach(Surface s);

    void detach();

    int open(String file);

    int remodeOpen(String file, String ip, int port);

    void close();

    int play(double start, int ast, int vst, int sst);

    void pause();

    void resume();

    int seek(double time);

    double getCurrentTime();

    int getDuration();

    int setVideoMode(int mode);

    int getVideoWidth();

    int getVideoHeight();

    int isPlaying();

    int isvideoend();

    int setVfpFlag(int nFlag);

    int setDeviceSize(int nX, int nY);
}
