// Stand-in for the video player SDK's TFileListNode (outside code): one node of the camera tree,
// a directory (iNodeType 0), a DVR (1) or a camera (2).
package com.Player.Source;

public class TFileListNode {
	public int dwNodeId;
	public int dwParentNodeId;
	public int iNodeType;
	public String sNodeName;
	public String sDevId;
	/** Position in degrees times 1E6, valid when ucIfLongLat is 1. */
	public int dwLatitude;
	public int dwLongitude;
	public int ucIfLongLat;
	/** 1 online, 0 offline. */
	public int ucDevState;
	/** 1 when the camera can pan and tilt. */
	public int ucIfPtz;

	public TFileListNode() {
	}
}
