/*
 * Runs the AirPlay receiver's lifecycle and volume handling as a single process-wide
 * IAirPlayServerManager. Opening checks the network, marks the server open and runs AirPlayServer
 * on its own thread on a fixed RTSP port; closing shuts the server down and interrupts that
 * thread. Restarts go through rebootAirPlayService, which sets the saved ResetKey flag, schedules
 * AirPlayRebootServer by alarm and exits the process; onCheckIsReset later reads and clears that
 * flag to reopen the server. Volume calls scale AirPlay's float level by room 1's maximum before
 * passing it to the remote player or the volume UI.
 */
package com.cyratra.music.airplay.manager;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import com.cyratra.music.airplay.AirPlayApplication;
import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.Interface.IRemotePlayer;
import com.cyratra.music.airplay.Interface.IVolumeOption;
import com.cyratra.music.airplay.network.NetworkUtils;
import com.cyratra.music.airplay.receiver.NetWorkReceiver;
import com.cyratra.music.airplay.server.AirPlayRebootServer;
import com.cyratra.music.airplay.server.AirPlayServer;
import com.cyratra.music.airplay.utils.NetworkUtil;
import com.cyratra.music.airplay.utils.ProjectConfig;
import com.cyratra.music.airplay.utils.RemotePlayerService;
import com.cyratra.music.airplay.utils.SaveData;
import com.cyratra.music.airplay.utils.VolumeOptionServer;

/**
 * AirPlay Server manager class
 * */
public class AirPlayServerManager implements IAirPlayServerManager{
    private final static String TAG = AirPlayServerManager.class.getName();
    /**
     * Built eagerly when the class loads, so the constructor's singleton lookups and context fetch
     * happen at that moment.
     */
    private static final IAirPlayServerManager instance = new AirPlayServerManager();
    /**
     * Handed to AirPlayServer before its thread starts.
     */
    private static final int RTSP_PORT = 8998;
    private IVolumeOption mVolumeOption;
    private SaveData mSaveData;
    private Context mContext;

    /**
     * Sent from onPlay, with the play area attached under AREA_KEY.
     */
    public final static String PLAY_AIRPLAY = "com.sntron.action.AIRPLAY_MUSIC_PLAYBACK";
    /**
     * Sent when the phone disconnects, just before the process restarts.
     */
    public final static String STOP_AIRPLAY = "com.sntron.action.AIRPLAY_MUSIC_STOP";
    private final static String AREA_KEY = "AREA_KEY";

    private AirPlayServer mAirPlayServer = null;
    private Thread mAirPlayThread = null;
    /**
     * These flags are static and are only shared within one process, so they start false again
     * after rebootAirPlayService exits the process.
     */
    private static boolean isOpen = false;
    private static boolean isPlay = false;
    private IRemotePlayer remotePlayer;

    /**
     * Fills the collaborators from their singletons; the context is the application instance.
     */
    private AirPlayServerManager(){
        mContext = AirPlayApplication.getInstance();
        mSaveData = SaveData.getInstance();
        mVolumeOption = VolumeOptionServer.getInstance();
        remotePlayer  = RemotePlayerService.getInstance();
    }


    /** Get AirPlay server instance */
    public final static IAirPlayServerManager getInstance(){
        return instance;
    }


    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void openAirPlayServer() {
        Log.d(TAG, "isOpen:" + isOpen);
        if (checkNetWorkIsAvailable()){
            if (!isOpen) {
                isOpen = true;
                Log.d(TAG, "打开AirPlay");
                // Turns off all StrictMode detections for the calling thread before the server is
                // started from it.
                StrictMode.ThreadPolicy policy = new       StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                startAirPlayServer();
            }
        }else {
            Log.d(TAG, "网络不可用,不能打开AirPlayServer");
        }
    }

    /** Start AirPlay server */
    private void startAirPlayServer(){
        String name = mSaveData.getAirplayName();
        Log.d(TAG, "AirPlayName:" + name);
        // Passes the stored AirPlay name to NetworkUtils as the host name before the server object
        // is fetched and configured.
        NetworkUtils.getInstance().setHostName(mSaveData.getAirplayName());
        mAirPlayServer = AirPlayServer.getIstance();
        mAirPlayServer.setRtspPort(RTSP_PORT);
        // The server runs as a Runnable on a new thread; the references are kept so both close
        // methods can shut it down and interrupt it.
        mAirPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The new thread waits two seconds before the server starts, so the caller,
                    // often the main thread, is not held; a close meanwhile interrupts it.
                    Thread.sleep(2000);
                }catch (InterruptedException e){
                    return;
                }
                mAirPlayServer.run();
            }
        });
        mAirPlayThread.start();
    }

    /** Check network is available */
    private boolean checkNetWorkIsAvailable(){
        // Ethernet and Wi-Fi both count as an available network.
        return NetworkUtil.isNetworkAvailable(mContext) != NetWorkReceiver.NET_NO_CONNECT;
    }

    @Override
    public void closeAirPlayServer() {
        Log.d(TAG, "关闭AirPlay");
        if(mAirPlayServer != null){
            mAirPlayServer.onShutdown();
        }
        if(mAirPlayThread != null){
            mAirPlayThread.interrupt();
        }
        isOpen = false;
        rebootAirPlayService();
    }

    @Override
    public void closeAirPlay() {
        Log.d(TAG, "关闭AirPlayServer");
        if(mAirPlayServer != null){
            mAirPlayServer.onShutdown();
        }
        if(mAirPlayThread != null){
            mAirPlayThread.interrupt();
        }
        isOpen = false;
    }

    @Override
    public void updateAirPlayName(String name) {
        String mAirPlayName = mSaveData.getAirplayName();
        //AirPlay名称没有改变
        if(mAirPlayName.equals(name) || name.equals(mAirPlayName)){
            return;
        }else{
            mSaveData.saveStringData(SaveData.AIRPLAY_NAME,name);
            rebootAirPlayService();
        }
    }

    @Override
    public String getAirPlayName() {
        return mSaveData.getAirplayName();
    }

    @Override
    public void onPlay(int area) {
        Log.d(TAG, "AirPlay播放");
        isPlay = true;
        Intent play = new Intent(PLAY_AIRPLAY);
        play.putExtra(AREA_KEY,area);
        mContext.sendBroadcast(play);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "AirPlay暂停");
        isPlay = false;
    }

    @Override
    public void setVolume(int volume) {
        mVolumeOption.showVolumeUI(volume);
    }

    @Override
    public float setVolume(float volume) {
        int releaseVolume = calculate(volume);
        Log.d(TAG, "设置音量：" + releaseVolume);
        boolean musicIsRun = mVolumeOption.musicIsRun();
        Log.d(TAG, "musicIsRun:" + musicIsRun);
        if(musicIsRun){//本地音乐正在运行
            remotePlayer.setVolume(0,releaseVolume);
        }else{
            mVolumeOption.showVolumeUI(releaseVolume);
        }
        return releaseVolume;
    }

    @Override
    public int getMaxVolume() {
        return mVolumeOption.getRoom1MaxVolume();
    }

    @Override
    public int getVolume() {
        return mVolumeOption.getRoom1Volume();
    }

    @Override
    public float getFloatVolume() {
        // Same value as getVolume, as a float.
        return mVolumeOption.getRoom1Volume();
    }

    @Override
    public void onCheckIsReset() {
        boolean isReboot = mSaveData.getBoolean(SaveData.REBOOT_AIRPLAY_KEY);
        Log.d(TAG,"onCheckIsReset:"+isReboot);
        if(isReboot){
            openAirPlayServer();
        }
        //更新重启服务标志位
        mSaveData.saveBooleanData(SaveData.REBOOT_AIRPLAY_KEY,false);
    }

    @Override
    public boolean isPlay() {
        return isPlay;
    }

    @Override
    public void onAirPlayDisConnect() {
        Log.d(TAG,"手机端的AirPlay断开");
        Intent disConnect = new Intent(STOP_AIRPLAY);
        mContext.sendBroadcast(disConnect);
        rebootAirPlayService();
    }

    @Override
    public void setAreaVolume(int area, float volume, int direction) {
        if(ProjectConfig.isRunningDoubleArea()) {
            int releaseVolume = calculate(volume);
            // In double-area mode the level is further divided by 3.3 and truncated, e.g. a
            // maximum of 100 and 0.5 give 50, then 15.
            int setVolume = (int) (releaseVolume / 3.3);
            Log.d(TAG, "设置音量：" + releaseVolume);
            remotePlayer.setAreaVolume(area, setVolume, direction);
        }else{
            int releaseVolume = calculate(volume);
            Log.d(TAG, "设置音量：" + releaseVolume);
            remotePlayer.setAreaVolume(area, releaseVolume, direction);
        }
    }

    /**
     * Calculate volume
     * */
    private int calculate(float volume){
        if(volume < 0 ){
            return 0;
        }
        int maxVolume = getMaxVolume();

        return (int) (maxVolume * volume);
    }


    /**
     * 重启AirPlay 服务
     */
    private void rebootAirPlayService(boolean isReboot){
        mSaveData.saveBooleanData(SaveData.REBOOT_AIRPLAY_KEY,isReboot);
        Log.d(TAG,"rebootAirPlayService:"+isReboot);
        ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        manager.restartPackage(mContext.getPackageName());

    }
    /**
     * Sets ResetKey so onCheckIsReset reopens the server in the new process, schedules
     * AirPlayRebootServer about 50 ms ahead, then ends the process; callers never continue past
     * this.
     */
    private void rebootAirPlayService(){
        mSaveData.saveBooleanData(SaveData.REBOOT_AIRPLAY_KEY,true);
        Intent mStartServer = new Intent(mContext, AirPlayRebootServer.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any pending intent with this request code, so repeated
        // restarts leave one scheduled start.
        final PendingIntent mPendingIntent = PendingIntent.getService(mContext, mPendingIntentId, mStartServer, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm is based on wall-clock time and does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, mPendingIntent);

        System.exit(0);
    }
}
