/*
 * Holds the single-or-double area running mode as a static string; it starts as double, and
 * nothing shown changes it.
 */
package com.cyratra.music.airplay.utils;

/**
 * 项目配置文件
 */
public class ProjectConfig {
	private static final String RUNNING_SINGLE_AREA = "singed_Area";
	private static final String RUNNING_DOUBLE_AREA = "double_Area";
	//当前运行模式的配置默认双区运行模式
	private static String mCurrentRunningArea = RUNNING_DOUBLE_AREA;
	
	/**
	 * 是否属于双分区模式
	 */
	public static boolean isRunningDoubleArea(){
		return mCurrentRunningArea == RUNNING_DOUBLE_AREA;
	}
	 
}
