/*
 * Requests music-stream audio focus when the service is started and gives it up when it is
 * destroyed. When focus is lost, either for good or for a while, it pauses playback on the context
 * it was built with. When focusMode is 2 it treats that context as a VideoService, and when
 * focusMode is 1 as a MediaPlayerActivity. Focus gain is only logged, so nothing resumes playback
 * from here. The no-argument constructor uses the service itself as the context.
 */
package com.zaltalia.app.player.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.zaltalia.app.player.util.Logger;

public class AudioFocusService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Receives the pause calls and supplies the AudioManager. The no-argument constructor points
     * it at this service.
     */
    Context context;
    AudioManager audioManager;
    String logTag = "AudioFocus";
    /**
     * Chooses what a focus loss does. With 2 the context is cast to VideoService, with 1 it is
     * cast to MediaPlayerActivity, and any other value, including the default 0, only logs.
     */
    int focusMode = 0;

    public AudioFocusService() {
        this.context = this;
    }

    public AudioFocusService(Context _context, int _focusMode) {
        this.context = _context;
        this.focusMode = _focusMode;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager is fetched only here, so onDestroy's null check covers a service that is
        // destroyed without ever being started.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Passing this object as the listener routes every later focus change to
        // onAudioFocusChange, and onDestroy must abandon with the same listener.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // A refused request is only logged and the start goes on.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e("AUDIOFOCUS", "could not get audio focus.");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (audioManager != null) audioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch(focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // Prefs.getBoolean reads a static set up by Prefs.getInstance, so Prefs must be
                // initialised before a focus loss arrives.
                Log.e(logTag, "AudioFocus: received AUDIOFOCUS_LOSS, turning FM off " + Prefs.getBoolean("PREFERENCE_MEDIA_MULTIMODE"));
                if(focusMode == 2){
                    Logger.log(logTag, "서비스정지!");
                    VideoService vc = (VideoService)context;
                    // Pauses only a service that is playing, so a loss while already stopped does
                    // nothing.
                    if(vc.isPlaying()){
                        vc.pausePlayback();
                    }
                }else if(focusMode == 1) {
                    if(context != null) {
                        Logger.log(logTag, "정지!");
                        ((MediaPlayerActivity) context).pausePlayback();
                    }
                }
                break;
            // Only logs. Playback paused by an earlier loss stays paused.
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.e(logTag, "AudioFocus: received AUDIOFOCUS_GAIN");
                if(focusMode == 2){
                    Logger.log(logTag, "서비스시작!");
                }else if(focusMode == 1){
                    Logger.log(logTag, "시작!");
                }
                break;
            // Handled exactly like a permanent loss, so a short interruption also pauses playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Temporary loss of audio focus
                Log.e(logTag, "AudioFocus: received AUDIOFOCUS_LOSS, turning FM off " + Prefs.getBoolean("PREFERENCE_MEDIA_MULTIMODE"));
                if(focusMode == 2){
                    Logger.log(logTag, "서비스정지!");
                    VideoService vc = (VideoService)context;
                    if(vc.isPlaying()){
                        vc.pausePlayback();
                    }
                }else if(focusMode == 1) {
                    Logger.log(logTag, "정지!");
                    ((MediaPlayerActivity) context).pausePlayback();
                }
                break;
        }
    }
}
