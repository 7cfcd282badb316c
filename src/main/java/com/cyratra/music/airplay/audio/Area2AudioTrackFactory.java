/*
 * Builds a streaming stereo 16-bit AudioTrack at 44100 Hz by reflecting onto a declared eight-int
 * AudioTrack constructor. The constructor is made accessible so the extra trailing arguments can
 * be passed. Callers share the one factory returned by getInstance.
 */
package com.cyratra.music.airplay.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.lang.reflect.Constructor;

public class Area2AudioTrackFactory {

    private static final Area2AudioTrackFactory instance = new Area2AudioTrackFactory();

    public static final String TAG = "Area2AudioTrackFactory";

    private Area2AudioTrackFactory(){}

    public static Area2AudioTrackFactory getInstance(){
        return instance;
    }

    /**
     * Returns null if the constructor lookup or call throws, because every exception is caught and
     * only printed, so callers must check for null before using the track. bufferSize is passed
     * straight through as the track's buffer size in bytes.
     */
    public AudioTrack createArea2AudioTrack(int bufferSize){
        AudioTrack result = null;
        try{
            // 通过反射调用带输出模式参数的隐藏构造函数
            Class<?> classType = Class.forName("android.media.AudioTrack");
            Constructor<?> constructor = classType.getDeclaredConstructor(
                    int.class, int.class, int.class,
                    int.class, int.class, int.class,
                    int.class, int.class);
            constructor.setAccessible(true);
            result = (AudioTrack) constructor.newInstance(
                    11, 44100,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM, 0, 2);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 计算buffer大小
     * @return 最小buffer大小的两倍
     */
    private int getMinBufferSize()
    {
        final int DEFAUL_SAMPLERATE = 48000;
        // 通道格式
        final int PLAY_CHANNEL_FORMAT = AudioFormat.CHANNEL_OUT_MONO;
        // 数据格式
        final int PLAY_DATA_FORMATE = AudioFormat.ENCODING_PCM_16BIT;

        int mMinBufSize = AudioTrack.getMinBufferSize(DEFAUL_SAMPLERATE,
                PLAY_CHANNEL_FORMAT, PLAY_DATA_FORMATE);

        // Doubling adds headroom over the minimum, for example 3840 bytes becomes 7680. A negative
        // error code from getMinBufferSize stays negative when doubled.
        return mMinBufSize * 2;
    }
}
