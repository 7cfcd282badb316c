/*
 * Maps the connection state from NetworkUtil.isNetworkAvailable onto the shared
 * AirPlayServerManager singleton: no connection closes the server, while Ethernet or Wi-Fi opens
 * it. AirPlayRebootServer registers an instance for connectivity broadcasts and reuses the three
 * state constants here for its own startup check.
 */
package com.cyratra.music.airplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.utils.NetworkUtil;

/**
 * 监听网络状态，初始化建立airplay连接
 */
public class NetWorkReceiver extends BroadcastReceiver{
	private static final String TAG = NetWorkReceiver.class.getName();
	private IAirPlayServerManager mAirPlayManager = null;
	
	/**
	 * These values must match what NetworkUtil.isNetworkAvailable returns; any other value hits no
	 * case and leaves the server as it is.
	 */
	public static final int NET_NO_CONNECT = 0;
	public static final int NET_ETHERNET = 1;
	public static final int NET_WIFI = 2;
	
	public NetWorkReceiver() {
		mAirPlayManager = AirPlayServerManager.getInstance();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "NetWorkReceiver action:" + action);
		
		int open_state = NetworkUtil.isNetworkAvailable(context);
		switch (open_state) {
		case NET_NO_CONNECT:
			Log.d(TAG, "网络断开");
			mAirPlayManager.closeAirPlayServer();
			break;
		case NET_ETHERNET:
			Log.d(TAG, "以太网连接成功");
			mAirPlayManager.openAirPlayServer();
			break;
		case NET_WIFI:
			Log.d(TAG, "WIFI连接成功");
			mAirPlayManager.openAirPlayServer();
			break;
		}
	}

}
