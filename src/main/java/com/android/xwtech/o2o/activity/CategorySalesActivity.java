/*
 * Hosts CategorySalesFragment. It copies the category id and title from the launching intent's
 * extras (keys BUNDLE_KEY_CAT_ID and BUNDLE_KEY_TITLE) into the fragment's arguments under cat_id
 * and title.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.fragment.CategorySalesFragment;

public class CategorySalesActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CategorySalesFragment category_fragment = new CategorySalesFragment();
        Bundle bundle = new Bundle();
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        bundle.putString("cat_id", this.getIntent().getExtras().getString("BUNDLE_KEY_CAT_ID"));
        bundle.putString("title", this.getIntent().getExtras().getString("BUNDLE_KEY_TITLE"));
        category_fragment.setArguments(bundle);
        // Added on the first onCreate only: a recreation restores the fragment already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, category_fragment).commit();
        }
    }
}
