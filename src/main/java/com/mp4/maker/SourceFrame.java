package com.mp4.maker;

/**
 * 一帧码流：type 0 关键帧，1 P帧；iData 为改写成长度前缀后的数据
 */
public class SourceFrame {
	public int type;
	public byte[] iData;
}
