/*
 * Mutable cart summary with two time strings and an int count, each set and read unchanged through
 * plain accessors.
 */
package com.android.xwtech.o2o.model;

public class CartNumber {

      private String cart_time;	
      private String cart_validtime;	
      /**
       * num is an int, so a summary never given a count reads as 0.
       */
      private int num;
      
    public String getCart_time() {
        return cart_time;
    }

    public void setCart_time(String cart_time) {
        this.cart_time = cart_time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCart_validtime() {
        return cart_validtime;
    }

    public void setCart_validtime(String cart_validtime) {
        this.cart_validtime = cart_validtime;
    }
}
