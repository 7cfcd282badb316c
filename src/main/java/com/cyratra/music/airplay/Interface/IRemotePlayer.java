/*
 * Remote player contract. It groups playback transport, per-area playlists and volume, device
 * settings such as Wi-Fi, Bluetooth, alarms, EQ, bass and treble, and status getters. Many calls
 * take an area or room index, so the caller picks the zone on each call.
 */
package com.cyratra.music.airplay.Interface;

public interface IRemotePlayer {

    void updatePlayInfo();

    String getMusicName();

    String getModule();

    String getScene();

    String getVersion();

    String getString(String key);

    boolean isPlaying();

    void play();

    void pause();

    void pauseAndPlay();

    void next();

    void pre();

    int getCurrentArea();

    void setArea(int area);

    void setRemoteIP(String ip);

    void download();

    void update();

    /**
     * Returns nothing, unlike getVersion, so any version result must reach callers some other way.
     */
    void getDeviceVersion();

    void power(boolean on);

    void setSleepTime(long time);

    void setDeviceName(String name);

    void setRoomName(String name);

    /**
     * Sets an integer volume for one area.
     */
    void setVolume(int area, int volume);

    void setScreenStatus(boolean on);

    void setWifiInfo(String ssid, String password);

    void setBtNameAndPwd(String name, String password);

    void setPlayMode(int mode);

    int getPlayMode();

    void setFlag(int flag);

    int getFlag(int room);

    void setEQ(int eq);

    int getEQ();

    String getMusicList(int room);

    /**
     * Picks a track by area and index, while playMusicPosition takes only a position and
     * playMusicById a music id.
     */
    void playMusic(int area, int index);

    void playMusicPosition(int position);

    void setDuiAlarm(String id, String time, String repeat, String content);

    void removeAlarm(String id);

    void setFavorite(int room);

    boolean getCurrMusicFavorite(int room);

    /**
     * Adds a direction value to area and volume, matching the direction argument of setAreaVolume
     * in IAirPlayServerManager.
     */
    void setAreaVolume(int area, int volume, int direction);

    void setBass(int value);

    void setTreble(int value);


    boolean getPlayStatus(int room);

    void seek(int position);

    void playMusicById(int musicId);
}
