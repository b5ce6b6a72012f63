// Stand-in for the Tencent LiteAV SDK's TXLivePlayer (live stream player). It decodes no video:
// startPlay(url, type) takes the url as the current stream and reports the play-begin event
// (2004, PLAY_EVT_PLAY_BEGIN) to the listener on the main looper; stopPlay stops it, and an
// event still pending for a stopped or replaced stream is dropped.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    private static final int PLAY_EVT_PLAY_BEGIN = 2004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private boolean hardwareDecode;
    private int renderMode;
    private ITXLivePlayListener listener;
    private String playUrl;
    private int playType;
    // Counts the streams started, so a begin event posted for an earlier one is not reported.
    private int playId;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Any url and type give 0 here; the SDK returns a negative code for an empty or invalid url or
     * play type.
     */
    public int startPlay(final String url, int type) {
        playUrl = url;
        playType = type;
        final int id = ++playId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id != playId || playUrl == null || listener == null) return;
                Bundle bundle = new Bundle();
                bundle.putString("EVT_MSG", "Play begin: " + url);
                listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, bundle);
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playUrl = null;
        playId++;
        return 0;
    }
}
