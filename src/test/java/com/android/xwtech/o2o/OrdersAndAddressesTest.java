package com.android.xwtech.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.android.xwtech.o2o.activity.AddressAddActivity;
import com.android.xwtech.o2o.activity.AddressEditManageActivity;
import com.android.xwtech.o2o.activity.AddressReceiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Shop;

public class OrdersAndAddressesTest extends AppTestBase {

	@Before
	public void signedIn() {
		signIn();
	}

	@Test
	public void addsAnAddressFromTheList() {
		ActivityController<AddressReceiveActivity> list = Robolectric.buildActivity(AddressReceiveActivity.class).setup();
		waitFor(() -> text(list.get()).contains("您还没有收货地址"));
		list.get().findViewById(R.id.layout_title_right).performClick();
		Intent intent = opened(list.get(), AddressAddActivity.class);
		list.pause();

		AddressAddActivity add = start(AddressAddActivity.class, intent);
		pick(add, R.id.sheng_spinner, "浙江省");
		pick(add, R.id.shi_spinner, "宁波市");
		pick(add, R.id.qu_spinner, "鄞州区");
		type(add, R.id.receiver_edittext, "李四");
		type(add, R.id.receiver_phone_edittext, "13900139000");
		type(add, R.id.send_detailed_address_edittext, "中山路8号");
		add.findViewById(R.id.layout_title_right).performClick();
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		synchronized (server.shop) {
			Shop.Address a = server.shop.addresses.get(0);
			assertEquals("李四 13900139000 3 9 25 中山路8号 true",
					a.us_name + " " + a.us_phone + " " + a.us_province + " " + a.us_city + " " + a.us_district + " " + a.us_address + " " + a.is_default);
		}

		shadowOf(list.get()).receiveResult(intent, Activity.RESULT_OK, null);
		list.resume();
		waitFor(() -> text(list.get()).contains("李四"));
		System.out.println(text(list.get()));
		assertTrue(text(list.get()).contains("浙江省宁波市鄞州区中山路8号"));
		assertFalse(text(list.get()).contains("您还没有收货地址"));
	}

	/** Selects the region of this name in the spinner and lets the screen's listener run. */
	private static void pick(Activity activity, int id, String name) {
		Spinner spinner = activity.findViewById(id);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		for (int i = 0; i < spinner.getCount(); i++)
			if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(name, spinner.getSelectedItem());
	}
}
