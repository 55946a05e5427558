/*
 * Playback contract built on the platform MediaPlayerControl. It adds a data source with
 * synchronous or asynchronous preparation, explicit opening, a display size, buffering and info
 * callbacks, a paused flag, and a Handler that receives state messages.
 */
package com.zaltalia.app.player.player;

import android.os.Handler;
import android.widget.MediaController;

import com.zaltalia.app.player.data.WithDisplaySize;

public interface VideoControl extends MediaController.MediaPlayerControl {
    void setDataSource(String url, boolean useAsyncPrepare);

    void setVideoSize(WithDisplaySize videoSize);

    WithDisplaySize getVideoSize();

    void setOnBufferingUpdateListener(VideoPlayerView.BufferingCallback callback);

    void setOnInfoListener(VideoPlayerView.InfoCallback callback);

    void openVideo();

    boolean isPaused();

    void setOnStateCallback(Handler handler);

    void setVideoReverse(int val);
}
