/*
 * A toggle button whose background shows one of three scale-mode images. setDrawable picks the
 * image for mode 0, 1 or 2, and any other value leaves the current background unchanged.
 */
package com.zaltalia.app.player.player;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltalia.app.player.AppResources;

public class ScaleModeButton extends MediaPlayerButton {
	public ScaleModeButton ( Context context ) {
		super ( context );
	}

	public ScaleModeButton ( Context context, AttributeSet attrs ) {
		super ( context, attrs );
	}

	public ScaleModeButton ( Context context, AttributeSet attrs, int defStyle ) {
		super ( context, attrs, defStyle );
	}

	/**
	 * Callers need to call this after each mode change, since a click alone only flips the
	 * inherited toggled flag.
	 */
	public void setDrawable ( int mode ) {
		switch ( mode ) {
		case 0:
			this.setBackgroundResource ( AppResources.DrawableRes.mediaplayer_ui_button_scalemode1 );
			break;
		case 1:
			this.setBackgroundResource ( AppResources.DrawableRes.mediaplayer_ui_button_scalemode2 );
			break;
		case 2:
			this.setBackgroundResource ( AppResources.DrawableRes.mediaplayer_ui_button_scalemode3 );
			break;
		}
	}
}
