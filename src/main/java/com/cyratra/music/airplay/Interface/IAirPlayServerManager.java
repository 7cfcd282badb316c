/*
 * Contract for the AirPlay server controller. It covers the startup reset check, opening and
 * closing the service, and reporting play, pause and disconnect events. It also holds a volume
 * that can be forced as an integer or reported as a 0–1 ratio.
 */
package com.cyratra.music.airplay.Interface;

public interface IAirPlayServerManager {
    /**
     * 用于软件初始化时检查上次启动时是否有已完成播放，但是尚未停止的AirPlay 用于恢复状态
     * 调用时机：软件初始化
     */
    void onCheckIsReset();

    /**
     * 尝试打开AirPlay
     */
    void openAirPlayServer();

    /**
     * 关闭AirPlay
     */
    void closeAirPlayServer();

    /**
     * 向AirPlayServer请求是否在播放
     * @return true 正在播放
     *          false 播放完成
     */
    boolean isPlay();

    /**
     * 设置AirPlay服务名字
     * @param name      设备名称，可自定义
     */
    void updateAirPlayName(String name);

    /**
     * 获取当前AirPlay服务名称
     * @return           设备名称
     */
    String getAirPlayName();

    /**
     * AirPlay开始播放音乐时需要调用'onPlay'方法
     */
    void onPlay(int room);

    /**
     * 当AirPlay暂停播放时需要调用'onPause'方法
     */
    void onPause();

    /**
     * 强制设置服务器音量
     */
    void setVolume(int volume);

    /**
     * 设置AirPlay控制端音量通知服务端
     * @param vol               radio [0 - 1]
     * @return                  vol
     */
    float setVolume(float vol);

    /**
     * 设置AirPlay音量
     * @param radio             radio [0 - 1]
     */
    void setAreaVolume(int room, float radio, int direction);

    /**
     * 获取AirPlay音量
     * @return                  当前AirPlay音量
     */
    int getVolume();

    /**
     * 获取AirPlay音量最大值
     * @return                  默认音量最大值
     */
    int getMaxVolume();

    /**
     * AirPlay结束暂停或播放时需要调用此方法
     */
    void onAirPlayDisConnect();

    /**
     * Float reading of the volume, beside getVolume and setVolume(float), which takes a 0–1 ratio.
     */
    float getFloatVolume();

    /**
     * Declared separately from closeAirPlayServer, so implementers must provide both.
     */
    void closeAirPlay();

    /**
     * Lets callers query the open state before calling openAirPlayServer or closeAirPlayServer.
     */
    boolean isOpen();

}
