/*
 * Per-instance counter that hands out sequence numbers as 2-byte arrays for message headers.
 */
package com.ixmerio.xfinder.net.tcp;

import com.ixmerio.xfinder.Utils;

public class SequenceId {

	private int SEQUENCE_ID = 0;

	/**
	 * synchronized so concurrent callers never get the same value from one increment. The counter
	 * increments before use, so the first value is 1. After 0xFFFF (65535) it wraps to 0, and 0 is
	 * also returned on that call.
	 */
	public synchronized byte[] getSequenceId() {
		SEQUENCE_ID++;
		if (SEQUENCE_ID > 0XFFFF) {
			SEQUENCE_ID = 0;
		}
		byte[] sequence = Utils.toByteArray(SEQUENCE_ID,2);
		return sequence;
	}
}
