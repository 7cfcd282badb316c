/*
 * Exposes the shared AirPlayServerManager and AudioTrackManager singletons to other processes
 * through the IAirPlayOperationServer AIDL interface. Each bind creates a new Stub whose calls
 * forward straight to those singletons, so every client sees the same name, play state and play
 * area. onCreate fetches the manager before any bind, and the Stub methods rely on that.
 */
package com.cyratra.music.airplay.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyratra.music.IAirPlayOperationServer;
import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.manager.AudioTrackManager;

/**
 * 一下操作全部由此服务代理
 * ①修改airplay名称
 * ②获取airplay连接状态
 */
public class AirPlayRemoteServer extends Service{
	private static final String TAG = AirPlayRemoteServer.class.getName();
	private IAirPlayServerManager mAirPlayManager = null;
	@Override
	public void onCreate() {
		super.onCreate();
		mAirPlayManager = AirPlayServerManager.getInstance();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A fresh binder for each bind call. The anonymous Stub keeps no state of its own and
		// reads mAirPlayManager from the enclosing service.
		return new IAirPlayOperationServer.Stub(){

			@Override
			public boolean setAirPlayName(String airPlayName)
					throws RemoteException {
				Log.d(TAG, "airplay 收到要修改的设备名为：" + airPlayName);
				mAirPlayManager.updateAirPlayName(airPlayName);
				// Reports true whatever the rename did; nothing from the manager is checked.
				return true;
			}

			@Override
			public String getAirPlayName() throws RemoteException {
				return mAirPlayManager.getAirPlayName();
			}

			@Override
			public void disConnectAirPlay() throws RemoteException {
				if (mAirPlayManager != null) {
					mAirPlayManager.closeAirPlayServer();
				}
			}

			@Override
			public void airPlayConnect() throws RemoteException {

			}

			@Override
			public boolean getPlayState() throws RemoteException {

				return mAirPlayManager.isPlay();
			}

			@Override
			public void setPlayArea(int areaFlag) throws RemoteException {
				AudioTrackManager.getInstance().onAreaPlayChanged(areaFlag);
			}

			@Override
			public int getCurrentPlayArea() throws RemoteException {
				return AudioTrackManager.getInstance().getAudioQueuePlayArea();

			}
		};
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
