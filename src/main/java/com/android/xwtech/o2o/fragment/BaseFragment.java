package com.android.xwtech.o2o.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.xwtech.o2o.dialog.LoadingDialogFragment;

/**
 * Base of the app's fragments: a loading dialog keyed by a tag, shown in this fragment's own
 * fragment manager, so any FragmentActivity can host it.
 */
public class BaseFragment extends Fragment {

	/**
	 * Shows a LoadingDialogFragment under tag unless one is already there. The calls come from
	 * Volley listeners that can answer after the fragment has left its host, hence the isAdded
	 * check here and in dismissLoadingDialog.
	 */
	protected void showLoadingDialog(String tag, boolean cancelable) {
		// Listener callbacks can arrive after the fragment has been removed, when
		// getFragmentManager() no longer serves it.
		if (!isAdded()) {
			return;
		}
		FragmentManager manager = getFragmentManager();
		// One dialog per tag; a second call with the same tag adds nothing.
		if (manager.findFragmentByTag(tag) == null) {
			DialogFragment fragment = new LoadingDialogFragment();
			fragment.setCancelable(cancelable);
			// Responses can arrive after onSaveInstanceState, where a plain commit would throw.
			manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
	}

	protected void dismissLoadingDialog(String tag) {
		if (!isAdded()) {
			return;
		}
		// instanceof also covers null, when no dialog with this tag is shown.
		Fragment df = getFragmentManager().findFragmentByTag(tag);
		if (df instanceof DialogFragment) {
			((DialogFragment) df).dismissAllowingStateLoss();
		}
	}
}
