package com.zaltalia.app.player.player;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltalia.app.player.AppResources;

public class PlayButton extends MediaPlayerButton {
	private int pauseResource = AppResources.DrawableRes.mediaplayer_ui_button_play_press;
	private int playingResource = AppResources.DrawableRes.mediaplayer_ui_button_pause_press;

	public PlayButton ( Context context ) {
		super ( context );
	}

	public PlayButton ( Context context, AttributeSet attrs ) {
		super ( context, attrs );
	}

	public PlayButton ( Context context, AttributeSet attrs, int defStyle ) {
		super ( context, attrs, defStyle );
	}

	/**
	 * Sets toggled and picks the drawable: true shows the playing resource (pause by default), false
	 * the pause resource (play by default). A click flips toggled without changing the background,
	 * so calling this brings them back in line.
	 */
	public void setPlaying ( boolean status ) {
		this.setToggle ( status );
		if ( status ) {
			this.setBackgroundResource ( playingResource );
		} else {
			this.setBackgroundResource ( pauseResource );
		}
	}

	public void setPlayingResource ( int resId ) {
		this.playingResource = resId;
	}

	public void setPauseResource ( int resId ) {
		this.pauseResource = resId;
	}
}
