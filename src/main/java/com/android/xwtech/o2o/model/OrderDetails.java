/*
 * Holds the detail of one order as plain fields, each read and written through its own getter and
 * setter, with no logic between them. Amounts, discounts, statuses and flags are all kept as
 * strings, so a caller must parse them before doing any arithmetic or comparison. A field that was
 * never set reads back as null. The goods field holds the order's line items as a List of Goods,
 * stored as the reference passed in.
 */
package com.android.xwtech.o2o.model;

import java.util.List;

public class OrderDetails {
    private String order_sn;
    /**
     * account_amount, fund_discount, order_amount, goods_amount, ship_fee and activity_discount
     * are separate strings; nothing here computes a total from them or checks that they agree.
     */
    private String account_amount;
    private String memo;
    private String fund_discount;

    private String order_amount;
    private String payment_name;
    private String goods_amount;
    private String ship_fee;
    private String activity_discount;
    /**
     * Flag kept as a string; no allowed values are checked, so any text passed to setIs_pickup is
     * stored as is.
     */
    private String is_pickup;

    /**
     * Receiver name, phone and address for the order, stored as given with no format or empty
     * check.
     */
    private String os_receiver;
    private String os_phone;
    private String os_address;
    private String order_status;
    private String dist_name;

    private String pay_status;
    private String order_time;
    private String store_name;
    private String ship_status;
    private String pickup_status;
    private String opu_code;
    private String opu_time;

    /**
     * Line items of the order; stays null until setGoods is called.
     */
    private List<Goods> goods;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    /**
     * One of two setters that write pickup_status; this one has the name that matches
     * getPickup_status.
     */
    public void setPickup_status(String pickup_status) {
        this.pickup_status = pickup_status;
    }

    public String getOpu_code() {
        return opu_code;
    }

    public void setOpu_code(String opu_code) {
        this.opu_code = opu_code;
    }

    public String getAccount_amount() {
        return account_amount;
    }

    public void setAccount_amount(String account_amount) {
        this.account_amount = account_amount;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * Stores the caller's list reference, so later adds or removes on that list show up through
     * getGoods.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(String goods_amount) {
        this.goods_amount = goods_amount;
    }

    public String getShip_fee() {
        return ship_fee;
    }

    public void setShip_fee(String ship_fee) {
        this.ship_fee = ship_fee;
    }

    public String getActivity_discount() {
        return activity_discount;
    }

    public void setActivity_discount(String activity_discount) {
        this.activity_discount = activity_discount;
    }

    public String getFund_discount() {
        return fund_discount;
    }

    public void setFund_discount(String fund_discount) {
        this.fund_discount = fund_discount;
    }

    public String getIs_pickup() {
        return is_pickup;
    }

    public void setIs_pickup(String is_pickup) {
        this.is_pickup = is_pickup;
    }

    public String getOs_receiver() {
        return os_receiver;
    }

    public void setOs_receiver(String os_receiver) {
        this.os_receiver = os_receiver;
    }

    public String getOs_phone() {
        return os_phone;
    }

    public void setOs_phone(String os_phone) {
        this.os_phone = os_phone;
    }

    public String getOs_address() {
        return os_address;
    }

    public void setOs_address(String os_address) {
        this.os_address = os_address;
    }

    public String getDist_name() {
        return dist_name;
    }

    public void setDist_name(String dist_name) {
        this.dist_name = dist_name;
    }

    public String getShip_status() {
        return ship_status;
    }

    public void setShip_status(String ship_status) {
        this.ship_status = ship_status;
    }

    public String getPickup_status() {
        return pickup_status;
    }

    /**
     * Writes the same pickup_status field as setPickup_status, so the later call of the two
     * decides what getPickup_status returns.
     */
    public void setPick_status(String pickup_status) {
        this.pickup_status = pickup_status;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getOpu_time() {
        return opu_time;
    }

    public void setOpu_time(String opu_time) {
        this.opu_time = opu_time;
    }
}
