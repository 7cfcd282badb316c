/*
 * Singleton IRemotePlayer that forwards a few calls to a RemoteControl service found by an action
 * string. Construction binds at once using the application context. The ServiceConnection fills
 * mRemoteControl once the binding completes and clears it on disconnect. Until then, and after any
 * RemoteException, the implemented getters return fixed fallbacks. setVolume drops the request,
 * while setAreaVolume retries the binding instead. The remaining IRemotePlayer methods do nothing
 * and return null, zero, false or an empty string.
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
import com.cyratra.music.airplay.Interface.IRemotePlayer;
import com.cyratra.music.airplay.manager.PlayAreaPolicy;
import com.cyratra.remote.control.RemoteControl;

import java.util.List;

/**
 * 远程音乐控制类
 */
public class RemotePlayerService implements IRemotePlayer {
	private static final String ACTION = "com.cyratra.remote_Control";
	private RemoteControl mRemoteControl = null;
	private Context mContext = null;
	private static final String TAG = RemotePlayerService.class.getName();
	/**
	 * Created eagerly when the class loads, so AirPlayApplication.getInstance must already return
	 * a context by then, and the bind starts on first use of the class.
	 */
	private static final IRemotePlayer instance = new RemotePlayerService();
	public static final IRemotePlayer getInstance(){
		return instance;
	}
	
	private RemotePlayerService() {
		mContext = AirPlayApplication.getInstance();
		bindService();
	}
	
	/**
	 * 绑定服务
	 */
	private void bindService(){
		// Builds an implicit intent from the action, then turns it into an explicit one, because
		// bindService needs a component. If no service answers the action, no bind is attempted
		// and mRemoteControl stays null.
		Intent remoteControlIntent = new Intent();
		remoteControlIntent.setAction(ACTION);
		Intent intent2 = createAIDLIntent(mContext, remoteControlIntent);
		if (intent2 != null) {
			intent2 = new Intent(intent2);
			mContext.bindService(intent2, this.conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	//创建远程服务的显式Intent
	private Intent createAIDLIntent(Context context, Intent impLicitIntent){
		// Resolves the action through PackageManager and takes the first match only; if several
		// services match, the order PackageManager returns decides which one is bound. Returns
		// null when nothing matches.
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(impLicitIntent, 0);
		if(resolveInfos == null || resolveInfos.size()<1){
			return null;
		}
		ResolveInfo serviceInfo = resolveInfos.get(0);
		String serviceName = serviceInfo.serviceInfo.name;
		String connectPackage = serviceInfo.serviceInfo.packageName;
		ComponentName component = new ComponentName(connectPackage, serviceName);
		// Copies the original intent so its action is kept alongside the new component.
		Intent returnInten = new Intent(impLicitIntent);
		returnInten.setComponent(component);
		return returnInten;
	}
	
	/**
	 * Callbacks arrive on the main thread. mRemoteControl is null until onServiceConnected and
	 * again after onServiceDisconnected, and every forwarding method checks it before use.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "音量服务断开连接");
			mRemoteControl = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "音量服务连接成功");
			mRemoteControl = RemoteControl.Stub.asInterface(service);
		}
	};

	@Override
	public String getVersion() {

		return null;
	}

	@Override
	public String getModule() {

		return null;
	}

	@Override
	public void setRemoteIP(String remoteIP) {
	}

	@Override
	public void setArea(int area) {

	}

	@Override
	public void setFlag(int playFgl) {
	}

	/**
	 * Returns 0 when not bound or when the remote call throws.
	 */
	@Override
	public int getFlag(int area) {
		if(mRemoteControl != null){
			try {
				return mRemoteControl.getFlag(area);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public void setVolume(int area, int volume) {
		if(mRemoteControl != null){
			try {
				mRemoteControl.setVolume(area, volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void next() {
	}

	@Override
	public void pre() {
	}
	
	@Override
	public void pauseAndPlay() {
	}

	@Override
	public void pause() {

	}

	@Override
	public void play() {

	}

	@Override
	public void playMusicPosition(int position) {

	}

	@Override
	public void playMusicById(int musicId) {

	}

	@Override
	public void setEQ(int eq) {

	}

	@Override
	public int getEQ() {

		return 0;
	}

	@Override
	public void setPlayMode(int playMode) {

	}

	@Override
	public int getPlayMode() {

		return 0;
	}

	@Override
	public void setFavorite(int area) {

	}

	@Override
	public boolean getCurrMusicFavorite(int area) {

		return false;
	}

	@Override
	public String getMusicList(int area) {

		return null;
	}

	@Override
	public void download() {

	}

	@Override
	public void seek(int seekData) {

	}

	@Override
	public void setDeviceName(String name) {

	}

	@Override
	public void setRoomName(String name) {

	}

	@Override
	public void setBtNameAndPwd(String name, String pwd) {

	}

	@Override
	public void setWifiInfo(String ssid, String passWord) {

	}

	@Override
	public void setSleepTime(long time) {

	}

	@Override
	public void power(boolean isPower) {

	}

	@Override
	public void getDeviceVersion() {

	}

	@Override
	public void setBass(int value) {

	}

	@Override
	public void setTreble(int value) {

	}

	@Override
	public void update() {

	}

	@Override
	public void updatePlayInfo() {
	}

	@Override
	public boolean isPlaying() {
		if(mRemoteControl != null){
			try {
				return mRemoteControl.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void setDuiAlarm(String id, String timestamp, String repeat, String event) {

	}

	@Override
	public void removeAlarm(String id) {

	}

	@Override
	public void playMusic(int area, int index) {

	}

	@Override
	public String getScene() {

		return "";
	}

	@Override
	public String getMusicName() {

		return "";
	}

	@Override
	public void setScreenStatus(boolean isOpen) {

	}

	@Override
	public String getString(String name) {

		return "";
	}

	@Override
	public int getCurrentArea() {
		if(mRemoteControl != null){
			try {
				return mRemoteControl.getCurrentArea();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Falls back to PlayAreaPolicy.AREA1 when not bound or when the remote call fails.
		return PlayAreaPolicy.AREA1;
	}

	@Override
	public boolean getPlayStatus(int area) {
		if(mRemoteControl != null){
			try {
				return mRemoteControl.getPlayStatus(area);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Unlike the other getters, the fallback here is true, so callers see the area as playing
		// while the service is unavailable.
		Log.d(TAG, "mRemoteControl == null return true");
		return true;
	}

	@Override
	public void setAreaVolume(int currentArea, int volume, int direction) {
		// Catches every Exception, not only RemoteException. When not bound it starts a new bind
		// instead, and this volume change itself is not sent.
		if(mRemoteControl != null){
			try {
				mRemoteControl.setAreaVolume(currentArea, volume, direction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			bindService();
		}
	}
}
