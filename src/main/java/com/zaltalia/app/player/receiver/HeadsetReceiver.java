/*
 * Reacts to headset-plug broadcasts, and in service mode to screen broadcasts, by pausing playback
 * on the context it was built with. That context must be a VideoService when isService is true and
 * a MediaPlayerActivity otherwise. It also owns the PhoneCallListener that pauses on incoming
 * calls, created by startListening and unregistered by stopListening.
 */
package com.zaltalia.app.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltalia.app.player.player.MediaPlayerActivity;
import com.zaltalia.app.player.player.VideoService;
import com.zaltalia.app.player.util.Logger;

public class HeadsetReceiver extends BroadcastReceiver {

		PhoneCallListener phoneListener = null;
		private Context context;
		private boolean isService;	// 서비스용 플래그

		public HeadsetReceiver(Context context, boolean isService) {
			this.context = context;
			this.isService = isService;
		}

		public void stopListening(){
			if(phoneListener != null)
				phoneListener.stopListening();
		}

		public void startListening() {
			Logger.log("onCallStateChanged", "브로드캐스트!" + isService);
			// Each call registers a new listener and replaces this reference, so stopListening
			// only unregisters the most recent one.
			phoneListener = new PhoneCallListener(context, isService);
		}
		@Override
			public void onReceive(Context context, Intent intent) {

				// A headset intent with no positive state extra counts as unplugged and pauses
				// playback.
				int state = intent.getIntExtra("state", 0);
				if(state > 0){
					Logger.log("이어폰 log", "Earphone is plugged");
				}else if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())){
					Logger.log("이어폰 log", "Earphone is unPlugged");
					// Casts the constructor's context, not the onReceive argument, so the flag and
					// the context type must agree.
					if(isService)
						((VideoService)this.context).pausePlayback();
					else
						((MediaPlayerActivity)this.context).pausePlayback();
					Logger.log("이어폰 log", "정지!!!");
				}

				String action = intent.getAction();
				// Screen-off pauses only in service mode; screen-on is just logged.
				if(isService) {
					if (action.equals(Intent.ACTION_SCREEN_ON)) {
						Logger.log("SmartPortal", "ScreenOnReceiver, onReceive:" + action);
					} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						((VideoService) this.context).pausePlayback();
					}
				}

			}
}
