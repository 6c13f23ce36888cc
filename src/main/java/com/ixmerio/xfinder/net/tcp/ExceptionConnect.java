/*
 * Checked exception whose text lives in the public msg field. super() gets no message, so
 * getMessage stays null; toString prefixes msg with "ConnectException:".
 */
package com.ixmerio.xfinder.net.tcp;

public class ExceptionConnect extends Exception {
private static final long serialVersionUID = 4707856355399993435L;

public String msg = null;

public ExceptionConnect(String msg) {
super();
this.msg = msg;
}

public String toString() {
return "ConnectException:" + msg;
}

}
