package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
	@Test
	public void signsIn() {
		signIn();
		assertEquals(PHONE, MainApplication.getInstance().getUserinfo().getU_mobile());
	}
}
