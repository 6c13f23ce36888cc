/*
 * Checked exception whose text lives in the public msg field. getMessage stays null; toString
 * prefixes msg with "ReadException:".
 */
package com.ixmerio.xfinder.net.tcp;

public class ExceptionRead extends Exception {
private static final long serialVersionUID = 3986142604796511083L;

public String msg = null;

public ExceptionRead(String msg) {
super();
this.msg = msg;
}

public String toString() {
return "ReadException:" + msg;
}

}
