/*
 * TCP command codes. Each acknowledgement is its request code with the high bit added; for
 * example, Command_Login 0x1 pairs with Command_Login_Ack 0x8001. The cast makes every
 * acknowledgement code a negative short.
 */
package com.ixmerio.xfinder.net.tcp;

public class Protocol {
	public static final short Command_Register = 0X10;
	public static final short Command_Register_Ack = (short) 0X8010;
	public static final short Command_Login = 0X1;
	public static final short Command_Login_Ack = (short) 0X8001;
	public static final short Command_Heart_Beat = 0X2;
	public static final short Command_Heart_Beat_Ack = (short) 0X8002;
	public static final short Command_Config_Runtime = 0X21;
	public static final short Command_Config_Runtime_Ack = (short) 0X8021;
	public static final short Command_Location_Set = 0X22;
	public static final short Command_Location_Set_Ack = (short) 0X8022;
	public static final short Command_Alarm = 0X5;
	public static final short Command_Alarm_Ack = (short) 0X8005;
}
