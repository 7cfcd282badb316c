/*
 * Singleton IVolumeOption that forwards room volume reads and writes to an IVolumeOptionSerivce
 * AIDL service located by an action string. It binds on construction through the application
 * context, and the ServiceConnection sets or clears volumeOptionService as the link comes and
 * goes. Every forwarding method checks that field first: setters drop the value while not bound,
 * and getters return fixed fallbacks when not bound or when the remote call throws. Unlike
 * RemotePlayerService, nothing here retries the bind after a failure or disconnect.
 */
package com.cyratra.music.airplay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyratra.music.airplay.AirPlayApplication;
import com.cyratra.music.airplay.Interface.IVolumeOption;
import com.cyratra.volume.IVolumeOptionSerivce;

import java.util.List;

/**
 * 获取最大值，设置音量
 */
public class VolumeOptionServer implements IVolumeOption {
	private static final String ACTION = "com.cyratra.setVolume_Server";
	private IVolumeOptionSerivce volumeOptionService = null;
	private Context mContext = null;
	private static final String TAG = VolumeOptionServer.class.getName();
	/**
	 * Created when the class loads, so the first reference to VolumeOptionServer starts the bind;
	 * calls made before onServiceConnected arrives get the fallbacks.
	 */
	private static IVolumeOption instance = new VolumeOptionServer();
	
	public static final IVolumeOption getInstance(){
		return instance;
	}
	
	private VolumeOptionServer() {
		mContext = AirPlayApplication.getInstance();
		bindService();
	}
	
	/**
	 * 绑定服务
	 */
	private void bindService(){
		Intent volumeIntent = new Intent();
		volumeIntent.setAction(ACTION);
		Intent intent2 = createAIDLIntent(mContext, volumeIntent);
		if (intent2 != null) {
			intent2 = new Intent(intent2);
			mContext.bindService(intent2, this.conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	//创建远程服务的显式Intent
	private Intent createAIDLIntent(Context context, Intent impLicitIntent){
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(impLicitIntent, 0);
		if(resolveInfos == null || resolveInfos.size()<1){
			return null;
		}
		ResolveInfo serviceInfo = resolveInfos.get(0);
		String serviceName = serviceInfo.serviceInfo.name;
		String connectPackage = serviceInfo.serviceInfo.packageName;
		ComponentName component = new ComponentName(connectPackage, serviceName);
		Intent returnInten = new Intent(impLicitIntent);
		returnInten.setComponent(component);
		return returnInten;
	}
	
	/**
	 * onServiceDisconnected nulls the field, so later calls use the fallbacks rather than a dead
	 * binder.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			volumeOptionService = null;
			Log.d(TAG, "音量服务断开连接");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "音量服务连接成功");
			volumeOptionService = IVolumeOptionSerivce.Stub.asInterface(service);
		}
	};
	
	@Override
	public void setRoom1Volume(int volume) {
		if(volumeOptionService != null){
			try {
				volumeOptionService.setRoom1Volume(volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setRoom2Volume(int volume) {
		if(volumeOptionService != null){
			try {
				volumeOptionService.setRoom2Volume(volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setSynchronizVolume(int volume) {
		
	}

	@Override
	public void showVolumeUI(int volume) {
		if(volumeOptionService != null){
			try {
				volumeOptionService.showVolumeUI(volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getRoom1Volume() {
		if(volumeOptionService != null){
			try {
				return volumeOptionService.getRoom1Volume();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Falls back to 50 when not bound or when the call fails; each getter has its own fixed
		// fallback (15, 100 and 30 below).
		return 50;
	}

	@Override
	public int getRoom2Volume() {
		if(volumeOptionService != null){
			try {
				return volumeOptionService.getRoom2Volume();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 15;
	}

	@Override
	public int getRoom1MaxVolume() {
		if(volumeOptionService != null){
			try {
				return volumeOptionService.getRoom1MaxVolume();
			} catch (RemoteException e) {
				// Only this getter also logs the exception text before the stack trace.
				Log.d(TAG, "异常：" + e.toString());
				e.printStackTrace();
			}
		}
		return 100;
	}

	@Override
	public int getRoom2MaxVolume() {
		if(volumeOptionService != null){
			try {
				return volumeOptionService.getRoom2MaxVolume();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 30;
	}

	@Override
	public boolean musicIsRun() {
		if(volumeOptionService != null){
			try {
				boolean musicIsRun = volumeOptionService.musicIsRun();
				Log.d(TAG, "获取到MusicIsRun:" + musicIsRun);
				return musicIsRun;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// The fallback is true, so while not bound, callers treat music as running.
		return true;
	}
	
	

}
