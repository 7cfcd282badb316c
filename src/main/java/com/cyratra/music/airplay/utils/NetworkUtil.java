/*
 * Maps the active network to one of three NetWorkReceiver codes: none, Ethernet or Wi-Fi.
 */
package com.cyratra.music.airplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyratra.music.airplay.receiver.NetWorkReceiver;

/**
 * 网络状态查询
 */
public class NetworkUtil {

	/**
	 * 当前网络类型
	 * @return NetWorkReceiver.NET_NO_CONNECT(0) 无网络, NET_ETHERNET(1) 以太网, NET_WIFI(2) WIFI
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as no connection.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetWorkReceiver.NET_NO_CONNECT;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_ETHERNET:
			return NetWorkReceiver.NET_ETHERNET;
		case ConnectivityManager.TYPE_WIFI:
			return NetWorkReceiver.NET_WIFI;
		// Connected networks of any other type, such as mobile, also report no connection.
		default:
			return NetWorkReceiver.NET_NO_CONNECT;
		}
	}
}
