/*
 * Describes one shipping method: a numeric type, a display name and a disabled flag, with plain
 * accessors and members inherited from BaseModel.
 */
package com.android.xwtech.o2o.model;

public class ShippingType extends BaseModel {
    //配送方式ID
    private int type;
    //配送方式名称
    private String ship_name;
    //禁用标记：0可用(默认)，1不可用
    private int is_disabled;
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getShip_name() {
        return ship_name;
    }
    public void setShip_name(String ship_name) {
        this.ship_name = ship_name;
    }
    public int getIs_disabled() {
        return is_disabled;
    }
    /**
     * is_disabled is an int; by the field comment 0 means usable and 1 means not, and because an
     * int field starts at 0, a value never set reads as usable.
     */
    public void setIs_disabled(int is_disabled) {
        this.is_disabled = is_disabled;
    }

}
