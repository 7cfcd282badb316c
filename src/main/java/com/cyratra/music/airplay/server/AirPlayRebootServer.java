/*
 * Started service that keeps the shared manager's server in step with the network. On creation it
 * registers a NetWorkReceiver for connectivity changes, then checks the current state once, so a
 * connection that already existed also opens the server. The receiver is unregistered in
 * onDestroy. Binding is refused, so the service runs only when started, as BootReceiver does.
 */
package com.cyratra.music.airplay.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.receiver.NetWorkReceiver;
import com.cyratra.music.airplay.utils.NetworkUtil;

/**
 * 此服务应写到开机启动自启动服务中保证无wifi但是有无线网卡时可以在wifi连接上时及时开启服务
 */
public class AirPlayRebootServer extends Service{
	private static final String TAG = AirPlayRebootServer.class.getName();
	private NetWorkReceiver netWorkReceiver;
	private IAirPlayServerManager mAirPlayManager = null;
	@Override
	public void onCreate() {
		super.onCreate();
		//注册网络监听器
		registerNetWork();
		mAirPlayManager = AirPlayServerManager.getInstance();
		Log.d(TAG, "AirPlayRebootServer---------> onCreate()");
		//如果网络已经连接那么，开启airplay
		int networkState = NetworkUtil.isNetworkAvailable(AirPlayRebootServer.this);
		if(networkState == NetWorkReceiver.NET_NO_CONNECT){
			Log.d(TAG, "网络断开");
			// Closing is skipped when the server is not open, unlike NetWorkReceiver, which closes
			// without checking.
			if (mAirPlayManager.isOpen()) {
				mAirPlayManager.closeAirPlayServer();
			}
		}else if(networkState == NetWorkReceiver.NET_ETHERNET){
			Log.d(TAG, "以太网连接成功");
			mAirPlayManager.openAirPlayServer();
		}else if(networkState == NetWorkReceiver.NET_WIFI){
			Log.d(TAG, "WIFI连接成功");
			mAirPlayManager.openAirPlayServer();
		}
	}
	
	//注册网络监听
	private void registerNetWork(){
		netWorkReceiver = new NetWorkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkReceiver, filter);
	}
	
	//取消注册网络广播接收器
	private void unRegisterNetWork(){
		if(netWorkReceiver != null){
			unregisterReceiver(netWorkReceiver);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so this service only runs when started.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterNetWork();
		Log.d(TAG, "AirPlayRebootServer---------> onDestroy()");
	}

}
