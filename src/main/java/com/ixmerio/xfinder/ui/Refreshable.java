/*
 * Callback that receives the chosen vehicle's id and display label.
 */
package com.ixmerio.xfinder.ui;

public interface Refreshable {
	public void doRetrieve(String vehicleId,String lpno);

}
