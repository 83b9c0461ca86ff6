package com.android.xwtech.o2o.model;

/**
 * A goods category. The caller builds the "全部" entry itself.
 */
public class GoodsCategory {

	private String gc_id; // 分类ID
	private String gc_name; // 分类名称

	public String getGc_id() {
		return gc_id;
	}

	/**
	 * The setters let the caller build the 全部 entry, which the server does not send.
	 */
	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}
}
