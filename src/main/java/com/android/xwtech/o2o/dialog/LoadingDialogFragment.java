package com.android.xwtech.o2o.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.xwtech.o2o.R;

/**
 * Spinner with "加载中..." shown while a request runs. Hosts add it under the request's tag and
 * dismiss it through findFragmentByTag.
 */
public class LoadingDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Same style as the other dialogs. Whether back can cancel it is set by the host, see
		// BaseFragment.
		return new Dialog(getActivity(), R.style.custom_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_loading, container, false);
	}
}
