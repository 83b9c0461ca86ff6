/*
 * Hosts a RightMenuFragment. onCreate inflates activity_right_menu and adds a new fragment
 * instance into its R.id.container view in one committed transaction.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.fragment.RightMenuFragment;

public class RightMenuActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_right_menu);
		RightMenuFragment rightMenuFragment = new RightMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, rightMenuFragment).commit();
	}
}
