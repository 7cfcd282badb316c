package com.cyratra.music;

interface IAirPlayOperationServer {
    boolean setAirPlayName(String airPlayName);
    String getAirPlayName();
    void disConnectAirPlay();
    void airPlayConnect();
    boolean getPlayState();
    void setPlayArea(int areaFlag);
    int getCurrentPlayArea();
}
