/*
 * Holds work-type codes; the only one defined is UiHttpPostJson, equal to 1.
 */
package com.ixmerio.xfinder.net;

public abstract class WorkType 
{
	public static final int UiHttpPostJson = 1;
	
}
