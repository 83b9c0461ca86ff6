/*
 * Mutable wallet summary of four strings, each stored and returned unchanged by plain accessors.
 */
package com.android.xwtech.o2o.model;

public class MyWallet {

    /**
     * uc_balance has no documentation of its own and, like the others, is null until set.
     */
    private String uc_balance;

    /**
     * 优惠券
     */
    private String coupon;

    /**
     * 积分
     */
    private String uc_points;

    /**
     * 卡券
     */
    private String webcards;

    public String getUc_balance() {
        return uc_balance;
    }

    public void setUc_balance(String uc_balance) {
        this.uc_balance = uc_balance;
    }

    public String getUc_points() {
        return uc_points;
    }

    public void setUc_points(String uc_points) {
        this.uc_points = uc_points;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    /**
     * Under JavaBeans naming this getter and its setter form the property webCards, while the
     * field itself is webcards.
     */
    public String getWebCards() {
        return webcards;
    }

    public void setWebCards(String webcards) {
        this.webcards = webcards;
    }

}
