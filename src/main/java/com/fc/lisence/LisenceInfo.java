/*
 * Holds the settings decoded from the encrypted license file: a demo flag, the demo expiry as both
 * a Date and its original text, a server address, whether activation must be checked, and a user
 * path. The field defaults are what callers see when the file cannot be parsed, because the
 * manager then hands out a fresh instance.
 */
package com.fc.lisence;

import java.io.Serializable;
import java.util.Date;

public class LisenceInfo implements Serializable {

	private static final long serialVersionUID = -1960342895876403330L;

	static final String TAG = "lisence";

	private boolean demo;

	/**
	 * Stays null in a default instance, so read it only after isDemo returns true, as checkLisence
	 * does.
	 */
	private Date demoValidDate;

	private String demoValidDateStr;

	private String server;

	private boolean needCheckActive = false;
	
	private String userPath = "/mnt/sdcard";

	public LisenceInfo() {
		super();
		this.server = "http://api.tvportal.example";
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public Date getDemoValidDate() {
		return demoValidDate;
	}

	public void setDemoValidDate(Date demoValidDate) {
		this.demoValidDate = demoValidDate;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getDemoValidDateStr() {
		return demoValidDateStr;
	}

	public void setDemoValidDateStr(String demoValidDateStr) {
		this.demoValidDateStr = demoValidDateStr;
	}

	public boolean isNeedCheckActive() {
		return needCheckActive;
	}

	public void setNeedCheckActive(boolean needCheckActive) {
		this.needCheckActive = needCheckActive;
	}

	public String getUserPath() {
		return userPath;
	}

	public void setUserPath(String userPath) {
		this.userPath = userPath;
	}

	public String getVersion() {
		// Always empty; nothing here stores a version.
		return "";
	}
}
