/*
 * Starts AirPlayRebootServer when the boot-completed broadcast arrives. NormalReceiver extends
 * this class and runs this check first for every broadcast it gets.
 */
package com.cyratra.music.airplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyratra.music.airplay.server.AirPlayRebootServer;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(BootReceiver.class.getName(), "开机完成广播：" + action);
		// Any other action starts nothing.
		if(action.equals("android.intent.action.BOOT_COMPLETED")){
			Intent intent2 = new Intent(context, AirPlayRebootServer.class);
			context.startService(intent2);
		}
	}

}
