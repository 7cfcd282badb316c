/*
 * Passes play-area changes to the audio output queue of a registered RaopRtspPipelineFactory and
 * reads the queue's current area back. attachFactory must be called first. Until then, or while
 * the factory has no queue, changes are only logged and reads fall back to PlayAreaPolicy.AREA1.
 */
package com.cyratra.music.airplay.manager;

import android.util.Log;

import com.cyratra.music.airplay.audio.AudioOutputQueue;
import com.cyratra.music.airplay.network.raop.RaopRtspPipelineFactory;

public class AudioTrackManager {
    private RaopRtspPipelineFactory mFactory;
    private final static String TAG = "AudioTrackManager";

    private final static AudioTrackManager instance = new AudioTrackManager ();


    private AudioTrackManager(){}


    public static AudioTrackManager getInstance(){

       return instance;
    }


    /**
     * A later call replaces the factory; the queue is looked up again on every use and never
     * cached.
     */
    public void attachFactory(RaopRtspPipelineFactory factory){

         this.mFactory = factory;

    }


    public void onAreaPlayChanged(int area){

        if(mFactory != null){
            AudioOutputQueue queue = mFactory.getAudioQueue();
            if(queue != null){
                queue.setPlayArea(area);
            }else{
                Log.d(TAG,"queue == null");
            }

        }else {
            Log.d(TAG,"mFactory == null");
        }

    }


    public int getAudioQueuePlayArea(){

        if(mFactory != null){

            AudioOutputQueue queue = mFactory.getAudioQueue();

            if(queue != null){

                return queue.getPlayArea();

            }

        }

        //默认返回区域1
        return PlayAreaPolicy.AREA1;
    }


}
