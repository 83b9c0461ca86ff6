package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.xwtech.o2o.R;

import java.util.List;

/**
 * Spinner adapter over region names. It keeps the caller's list, which is cleared and refilled
 * before notifyDataSetChanged; the same one-line row serves the closed spinner and its drop-down.
 */
public class AddressSelectAdapter extends ArrayAdapter<String> {

	/**
	 * The adapter holds this very list, so the caller must refill it in place; passing a new list
	 * object needs a new adapter.
	 */
	public AddressSelectAdapter(Context context, List<String> list) {
		super(context, R.layout.list_item_address_select, list);
	}
}
