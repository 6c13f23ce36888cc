// Stand-in for the video player SDK's TLoginParam (outside code): what the client says about itself
// when it logs in.
package com.Player.Source;

public class TLoginParam {
	public int iClientType;
	public String sDevModel;
	public String sDevVersion;

	public TLoginParam() {
	}
}
