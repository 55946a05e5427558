/*
 * Shows a full-window guide overlay with one fixed image and two buttons, each of which removes
 * the overlay. The image consumes every touch, so views below it get no touches while it shows.
 * The close button also stores PREFERENCE_MEDIA_LANDSCAPE as false when the guide was built with
 * the portrait flag set.
 */
package com.zaltalia.app.player.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltalia.app.player.R;

public class PlayerGuideView extends PlayerOverlay {

    private ImageView guideImage;
    private boolean firstScreenPortrait;

    public PlayerGuideView(Context aContext, boolean _firstScreenPortrait) {
        super(aContext);
        // The base setContentView inflates the layout and calls onContentReady before it returns,
        // so the buttons and guideImage are wired once this line finishes.
        setContentView(R.layout.control_mediaplayer_playerguide);
        // firstScreenPortrait is assigned after setContentView has already run onContentReady, so it is
        // only read later, at click time.
        firstScreenPortrait = _firstScreenPortrait;
    }

    @Override
    protected void onContentReady() {
        findViewById(R.id.button_control_mediaplayer_playerguide_noshow).setOnClickListener(dismissClickListener);
        findViewById(R.id.button_control_mediaplayer_playerguide_close).setOnClickListener(dismissClickListener);
        guideImage = (ImageView) findViewById(R.id.imageView_control_mediaplayer_playerguide);
        guideImage.setOnTouchListener(touchBlocker);
        // The orientation passed here is not read by setOrientation, so this only applies the
        // guide background for the first time.
        setOrientation(Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Clears the image and the background, then always sets the same guide background whatever
     * aOrientation is, so portrait and landscape show one image.
     */
    public void setOrientation(int aOrientation) {
        if(guideImage != null) {
            guideImage.setImageDrawable(null);
            guideImage.setBackgroundResource(0);
        }
        guideImage.setBackgroundResource(R.drawable.mediaplayer_ui_guide);
    }

    /**
     * Returning true consumes each touch event on the image.
     */
    private OnTouchListener touchBlocker = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private OnClickListener dismissClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The noshow button only dismisses. The close button also stores false for
            // PREFERENCE_MEDIA_LANDSCAPE when the screen was in portrait as the guide opened.
            if (v.getId() == R.id.button_control_mediaplayer_playerguide_noshow) {
                dismiss();
            }else{
                if(firstScreenPortrait){
                    Prefs.putBoolean("PREFERENCE_MEDIA_LANDSCAPE", false);
                }
                dismiss();
            }
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the background after a rotation, then passes the change on to the overlay.
        setOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }
}
