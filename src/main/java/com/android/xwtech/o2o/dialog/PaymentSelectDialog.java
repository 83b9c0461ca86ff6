/*
 * Bottom dialog that lists PaymentType items with its inner adapter and reports the tapped one.
 * The list comes from the Serializable "data" argument, read in onCreateView, and the adapter
 * reads the mPayments field on each call, so it sees that list. The listener lives only in a field
 * set by the caller, so it has to be set before a tap arrives.
 */
package com.android.xwtech.o2o.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.PaymentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the payment types passed under the "data" argument key, laid out like
 * ShippingSelectDialog. A tap calls the listener, then dismisses.
 */
public class PaymentSelectDialog extends DialogFragment {

	/**
	 * Starts empty so the field is never null before onCreateView replaces it with the argument
	 * list.
	 */
	private List<PaymentType> mPayments = new ArrayList<PaymentType>();

	private OnPaymentTypeSelectedListener mOnPaymentTypeSelectedListener;

	public void setOnPaymentTypeSelectedListener(OnPaymentTypeSelectedListener onPaymentTypeSelectedListener) {
		this.mOnPaymentTypeSelectedListener = onPaymentTypeSelectedListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
		// Anchors the window to the bottom edge, centred across, and lets a touch outside close
		// it.
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The unchecked cast holds only if the caller stored a List of PaymentType under "data".
		mPayments = (List<PaymentType>) getArguments().getSerializable("data");
		// The shipping-selection layout is reused; its title is overwritten next for payments.
		View view = inflater.inflate(R.layout.fragment_select_shipping, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText("请选择支付方式");
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PaymentAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss, so the caller gets the choice while the dialog
				// is still attached; without a listener the tap only closes it.
				if (mOnPaymentTypeSelectedListener != null) {
					mOnPaymentTypeSelectedListener.onSelected(mPayments.get(position));
				}
				dismiss();
			}
		});
		return view;
	}

	private class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPayments.size();
		}

		@Override
		public PaymentType getItem(int position) {
			return mPayments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_select_shipping_type,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(mPayments.get(position).getPmt_name());
			return convertView;
		}
	}

	public interface OnPaymentTypeSelectedListener {
		public void onSelected(PaymentType type);
	}
}
