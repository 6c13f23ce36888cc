/*
 * Pairs a node with its parent's name, which the city list uses as header text and section label.
 */
package com.ixmerio.xfinder.model;

import com.Player.Source.TFileListNode;

public class RealRoadVedioCityListInfo {
	public TFileListNode node;
	public String dwParentNodeName;
}
