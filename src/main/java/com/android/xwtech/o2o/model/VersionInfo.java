package com.android.xwtech.o2o.model;

/**
 * The newest version of the app.
 */
public class VersionInfo {

	/**
	 * An integer as text, so compare it as a number: as strings "10" sorts before "2".
	 */
	private String build; // 版本号,整数字符串
	private String url; // 安装包地址
	private String describe; // 更新说明

	public String getBuild() {
		return build;
	}

	public String getUrl() {
		return url;
	}

	public String getDescribe() {
		return describe;
	}
}
