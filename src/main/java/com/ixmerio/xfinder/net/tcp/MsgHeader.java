/*
 * Base for TCP messages: subclasses fill the public header fields and call packageHeaderData to
 * get the fixed-size header, then append any body.
 */
package com.ixmerio.xfinder.net.tcp;

public abstract class MsgHeader {
	/**
	 * 1 (ver) + 4 (session) + 2 (sequence) + 2 (command) + 1 (compress) + 1 (encrypt) + 4 (crc32)
	 * + 2 (length) = 17.
	 */
	public final static int HEADERLENGTH = 17;
	public byte ver;
	public byte comTag;// compress
	public byte enTag;// encrypt
	public byte[] sessionID = new byte[4];
	public byte[] sequenceID = new byte[2];
	public byte[] command = new byte[2];
	public byte[] crc32 = new byte[4];
	public byte[] bodyLength = new byte[2];
	
	/**
	 * The wire order differs from the field order: the compress and encrypt tags come after
	 * command, not after ver. The array fields must keep their declared lengths, or arraycopy
	 * overflows or leaves gaps.
	 */
	public byte[] packageHeaderData() 
	{
		int index =  0;
		byte[] dataHeader = new byte[HEADERLENGTH];

		dataHeader[index++] = ver;
		System.arraycopy(sessionID, 0, dataHeader, index, sessionID.length);
		index += sessionID.length;
		
		System.arraycopy(sequenceID, 0, dataHeader, index, sequenceID.length);
		index += sequenceID.length;
		
		System.arraycopy(command, 0, dataHeader, index, command.length);
		index += command.length;
		
		dataHeader[index++] = comTag;
		dataHeader[index++] = enTag;
		
		System.arraycopy(crc32, 0, dataHeader, index, crc32.length);
		index += crc32.length;
		
		System.arraycopy(bodyLength, 0, dataHeader, index, bodyLength.length);
		index += bodyLength.length;
		
		return dataHeader;
	}
	/**
	 * Appending the byte arrays prints Java array identities, not their contents.
	 */
	public String HeaderToString() {
		StringBuffer s = new StringBuffer();
		s.append(" version=").append(ver);
		s.append(" sessionID=").append(sessionID);
		s.append(" sequenceID=").append(sequenceID);
		s.append(" command=").append(command);
		s.append(" compress tag=").append(comTag);
		s.append(" encrypt tag=").append(enTag);
		s.append(" body crc32=").append(crc32);
		s.append(" body length=").append(bodyLength);

		return s.toString();
	}
	public abstract String toString();

}
