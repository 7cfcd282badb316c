/*
 * Singleton wrapper over the private AirPlayData SharedPreferences file, holding the saved name
 * and boolean flags. One Editor is created at construction and reused, and each save commits
 * synchronously before returning.
 */
package com.cyratra.music.airplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyratra.music.airplay.AirPlayApplication;

/**
 * 保存airplay名称等信息
 */
public class SaveData {
	private static final String NAME = "AirPlayData";
	private static final String DEFAULT_NAME = "Music";
	public static final String AIRPLAY_NAME = "AirPlayName";
	public static final String REBOOT_AIRPLAY_KEY = "ResetKey";
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor mEditor;
	private Context mContext = null;
	
	/**
	 * Built when the class loads, so AirPlayApplication must be initialised before first access.
	 */
	private static final SaveData instance = new SaveData();
	
	public static SaveData getInstance(){
		return instance;
	}
	
	private SaveData() {
		mContext = AirPlayApplication.getInstance();
		preferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		mEditor = preferences.edit();
	}
	
	
	/**
	 * 获取airplay名称
	 */
	public String getAirplayName(){
		// Returns Music when no name has been saved yet.
		return preferences.getString(AIRPLAY_NAME, DEFAULT_NAME);
	}
	
	public void saveStringData(String key, String value){
		mEditor.putString(key, value).commit();
	}
	
	public void saveBooleanData(String key, boolean value){
		mEditor.putBoolean(key, value).commit();
	}
	
	public boolean getBoolean(String key){
		// A key that was never saved reads as false.
		return preferences.getBoolean(key, false);
	}
	
}
