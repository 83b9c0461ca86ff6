/*
 * Side menu with two tabs switched by a RadioGroup: a goods category list and a brand page. Each
 * view creation fetches categories through Volley behind a non-cancelable loading dialog keyed by
 * the request path, and a successful answer refills the shared list that CategoryAdapter shows. A
 * tapped category opens CategorySalesActivity; the brand tab adds a BrandFragment on its first
 * selection only. The left title button finishes the host activity.
 */
package com.android.xwtech.o2o.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.CategorySalesActivity;
import com.android.xwtech.o2o.model.GoodsCategory;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 右侧菜单：商品分类与品牌
 */
public class RightMenuFragment extends BaseTitleFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Serves as the loading dialog's tag, so show and dismiss must use the same string.
	 */
	private static final String REQUEST_TAG_CATEGORY = "goods/category/get";

	private ListView mLvCategory;
	private View mLayoutBrand;
	/**
	 * Read by mAdapter; it is cleared and refilled in place, never replaced, so the adapter keeps
	 * seeing the current categories.
	 */
	private List<GoodsCategory> mCategories;
	private CategoryAdapter mAdapter;
	private BrandFragment mBrandFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_right_menu, container, false);
		initTitleBar(view, null, R.drawable.btn_back_selector, null, NO_RES_ID);

		mLayoutBrand = view.findViewById(R.id.layout_brand);
		RadioGroup rgMenu = (RadioGroup) view.findViewById(R.id.rg_right_menu);
		rgMenu.setOnCheckedChangeListener(this);

		mLvCategory = (ListView) view.findViewById(R.id.lv_category);
		mCategories = new ArrayList<GoodsCategory>();
		mAdapter = new CategoryAdapter(getActivity(), mCategories);
		mLvCategory.setAdapter(mAdapter);
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsCategory category = mCategories.get(position);
				Intent intent = new Intent(getActivity(), CategorySalesActivity.class);
				// The extras go under literal keys, so a rename has to match the keys
				// CategorySalesActivity reads.
				intent.putExtra("BUNDLE_KEY_CAT_ID", category.getGc_id());
				intent.putExtra("BUNDLE_KEY_TITLE", category.getGc_name());
				startActivity(intent);
			}
		});

		getCategories();
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_brand) {
			// 品牌页第一次显示时才加载
			if (mBrandFragment == null) {
				mBrandFragment = new BrandFragment();
				// Added through the child fragment manager into layout_brand once; later tab
				// switches only toggle visibility, so the brand page keeps what it loaded.
				getChildFragmentManager().beginTransaction().add(R.id.layout_brand, mBrandFragment).commit();
			}
			mLvCategory.setVisibility(View.GONE);
			mLayoutBrand.setVisibility(View.VISIBLE);
		} else {
			mLayoutBrand.setVisibility(View.GONE);
			mLvCategory.setVisibility(View.VISIBLE);
		}
	}

	private void getCategories() {
		showLoadingDialog(REQUEST_TAG_CATEGORY, false);
		Request<JSONObject> request = RequestCreator.goodsCategory(null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				// Dismissed before parsing so the dialog closes whether or not the body parses.
				dismissLoadingDialog(REQUEST_TAG_CATEGORY);
				try {
					// Only a success status updates the list; any other code, or a JSON or Gson
					// error, leaves the previous categories shown.
					if (result.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						List<GoodsCategory> categories = new Gson().fromJson(result.getString("data"),
								new TypeToken<List<GoodsCategory>>() {}.getType());
						mCategories.clear();
						mCategories.addAll(categories);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(this, error);
				// A network error also has to close the dialog, since it was shown as
				// non-cancelable.
				dismissLoadingDialog(REQUEST_TAG_CATEGORY);
			}
		});
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
	}

	@Override
	protected String getCustomTitle() {
		return "分类";
	}

	@Override
	protected void titleLeftButtonEvent() {
		// The left title button closes the whole host activity, not just this fragment.
		getActivity().finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}

	class CategoryAdapter extends BaseAdapter {

		private List<GoodsCategory> mList;
		private Context mContext;

		public CategoryAdapter(Context context, List<GoodsCategory> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_category, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_categroy_name);
			tv.setText(mList.get(position).getGc_name());
			return convertView;
		}
	}
}
