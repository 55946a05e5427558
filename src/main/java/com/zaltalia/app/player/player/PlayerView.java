/*
 * Adapts a player held in the protected field to the VideoControl interface as a RelativeLayout,
 * forwarding each call and returning fixed defaults when no player is set. The constructor starts
 * an UpdateThread that every 200 ms posts updateTask to the UI thread, pushing duration, playing
 * state and position from the player into the attached PlayerControls. The running flag is shared
 * between that thread and the UI thread: detaching from the window clears it to end the loop, and
 * start() launches a fresh thread. setPlayerController hooks a click callback that toggles play
 * and pause.
 */
package com.zaltalia.app.player.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltalia.app.player.data.WithDisplaySize;

public abstract class PlayerView extends RelativeLayout implements VideoControl{

    private Context context;
    protected ExtendedVideoControl player;
    private PlayerControls controller;
    /**
     * This is the loop condition of UpdateThread. It is cleared on detach and set again when
     * start() spawns a replacement thread.
     */
    private boolean running;

    private int lastSeek;
    /**
     * The value is stored, but getVideoSize reads it back from the player, not from this field.
     */
    private WithDisplaySize videoSize;
    private int videoReverse;
    private UpdateThread updateThread;
    public PlayerView(Context context){
        super(context);
        this.init(context);
    }

    private void init(Context context){
        this.context = context;
        this.lastSeek = -1;
        this.videoReverse = 0;
        if(this.updateThread != null){
            this.updateThread.interrupt();
            this.updateThread = null;
        }
        this.running = true;
        this.updateThread = new UpdateThread();
        this.updateThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A removed view ends its update loop; start() begins a new one.
        this.running = false;
        this.updateThread = null;
    }

    @Override
    public boolean canPause() {
        return this.player == null ? false : this.player.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return this.player == null ? false : this.player.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return this.player == null ? false : this.player.canSeekForward();
    }

    @Override
    public int getBufferPercentage() {
        return this.player == null ? 0 : this.player.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return this.player == null ? 0 : this.player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return this.player == null ? 0 : this.player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return this.player == null ? false : this.player.isPlaying();
    }

    @Override
    public void pause() {
        if(this.player != null){
            this.player.pause();
        }
    }

    @Override
    public void seekTo(int i) {
        if(this.player != null){
            this.player.seekTo(i);
        }
    }

    @Override
    public void start() {
        if(this.player != null){
            this.player.start();
        }
        // A new thread is made only after a detach has nulled the thread and cleared running, so
        // repeated start() calls never run two loops.
        if(updateThread == null){
            if(!this.running) {
                this.updateThread =  new UpdateThread();
                this.updateThread.start();
                this.running = true;
            }
        }
    }

    @Override
    public boolean isPaused() {
        // A missing player reports paused, while isPlaying reports false.
        return this.player == null ? true : this.player.isPaused();
    }

    @Override
    public void setVideoSize(WithDisplaySize size) {
        this.videoSize = size;
        if(this.player != null){
            this.player.setVideoSize(size);
        }
    }

    @Override
    public void setVideoReverse(int reverse) {
        this.videoReverse = reverse;
        if(this.player != null){
            this.player.setVideoReverse(reverse);
        }
    }

    @Override
    public WithDisplaySize getVideoSize() {
        return this.player == null ? null : this.player.getVideoSize();
    }

    @Override
    public void setOnStateCallback(Handler handler) {
        if(this.player != null){
            this.player.setOnStateCallback(handler);
        }
    }

    @Override
    public void setDataSource(String url, boolean useAsyncPrepare) {
        if(this.player != null){
            this.player.setDataSource(url, useAsyncPrepare);
        }
    }

    private PlayerControls.ClickCallback clickListener = new PlayerControls.ClickCallback() {
        @Override
        public void onClick(View view, int clickMode) {
            if(player != null)
            {

                switch(clickMode)
                {
                    // play/pause toggle
                    case 53532:
                        if(player.isPaused()) {
                            player.start();
                        }else{
                            player.pause();
                        }
                    // The toggle case falls through into this empty default, so every click mode
                    // reaches the invalidate below.
                    default:
                }
                // The clicked view is redrawn after any click mode, as long as a player exists.
                if(view != null){
                    view.invalidate();
                }
            }
        }
    };


    /**
     * The controller must be non-null, since the listener is set on it right away. The controller
     * also becomes the target of every updateTask tick.
     */
    public void setPlayerController(PlayerControls controller){
        this.controller = controller;
        this.controller.setOnClickListenerW(this.clickListener);
    }

    private class UpdateThread extends Thread {

        @Override
        public void run() {
            super.run();
            while(PlayerView.this.running)
            {
                // Only an Activity context can post to the UI thread here, so with any other
                // context the loop keeps sleeping without updating anything.
                if(context instanceof  Activity)
                {
                    ((Activity)context).runOnUiThread(updateTask);
                }
                try {
                    // At 200 ms per pass the controls refresh about five times a second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop goes on, so the thread stops
                    // solely when running becomes false.
                    e.printStackTrace();
                }
            }
        }


    }

    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Nothing happens until a subclass has set the player and setPlayerController has
            // supplied the controls.
            if(player != null && controller != null){
                // The duration is copied on each tick until the controller holds a value of at
                // least 1. For example, a player that reports 0 before it is prepared is asked
                // again every 200 ms, and once it reports 90000 the copying stops.
                if(controller.getDuration() < 1){
                    controller.setDuration(player.getDuration());
                }
                boolean isPlaying = player.isPlaying();
                controller.setIsPlaying(isPlaying);
                controller.setPosition(player.getCurrentPosition());
            }
        }
    };
}
