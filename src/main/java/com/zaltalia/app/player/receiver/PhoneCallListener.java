/*
 * Pauses playback when the phone starts ringing, casting its context to VideoService or
 * MediaPlayerActivity according to isService. Registration with the TelephonyManager happens in
 * the constructor, so a listener is active as soon as it is built, until stopListening is called.
 */
package com.zaltalia.app.player.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltalia.app.player.player.MediaPlayerActivity;
import com.zaltalia.app.player.player.VideoService;
import com.zaltalia.app.player.util.Logger;

public class PhoneCallListener extends PhoneStateListener {

	TelephonyManager telephonyManager;
	boolean isService			;
	Context context;

	public PhoneCallListener(Context context, boolean isService) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		this.isService= isService;
	}

	public void stopListening(){
		telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		// Only the ringing state is handled; answering or ending a call does not resume playback.
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Logger.log("onCallStateChanged", "" + isService);
				if(isService) {
					Logger.log("onCallStateChanged", "서비스정지!");
					// The service is paused only if it is playing, while the activity is paused
					// unconditionally.
					if(((VideoService)context).isPlaying())
						((VideoService) context).pausePlayback();
				}
				else {
					Logger.log("onCallStateChanged", "정지!");
					((MediaPlayerActivity) context).pausePlayback();
				}
				break;
		}
	}
}
