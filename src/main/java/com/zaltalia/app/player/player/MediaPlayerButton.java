/*
 * A Button with a toggled flag that setToggle sets directly and each performClick flips before the
 * click listeners run. The flag does not change the drawable here, so subclasses choose the image.
 */
package com.zaltalia.app.player.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MediaPlayerButton extends Button {
	private boolean toggled;

	public MediaPlayerButton ( Context context ) {
		super ( context );
	}

	public MediaPlayerButton ( Context context, AttributeSet attrs ) {
		super ( context, attrs );
	}

	public MediaPlayerButton ( Context context, AttributeSet attrs, int defStyle ) {
		super ( context, attrs, defStyle );
	}

	@Override
	protected void drawableStateChanged ( ) {
		super.drawableStateChanged ( );
	}

	/**
	 * Sets the flag without firing a click or a listener.
	 */
	public void setToggle ( boolean toggle ) {
		this.toggled = toggle;
	}

	public boolean isToggled ( ) {
		return this.toggled;
	}
	
	@Override
	public boolean performClick() {
		// Flips on each click, and only then, just before the click listener reads it.
		this.toggled = !this.toggled;
		
		return super.performClick();
	}
}
