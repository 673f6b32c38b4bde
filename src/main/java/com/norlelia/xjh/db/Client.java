package com.norlelia.xjh.db;

import java.util.Date;

/**
 * A logged-in account, remembered in the local database (keyed by the server's client id)
 * and in the preferences.
 */
public class Client {

	/**
	 * Set to the server's client id, which also keys the account's row in the local database.
	 */
	private Long id;
	// random stand-in set when a remembered account is picked, never the real password
	public String pwd;
	/**
	 * pwd, loginName, token and the fields below are public and are also written directly; the
	 * setters add no checks.
	 */
	public String loginName;
	// rememberMe cookie as "value;domain;path"
	public String token;
	public String loginPhone;
	public String loginEmail;
	public String clientPic;
	public String name;
	// last manual login
	private Date loginDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Phone, email and name have setters but no getters, so they are read through the public
	 * fields.
	 */
	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}

	public void setLoginEmail(String loginEmail) {
		this.loginEmail = loginEmail;
	}

	public String getClientPic() {
		return clientPic;
	}

	public void setClientPic(String clientPic) {
		this.clientPic = clientPic;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it changes this account's date.
	 */
	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}
}
