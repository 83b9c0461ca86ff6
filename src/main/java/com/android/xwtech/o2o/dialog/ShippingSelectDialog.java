/*
 * Shows a bottom-anchored list of shipping types as a dialog fragment and reports the one the user
 * taps. onCreateDialog builds the styled window. onCreateView then inflates the list, fills it
 * from the serialized "data" list in the fragment arguments and wires up the clicks. Tapping a row
 * passes its ShippingType to the registered listener and closes the dialog. The cancel button or a
 * touch outside only closes it.
 */
package com.android.xwtech.o2o.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.ShippingType;

import java.util.ArrayList;
import java.util.List;

public class ShippingSelectDialog extends DialogFragment implements View.OnClickListener {

	private Button mBtnCancel;

	private ListView mListViewData;

	private ShippingAdapter mAdapter;

	private List<ShippingType> mShippings;

	private Dialog mDialog;

	/**
	 * May stay null, in which case a row tap only dismisses the dialog.
	 */
	private OnShippingTypeSelectedListener mOnShippingTypeSelectedListener;

	public OnShippingTypeSelectedListener getOnShippingTypeSelectedListener() {
		return mOnShippingTypeSelectedListener;
	}

	public void setOnShippingTypeSelectedListener(OnShippingTypeSelectedListener onShippingTypeSelectedListener) {
		this.mOnShippingTypeSelectedListener = onShippingTypeSelectedListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Gravity is set on the window so the dialog sits at the bottom of the screen, centered
		// horizontally.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		window.setAttributes(params);
		mDialog.setCanceledOnTouchOutside(true);
		return mDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh list is created on each view creation and handed to the adapter by reference.
		// Filling this list below and then calling notifyDataSetChanged is what makes the rows
		// appear.
		mShippings = new ArrayList<ShippingType>();
		mAdapter = new ShippingAdapter(mShippings, getActivity());
		View view = inflater.inflate(R.layout.fragment_select_shipping, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText("请选择配送方式");
		mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mListViewData = (ListView) view.findViewById(R.id.listView);
		mListViewData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No headers are added to this ListView, so the tapped position indexes the
				// adapter directly.
				ShippingType item = (ShippingType) parent.getAdapter().getItem(position);
				if (mOnShippingTypeSelectedListener != null) {
					mOnShippingTypeSelectedListener.onSelected(item);
				}
				dismiss();
			}
		});
		mListViewData.setAdapter(mAdapter);
		Bundle bundle = getArguments();
		// Without a "data" entry the list stays empty. The caller must store an ArrayList of
		// ShippingType as a Serializable under that key before the view is created.
		if (bundle != null && bundle.containsKey("data")) {
			@SuppressWarnings("unchecked")
			ArrayList<ShippingType> list = (ArrayList<ShippingType>) bundle.getSerializable("data");
			mShippings.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnCancel) {
			dismiss();
		}
	}

	private class ShippingAdapter extends BaseAdapter {

		private List<ShippingType> mList;
		private Context mContext;

		public ShippingAdapter(List<ShippingType> list, Context context) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ShippingType getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShippingType shippingType = mList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating against the parent without attaching keeps the row layout's own layout
				// params.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_select_shipping_type, parent,
						false);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(shippingType.getShip_name());
			return convertView;
		}

		class ViewHolder {
			private TextView tv_name;
		}
	}

	public interface OnShippingTypeSelectedListener {
		public void onSelected(ShippingType shippingType);
	}
}
