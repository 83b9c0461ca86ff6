package com.android.xwtech.o2o.model;

/**
 * The answer to sending a gift card. The caller parses it and reads nothing of it.
 */
public class WeicardSend {

}
