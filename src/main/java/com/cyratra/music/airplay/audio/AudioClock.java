/*
 * Clock contract that maps audio frame counts to seconds, anchored by setFrameTime pairing a frame
 * count with a time.
 */
package com.cyratra.music.airplay.audio;

public interface AudioClock {
    double convertFrameToSecondsTime(long frameCount);
    long getNextFrameTime();
    double getNextSecondsTime();
    double getNowSecondsTime();
    void setFrameTime(long frameCount, double seconds);
}
