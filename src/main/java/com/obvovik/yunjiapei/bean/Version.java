/*
 * Read-only description of the newest release the server reports. With no setters, its fields can
 * only be filled by reflection.
 */
package com.obvovik.yunjiapei.bean;

/**
 * 服务器上的最新版本
 */
public class Version {
	// 版本号(数字文本)
	private String versionCode;
	private String versionName;
	/**
	 * Its getter is getIsForceUpdate, following the field name, not isForceUpdate.
	 */
	private boolean isForceUpdate;
	private String downUrl;
	private String description;

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean getIsForceUpdate() {
		return isForceUpdate;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getDescription() {
		return description;
	}
}
