/*
 * Holds one entry of the user's favourites: the favourite record's own id, the goods with its
 * brand and picture, and a sale state with its countdown point in seconds. Fields are only read;
 * nothing in the class sets them.
 */
package com.android.xwtech.o2o.model;

/**
 * One goods item of the favourites.
 */
public class FavoriteGoods {

	private String ufg_id; // 收藏记录ID
	private String goods_id; // 商品ID
	private String goods_name; // 商品名称
	private String bd_name; // 品牌名称
	private String goods_image; // 商品图片
	private int is_start; // 0未开始,1进行中,其他已结束
	private String time; // 倒计时的时间点,秒

	public String getUfg_id() {
		return ufg_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getBd_name() {
		return bd_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public int getIs_start() {
		return is_start;
	}

	public String getTime() {
		return time;
	}
}
