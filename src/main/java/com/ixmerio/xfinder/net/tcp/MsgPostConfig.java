/*
 * Config message: packageData returns the 17-byte header alone, with no body bytes after it.
 */
package com.ixmerio.xfinder.net.tcp;

public class MsgPostConfig extends MsgHeader {
	
	public byte[] packageData() {
		byte[] dataHeader = packageHeaderData();
		
		return dataHeader;
	}
	
	public String toString() {
		return HeaderToString() ;	
	}
	
}
