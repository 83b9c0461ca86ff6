package com.android.xwtech.o2o.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.xwtech.o2o.R;

/**
 * Title, message and two fixed buttons, 确定 and 取消. The listeners dismiss the dialog themselves;
 * a null cancel listener leaves the cancel button just closing it.
 */
public class CommonDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Set only through init, which must run before the dialog is shown.
	 */
	private String mTitle;
	private String mMessage;
	private View.OnClickListener mOnConfirm;
	private View.OnClickListener mOnCancel;

	private Button mBtnConfirm;

	/** Stores the texts and listeners only; the views are made when the dialog is shown. */
	public void init(String title, String message, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
		mTitle = title;
		mMessage = message;
		mOnConfirm = onConfirm;
		mOnCancel = onCancel;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog only carries the style; its content is the view from onCreateView.
		return new Dialog(getActivity(), R.style.custom_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_common, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(mTitle);
		((TextView) view.findViewById(R.id.tv_message)).setText(mMessage);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the confirm button counts as cancel.
		View.OnClickListener listener = v == mBtnConfirm ? mOnConfirm : mOnCancel;
		if (listener != null) {
			listener.onClick(v);
		} else {
			// With a listener set, closing the dialog is up to that listener.
			dismiss();
		}
	}
}
