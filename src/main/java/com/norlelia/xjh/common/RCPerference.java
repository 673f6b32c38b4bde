package com.norlelia.xjh.common;

import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlelia.xjh.db.Client;

/**
 * The app's settings and the current account, kept in SharedPreferences. One shared instance
 * comes from the IoC container; load() reads what any instance last committed.
 */
public class RCPerference {

	private static final String NAME = "rc_perference";

	// "true" until the guide pages have been shown
	public String firstStart = "true";
	// rememberMe cookie as "value;domain;path", "" when logged out
	public String token = "";
	public String clientPic = "";
	public String account = "";
	public String username = "";
	// the logged-in client, null when none is stored
	public Client client;

	private SharedPreferences sp;

	public RCPerference(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		load();
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void load() {
		// Each value falls back to the same default as its field when its key is missing.
		firstStart = sp.getString("firstStart", "true");
		token = sp.getString("token", "");
		clientPic = sp.getString("clientPic", "");
		account = sp.getString("account", "");
		username = sp.getString("username", "");
		// Reset first, so loading after a logout leaves no old client behind.
		client = null;
		// the client's fields are kept as separate "client.*" keys
		if (sp.getBoolean("client", false)) {
			client = new Client();
			// A missing key leaves the field as new Client() set it, instead of the 0 default.
			if (sp.contains("client.id")) {
				client.setId(sp.getLong("client.id", 0));
			}
			if (sp.contains("client.loginDate")) {
				// Stored as epoch milliseconds.
				client.setLoginDate(new Date(sp.getLong("client.loginDate", 0)));
			}
			client.pwd = sp.getString("client.pwd", null);
			client.loginName = sp.getString("client.loginName", null);
			client.token = sp.getString("client.token", null);
			client.loginPhone = sp.getString("client.loginPhone", null);
			client.loginEmail = sp.getString("client.loginEmail", null);
			client.clientPic = sp.getString("client.clientPic", null);
			client.name = sp.getString("client.name", null);
		}
	}

	public void commit() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("firstStart", firstStart);
		editor.putString("token", token);
		editor.putString("clientPic", clientPic);
		editor.putString("account", account);
		editor.putString("username", username);
		// Written even without a client, so that load() skips the client.* keys.
		editor.putBoolean("client", client != null);
		// a null value removes its key
		Long id = client == null ? null : client.getId();
		Date loginDate = client == null ? null : client.getLoginDate();
		if (id != null) {
			editor.putLong("client.id", id);
		} else {
			editor.remove("client.id");
		}
		if (loginDate != null) {
			editor.putLong("client.loginDate", loginDate.getTime());
		} else {
			editor.remove("client.loginDate");
		}
		// With no client, the values of a fresh Client overwrite the last stored ones.
		Client c = client == null ? new Client() : client;
		editor.putString("client.pwd", c.pwd);
		editor.putString("client.loginName", c.loginName);
		editor.putString("client.token", c.token);
		editor.putString("client.loginPhone", c.loginPhone);
		editor.putString("client.loginEmail", c.loginEmail);
		editor.putString("client.clientPic", c.clientPic);
		editor.putString("client.name", c.name);
		// commit() writes synchronously, so a load() on any instance right after sees these
		// values.
		editor.commit();
	}
}
