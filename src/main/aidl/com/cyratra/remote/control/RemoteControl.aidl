package com.cyratra.remote.control;

interface RemoteControl {
    int getFlag(int area);
    void setVolume(int area, int volume);
    boolean isPlaying();
    int getCurrentArea();
    boolean getPlayStatus(int area);
    void setAreaVolume(int area, int volume, int direction);
}
