/*
 * Serializes a string body as a message: packageData sets the inherited length and CRC32 fields
 * from the body, then returns header bytes followed by body bytes.
 */
package com.ixmerio.xfinder.net.tcp;

import com.ixmerio.xfinder.Utils;

public class MsgPostLocationSet extends MsgHeader {
	public String strBody = "";

	public byte[] packageData() {
		bodyLength = Utils.shortTobytes((short) strBody.length());

		crc32 = Utils.intTobytes(Utils.getCRC32(strBody));
		// Length and checksum must be assigned first, since the header bytes are built from them.
		byte[] dataHeader = packageHeaderData();
		byte[] data = new byte[HEADERLENGTH + strBody.length()];
		int start = 0;
		System.arraycopy(dataHeader, 0, data, start, dataHeader.length);
		start += dataHeader.length;

		System.arraycopy(strBody.getBytes(), 0, data, start, strBody.length());
		return data;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(" content=").append(strBody);
		// Header text comes first, then " content=" and the body.
		return HeaderToString() + s.toString();
	}

}
