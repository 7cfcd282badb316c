/*
 * Plays decoded 16-bit stereo PCM, in the order it was enqueued, on its own thread through the
 * AudioTrack of its play area: the area-2 track for PlayAreaPolicy.AREA2 (the standard track where
 * the platform has none), the standard STREAM_MUSIC track otherwise.
 */
package com.cyratra.music.airplay.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.cyratra.music.airplay.manager.PlayAreaPolicy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioOutputQueue implements Runnable {
    private static final String TAG = "AudioOutputQueue";

    private final int sampleRate;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private final Thread thread;
    private AudioTrack audioTrack;
    private int playArea;
    private volatile boolean closed;

    public AudioOutputQueue(int sampleRate){
        this.sampleRate = sampleRate;
        thread = new Thread(this, TAG);
        thread.start();
    }

    /** Moves the output to the track of the given area */
    public synchronized void setPlayArea(int area){
        if (audioTrack != null && area == playArea) {
            return;
        }
        releaseTrack();
        int bufferSize = 2 * AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (area == PlayAreaPolicy.AREA2) {
            audioTrack = Area2AudioTrackFactory.getInstance().createArea2AudioTrack(bufferSize);
        }
        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        playArea = area;
        Log.d(TAG, "play area " + area);
    }

    public synchronized int getPlayArea(){
        return playArea;
    }

    public void enqueue(byte[] pcm){
        queue.add(pcm);
    }

    /** Drops what is waiting and what the track still holds */
    public synchronized void flush(){
        queue.clear();
        if (audioTrack != null) {
            audioTrack.pause();
            audioTrack.flush();
        }
    }

    public synchronized void close(){
        closed = true;
        queue.clear();
        thread.interrupt();
        releaseTrack();
    }

    @Override
    public void run() {
        try {
            while (!closed) {
                byte[] pcm = queue.take();
                synchronized (this) {
                    if (audioTrack != null) {
                        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            audioTrack.play();
                        }
                        audioTrack.write(pcm, 0, pcm.length);
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "closed");
        }
    }

    private void releaseTrack(){
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
