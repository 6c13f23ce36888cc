/*
 * Result codes for the TCP protocol, stored as shorts. Every code except ErrorCode_Success has the
 * high bit set, so the cast makes it negative; for example, 0x8000 becomes -32768.
 * ErrorCode_LoginError (0x8005) and ErrorCode_LoginNo (0x8004) are declared out of numeric order.
 */
package com.ixmerio.xfinder.net.tcp;

public class ErrorCode {
	public static final short ErrorCode_Success = 0;

	public static final short ErrorCode_Error = (short) 0X8000;
	public static final short ErrorCode_ReRegister = (short) 0X8001;
	public static final short ErrorCode_RegisterMsg = (short) 0X8002;
	public static final short ErrorCode_ReLogin = (short) 0X8003;
	public static final short ErrorCode_LoginError = (short) 0X8005;
	public static final short ErrorCode_LoginNo = (short) 0X8004;
	public static final short ErrorCode_Other = (short) 0X8006;

	public static final short ErrorCode_Diff = (short) 0XC000;

	public static final short ErrorCode_Session = (short) 0X9000;
	public static final short ErrorCode_Data = (short) 0XA000;

}
