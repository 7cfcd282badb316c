/*
 * Handles a rename broadcast on top of the boot handling inherited from BootReceiver, passing the
 * airplay_name extra to the shared manager's updateAirPlayName.
 */
package com.cyratra.music.airplay.receiver;

import android.content.Context;
import android.content.Intent;

import com.cyratra.music.airplay.manager.AirPlayServerManager;

/**
 * 其他广播接收器 
 */
public class NormalReceiver extends BootReceiver{
	private static final String RENAME_ACTION = "com.sntron.action.AIRPLAY_RENAME";
	private static final String RENAME_KEY = "airplay_name";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs the boot-completed check first, so this receiver also starts AirPlayRebootServer
		// after boot.
		super.onReceive(context, intent);
		String action = intent.getAction();
		switch (action) {
		case RENAME_ACTION:
			String name = intent.getStringExtra(RENAME_KEY);
			AirPlayServerManager.getInstance().updateAirPlayName(name);
			break;

		default:
			break;
		}
	}

}
