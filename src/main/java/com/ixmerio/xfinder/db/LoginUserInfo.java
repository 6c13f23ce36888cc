/*
 * Holds one saved login's user name and password, set once in the constructor and only read
 * afterwards.
 */
package com.ixmerio.xfinder.db;

/**
 * 保存过的登录帐号
 */
public class LoginUserInfo {
	private String username;
	private String password;

	public LoginUserInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
