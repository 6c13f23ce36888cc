/*
 * Posts messages to an Android Handler using the what codes below, optionally carrying an object;
 * both static helpers synchronize on the UiMessage class.
 */
package com.ixmerio.xfinder.model;

import android.os.Handler;

public class UiMessage {
	public static final int PROGRESS = 0;
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	public static final int RESULT_S = 3;
	public static final int RESULT_E = 4;
	public static synchronized void sendMessage(Handler handler, int what){
        handler.sendMessage(handler.obtainMessage(what));
	}
	public static synchronized void sendMessage(Handler handler, int what, Object obj){
        handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
