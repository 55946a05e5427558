/*
 * Contract for a playback control bar. It takes the play state, duration and position in, and
 * reports clicks and touches back through the nested callbacks.
 */
package com.zaltalia.app.player.player;

import android.view.MotionEvent;
import android.view.View;

public interface PlayerControls {
    void setIsPlaying(boolean isPlaying);

    void setDuration(int duration);

    void setPosition(int position);

    int getDuration();

    void setOnClickListenerW(PlayerControls.ClickCallback callback);

    public interface ClickCallback {
        void onClick(View v, int pos);
    }

    public interface TouchCallback {
        void onTouch(View v, MotionEvent event, int progress);
    }
}
