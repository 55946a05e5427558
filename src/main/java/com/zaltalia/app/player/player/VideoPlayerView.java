/*
 * Puts a SurfaceView that owns a MediaPlayer inside a player view and forwards the video calls to
 * it. The surface's lifecycle drives playback. surfaceCreated opens the stored URI with a new
 * MediaPlayer and prepares it either synchronously or asynchronously. onPrepared records the video
 * size and starts playback if start was called early, and surfaceDestroyed releases the player.
 * Integer messages go to the Handler given to setOnStateCallback: 0 after preparation, 1 on
 * surface destruction, 2 then 6 on completion, 3 on errors and 4 on size changes. Buffering and
 * info events reach the outer callbacks together with the view's tag.
 */
package com.zaltalia.app.player.player;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaltalia.app.player.data.WithDisplaySize;

public class VideoPlayerView extends PlayerView {

    /**
     * Held by the outer view but set through the surface's setters, so the surface's MediaPlayer
     * listeners can reach them.
     */
    private InfoCallback infoCallback;
    private BufferingCallback bufferingCallback;
    /**
     * Passed as the first argument to both callbacks, so one handler can tell several views apart.
     */
    private Object tag;

    public VideoPlayerView(Context context) {
        super(context);
        // player must stay a VideoSurface, because getMediaPlayer casts it.
        player = new VideoSurface(context);
        addView((View) player);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Returns null until openVideo has built a player and again after surfaceDestroyed releases
     * it.
     */
    public MediaPlayer getMediaPlayer(){
        return ((VideoSurface)player).getMediaPlayer();
    }

    @Override
    public void setVideoSize(WithDisplaySize videoSize) {
        super.setVideoSize(videoSize);
        // Relayout so the view is measured again at the new video size.
        requestLayout();
    }

    @Override
    public void setVideoReverse(int val) {
        // The surface's own setVideoReverse is empty, so the visible effect here comes from the
        // superclass call followed by the relayout and redraw.
        super.setVideoReverse(val);
        requestLayout();
        invalidate();
    }


    @Override
    public void setPlayerController(PlayerControls controller) {
        super.setPlayerController(controller);
    }

    @Override
    public void openVideo() {
        player.openVideo();
    }

    @Override
    public void setOnBufferingUpdateListener(BufferingCallback callback) {
        player.setOnBufferingUpdateListener(callback);
    }

    @Override
    public void setOnInfoListener(InfoCallback callback) {
        player.setOnInfoListener(callback);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        this.tag = tag;
    }

    /**
     * Surface that owns the MediaPlayer. Calls that arrive before preparation are remembered:
     * start sets startWhenPrepared and seekTo stores seekPosition, and onPrepared applies both.
     */
    private class VideoSurface extends SurfaceView implements SurfaceHolder.Callback,ExtendedVideoControl {
        private Uri videoUri;
        private Context context;
        private int videoWidth;
        private int videoHeight;
        /**
         * True only from onPrepared until the next openVideo or surfaceDestroyed. start and seekTo
         * touch the player only while it is true.
         */
        private boolean isPrepared;
        /**
         * A seek requested while unprepared, in milliseconds. 0 means none is pending.
         */
        private int seekPosition;
        private SurfaceHolder surfaceHolder = null;
        public MediaPlayer mediaPlayer = null;
        /**
         * Set when start comes too early. Cleared by pause or once onPrepared starts playback.
         */
        private boolean startWhenPrepared;
        /**
         * Also decides whether getDuration may query the player when it is not playing.
         */
        private boolean useAsyncPrepare;
        private Handler stateHandler;
        private DrawCallback drawCallback;
        private boolean isOpened;
        private int bufferPercent;
        /**
         * Becomes true only when pause actually stops a playing player. start clears it.
         */
        private boolean paused;
        private int surfaceWidth;
        private int surfaceHeight;
        private int selectedTrack;

        MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener(){
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returning false tells the platform the info event was not handled. The
                // callback's own boolean result is ignored.
                if(infoCallback!=null){
                    infoCallback.onInfo(tag, mp,
                            what, extra);
                }
                return false;
            }
        };

        public VideoSurface(Context context) {
            super(context);
            this.context = context;
            // Registering the holder callback lets surface creation and destruction open and
            // release the player.
            initHolder();
        }

        private void initHolder() {
            seekPosition = 0;
            videoWidth = 0;
            videoHeight = 0;
            isPrepared = false;
            isOpened = false;
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void setDataSource(String url, boolean useAsyncPrepare) {
            this.useAsyncPrepare = useAsyncPrepare;
            setVideoUri(Uri.parse(url));
        }

        @Override
        public void setOnBufferingUpdateListener(BufferingCallback callback) {
            bufferingCallback = callback;
        }

        @Override
        public void setOnInfoListener(InfoCallback callback) {
            infoCallback = callback;
        }

        public void setVideoUri(Uri uri) {
            videoUri = uri;
            // The new URI does not replace a running player until openVideo runs again.
            isOpened = false;
            requestLayout();
            invalidate();
        }

        @Override
        public void openVideo() {
            Log.d("cvrt3", "openVideo");
            // Does nothing without a URI or a live surface. Since surfaceCreated calls openVideo,
            // a URI set before the surface exists opens later on its own, but one set while the
            // surface is already live needs an explicit openVideo.
            if (videoUri == null || surfaceHolder == null) {
                return;
            }

            // Releases any earlier player first, so a surface never holds two players at once.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedListener);
                isPrepared = false;

                selectedTrack = -1;

                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                // Reset so getBufferPercentage reports 0 for the new source until the first
                // buffering update.
                bufferPercent = 0;

                mediaPlayer.setDataSource(context, videoUri);
                Log.d("cvrt3", "2");
                mediaPlayer.setDisplay(surfaceHolder);
                Log.d("cvrt3", "3");
                // Uses the music stream, the same stream the audio focus service requests.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Log.d("cvrt3", "4");
                mediaPlayer.setScreenOnWhilePlaying(true);
                Log.d("cvrt3", "5");
                // prepare() or prepareAsync() should be called after setDataSource and
                // setDisplay.
                if (useAsyncPrepare) {
                    // With prepareAsync the call returns at once and onPrepared runs later.
                    // prepare blocks until the player is ready.
                    mediaPlayer.prepareAsync();
                    Log.d("cvrt3", "6");
                } else {
                    mediaPlayer.prepare();
                    Log.d("cvrt3", "7");
                }
                Log.d("cvrt3", "8");
                isOpened = true;
            } catch (NullPointerException ex) {
                if (stateHandler != null) stateHandler.sendEmptyMessage(3);
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                if (stateHandler != null) stateHandler.sendEmptyMessage(3);
                ex.printStackTrace();
                return;
            } catch (IllegalArgumentException ex) {
                if (stateHandler != null) stateHandler.sendEmptyMessage(3);
                ex.printStackTrace();
                return;
            } catch (Exception ex) {
                if (stateHandler != null) stateHandler.sendEmptyMessage(3);
                ex.printStackTrace();
                return;
            }
            Log.d("cvrt3", "4");
        }

        @Override
        public void start() {
            // Starts at once when prepared. Otherwise it flags startWhenPrepared so onPrepared
            // starts playback later.
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.start();
                paused = false;
                Log.d("cvrt3", "start");
            } else {
                Log.d("cvrt3", "start mIsPrepared " + isPrepared);
                if (!isPrepared) {
                    startWhenPrepared = true;
                }
            }
            // The buffering listener is attached again on each start call while a player exists.
            if(mediaPlayer!=null) mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // The callback paints over what the surface drew.
            if(drawCallback != null){
                drawCallback.draw(canvas);
            }
        }

        MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener(){
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Log.d("cvrt3", "onVideoSizeChanged width:"+width+" height:"+height);

                // Sizes taken in onPrepared are kept. The player's values are used only while the
                // stored width or height is still below 1, and the listener's own arguments are
                // only logged.
                if (videoWidth < 1) {
                    videoWidth = mp.getVideoWidth();
                }
                if (videoHeight < 1) {
                    videoHeight = mp.getVideoHeight();
                }

                if (stateHandler != null) stateHandler.sendEmptyMessage(4);

            }
        };

        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion always sends two messages, 2 and then 6.
                if (stateHandler != null) stateHandler.sendEmptyMessage(2);
                if (stateHandler != null) stateHandler.sendEmptyMessage(6);
            }
        };

        MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener(){
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if(bufferingCallback!=null){
                    bufferingCallback.onBuffering(tag, mp, percent);
                }
                bufferPercent = percent;
            }
        };

        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                // Error -38 neither logs nor sends message 3. Both paths return false, which tells
                // the platform the error was not handled, so it then calls the completion listener
                // and messages 2 and 6 follow.
                if(framework_err != -38) {
                    Log.d("cvrt3", "onError what:" + framework_err + ", extra:" + impl_err);
                    if (stateHandler != null) stateHandler.sendEmptyMessage(3);
                    return false;
                }
                return false;
            }
        };

        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener () {
            @Override
            public void onPrepared (MediaPlayer mp){
                isPrepared = true;
                Log.d("cvrt3", "onPrepared");

                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();

                // A zero width or height leaves the holder's size unchanged.
                if (videoWidth != 0 && videoHeight != 0) {
                    Log.d("cvrt3", "onPrepared mVideoWidth:" + videoWidth + ", mVideoHeight:" + videoHeight);
                    surfaceHolder.setFixedSize(videoWidth, videoHeight);
                }

                if (startWhenPrepared) {
                    // A stored seek is used only when a start is also pending, and it lands 200 ms
                    // early: seekTo(10000) before preparation seeks to 9800. Without a pending
                    // start the seek stays stored.
                    if (seekPosition > 0) {
                        mediaPlayer.seekTo(seekPosition - 200);
                        seekPosition = 0;
                    }
                    mediaPlayer.start();
                    Log.d("cvrt3", "Prepare On Start");
                    paused = false;
                    startWhenPrepared = false;
                }
                // postInvalidate may be called from any thread, so the redraw is scheduled without
                // needing the UI thread.
                postInvalidate();
                if (stateHandler != null) stateHandler.sendEmptyMessage(0);
            }
        };


        @Override
        public void pause() {
            // A start still waiting for preparation is dropped. The paused flag is set only when a
            // playing player is actually paused.
            startWhenPrepared = false;
            if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
            }
        }

        public MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        @Override
        public WithDisplaySize getVideoSize() {
            return new WithDisplaySize(videoWidth, videoHeight);
        }

        @Override
        public int getDuration() {
            // After a synchronous prepare the duration is read whenever a player exists. After an
            // asynchronous one it is read only while playing, so a paused stream reports 0.
            if (mediaPlayer != null) {
                if (!useAsyncPrepare) {
                    return mediaPlayer.getDuration();
                }
                if (mediaPlayer.isPlaying()) {
                    return mediaPlayer.getDuration();

                }
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            // Queries the player even before preparation and returns 0 only when no player exists.
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
            return 0;
        }


        @Override
        public void seekTo(int msec) {
            // A prepared player seeks now. An unprepared one stores the target for onPrepared and
            // overwrites any earlier stored seek.
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.seekTo(msec);
            }

            if (!isPrepared) {
                seekPosition = msec;
            }
        }

        @Override
        public boolean isPlaying() {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            } else {
                return false;
            }
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getBufferPercentage() {

            // Reports the last value from the buffering listener, or 0 when there is no player.
            if (mediaPlayer != null) {
                return bufferPercent;
            }
            return 0;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            Log.d("cvrt3", "surfaceChanged width:" + width + ", height:" + height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Keeping the holder and opening here means a URI set earlier plays once the surface
            // appears.
            this.surfaceHolder = surfaceHolder;
            Log.d("cvrt3", "surfaceCreated");
            openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Clearing the holder makes openVideo a no-op until the surface is created again. The
            // player is released and message 1 is sent.
            this.surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPrepared = false;
            if (stateHandler != null) stateHandler.sendEmptyMessage(1);
            Log.d("cvrt3", "surfaceDestroyed");
        }

        @Override
        public void setVideoSize(WithDisplaySize videoSize) {
            // The -1 values from ScaleCalculator's original-size mode, or a missing surface, leave
            // the fixed size unchanged.
            if (surfaceHolder != null && videoSize.width != -1 && videoSize.height != -1) {
                surfaceHolder.setFixedSize(videoSize.width, videoSize.height);
            }
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public void setOnStateCallback(Handler handler) {
            this.stateHandler = handler;
        }

        @Override
        public void setVideoReverse(int val) {

        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }

    /**
     * obj is the outer view's tag. The returned value is not used by the surface's info listener.
     */
    public interface InfoCallback {
        boolean onInfo(Object obj, MediaPlayer player, int what, int extra);
    }

    /**
     * obj is the outer view's tag, and buffering is the percent reported by the player.
     */
    public interface BufferingCallback {
        void onBuffering(Object obj, MediaPlayer player, int buffering);
    }
}
