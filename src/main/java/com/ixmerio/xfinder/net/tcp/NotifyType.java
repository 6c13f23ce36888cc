/*
 * Notification categories, numbered 0 to 2.
 */
package com.ixmerio.xfinder.net.tcp;

public class NotifyType {
	public final static int UNKNOW = 0;// 未知
	public final static int WARM = 1;// 警告
	public final static int FENCE = 2;// 边框
}
