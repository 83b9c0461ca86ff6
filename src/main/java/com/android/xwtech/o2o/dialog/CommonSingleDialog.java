package com.android.xwtech.o2o.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.xwtech.o2o.R;

/**
 * Title, message and one button with the caller's text. An empty title is hidden. The listener
 * dismisses the dialog itself; without one the button just closes it.
 */
public class CommonSingleDialog extends DialogFragment implements View.OnClickListener {

	private String mTitle;
	private String mMessage;
	private String mButtonText;
	private View.OnClickListener mOnButton;

	/** Stores the texts and listener only; the views are made when the dialog is shown. */
	public void init(String title, String message, String buttonText, View.OnClickListener onButton) {
		// Set only here, so init must run before the dialog is shown.
		mTitle = title;
		mMessage = message;
		mButtonText = buttonText;
		mOnButton = onButton;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.custom_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_common_single, container, false);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(mTitle);
		// Hidden for null or empty; the message is always shown.
		tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_message)).setText(mMessage);
		Button button = (Button) view.findViewById(R.id.btn_single);
		button.setText(mButtonText);
		button.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (mOnButton != null) {
			// With a listener set, closing the dialog is up to that listener.
			mOnButton.onClick(v);
		} else {
			dismiss();
		}
	}
}
