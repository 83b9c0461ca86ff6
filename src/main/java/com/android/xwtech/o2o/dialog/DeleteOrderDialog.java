/*
 * Shows a confirm-or-cancel dialog for deleting an order and passes every button click to one
 * listener. Both buttons route to the same onClick, so the listener tells them apart by the view's
 * id. The dialog does not dismiss itself.
 */
package com.android.xwtech.o2o.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.xwtech.o2o.R;

public class DeleteOrderDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button mSureButton, mCancleButton;
	private DeleteDialogListener listener;

	public DeleteOrderDialog(Context context) {
		super(context);
		this.context = context;
	}

	public DeleteOrderDialog(Context context, int theme, DeleteDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_order);
		mSureButton = (Button) findViewById(R.id.sure_button);
		mCancleButton = (Button) findViewById(R.id.cancle_button);
		mSureButton.setOnClickListener(this);
		mCancleButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	/**
	 * Receives the clicked button itself, either sure_button or cancle_button.
	 */
	public interface DeleteDialogListener {
		public void onClick(View view);
	}
}
