package com.zaltalia.app.player.player;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltalia.app.player.AppResources;

public class PlayButton extends MediaPlayerButton {
	private int pauseResource;
	private int playingResource;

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
	 * Sets toggled and picks the drawable: true shows pause, false shows play. A touch flips
	 * toggled without changing the background, so calling this brings them back in line.
	 */
	public void setPlaying ( boolean status ) {
		this.setToggle ( status );
		if ( status ) {
			this.setBackgroundResource ( AppResources.DrawableRes.mediaplayer_ui_button_pause_press );
		} else {
			this.setBackgroundResource ( AppResources.DrawableRes.mediaplayer_ui_button_play_press );
		}
	}

	public void setPlayingResource ( int resId ) {
		this.playingResource = resId;
	}

	public void setPauseResource ( int resId ) {
		this.pauseResource = resId;
	}
}
