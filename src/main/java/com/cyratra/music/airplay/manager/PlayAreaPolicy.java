/*
 * Chooses which play area AirPlay audio should target, based on the remote player's current area
 * and which areas are playing. getPlayArea asks the remote player for its current area and passes
 * it to calculateCurrentPlayArea.
 */
package com.cyratra.music.airplay.manager;

import com.cyratra.music.airplay.Interface.IRemotePlayer;
import com.cyratra.music.airplay.utils.RemotePlayerService;

/**
 * 2LAN 区域仲裁
 *
 * */
public class PlayAreaPolicy {

    private final static PlayAreaPolicy instance = new PlayAreaPolicy ();

    private final IRemotePlayer remotePlayerService;

    private final static String TAG = "PlayAreaPolicy";

    /**
     * Area codes compared with getCurrentArea and passed to getPlayStatus.
     */
    public static final int AREA1 = 11;
    public static final int AREA2 = 12;
    public static final int AREA_SYNC = 13;


    private PlayAreaPolicy() {
        remotePlayerService = RemotePlayerService.getInstance();
    }


    public static PlayAreaPolicy getInstance(){

        return instance;
    }

    /**
     * For AREA1 or AREA2 it keeps the current area if it is playing, switches to the other area if
     * only that one plays, and otherwise keeps the current one. Any other value, including
     * AREA_SYNC, gives AREA1 if that value's area plays, AREA2 if AREA2 plays, and AREA1
     * otherwise; e.g. 13 with nothing playing gives 11.
     */
    private int calculateCurrentPlayArea(int currentAudioArea){

        int calculateArea;

        if(currentAudioArea  == PlayAreaPolicy.AREA1){
            if(remotePlayerService.getPlayStatus(currentAudioArea)){
                calculateArea = PlayAreaPolicy.AREA1;
            }else if(remotePlayerService.getPlayStatus(PlayAreaPolicy.AREA2)){
                calculateArea = PlayAreaPolicy.AREA2;
            }else {
                calculateArea = currentAudioArea;
            }


        }else if(currentAudioArea  == PlayAreaPolicy.AREA2){
            if(remotePlayerService.getPlayStatus(currentAudioArea)){
                calculateArea = PlayAreaPolicy.AREA2;
            }else if(remotePlayerService.getPlayStatus(PlayAreaPolicy.AREA1)){
                calculateArea = PlayAreaPolicy.AREA1;
            }else {
                calculateArea = currentAudioArea;
            }
        }else {
            if(remotePlayerService.getPlayStatus(currentAudioArea)){
                calculateArea = PlayAreaPolicy.AREA1;
            }else if(remotePlayerService.getPlayStatus(PlayAreaPolicy.AREA2)){
                calculateArea = PlayAreaPolicy.AREA2;
            }else {
                calculateArea = PlayAreaPolicy.AREA1;
            }
        }

        return calculateArea;
    }

    public int getPlayArea(){
        // The field is final and set once in the constructor, so the AREA1 fallback applies only
        // if that lookup returned null.
        if(remotePlayerService != null) {
            int currentAudioArea = remotePlayerService.getCurrentArea();
            return calculateCurrentPlayArea(currentAudioArea);
        }else {
            return AREA1;
        }
    }
}
