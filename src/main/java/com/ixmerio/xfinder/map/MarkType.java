package com.ixmerio.xfinder.map;

/**
 * 图标集类，记录图标索引
 * 
 *
 */
public class MarkType {
	/**
	 * Compared against Mark.getType(); CAR selects the car bitmaps in setOnlineStatus.
	 */
	public static final int VENDOR=1;//厂商
	public static final int CAR=2;//车
	public static final int ANIMATION = 3;//动画
	public static final int PERSON = 4;//人物
	public static final int CAMERA = 5;//摄像头
	
	
	
	
}
