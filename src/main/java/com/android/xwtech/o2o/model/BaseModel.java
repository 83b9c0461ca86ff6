/*
 * Serializable base type for models; the fixed serialVersionUID keeps its stream identity stable
 * across recompiles.
 */
package com.android.xwtech.o2o.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 6554121944960576956L;

}
