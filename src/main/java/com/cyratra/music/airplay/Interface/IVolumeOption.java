/*
 * Volume control for two rooms, each with its own current and maximum level, plus volume syncing,
 * a volume UI and a playing-state query.
 */
package com.cyratra.music.airplay.Interface;

public interface IVolumeOption {
    //获取当前音量
    int getRoom1Volume();
    int getRoom2Volume();
    //获取系统音量最大值
    int getRoom1MaxVolume();
    int getRoom2MaxVolume();
    //设置音量
    void setRoom1Volume(int vol);
    void setRoom2Volume(int vol);
    //是否同步音量
    void setSynchronizVolume(final int vol);
    // 显示音量UI
    void showVolumeUI(final int vol);
    //播放状态 true播放  false 停止或暂停
    boolean musicIsRun();
}
