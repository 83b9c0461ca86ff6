/*
 * Floating buttons for the user center, the cart and a scanner, plus a dot shown when the
 * signed-in user's cart is not empty. The cart count is fetched on creation and again on every
 * resume while a user is signed in. Tapping the cart with no user opens login and sets
 * mCartAfterLogin. After login the cart opens either from onActivityResult on RESULT_OK or from
 * onResume if the flag is still set, and both paths clear the flag so the cart opens once.
 */
package com.android.xwtech.o2o.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.LoginActivity;
import com.android.xwtech.o2o.activity.ShoppingCartActivity;
import com.android.xwtech.o2o.activity.UserCenterActivity;
import com.android.xwtech.o2o.model.CartGoods;
import com.android.xwtech.o2o.model.CartNumber;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.zxing.MipcaActivityCapture;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingWindowFragment extends Fragment implements View.OnClickListener{

	private static final String TAG_CART_LIST = "cart_list";
	/**
	 * Also sent to the login screen as the "which_start" extra.
	 */
	public static final int REQUEST_CODE_LOGIN = 1001;
	private ImageView mCartDian;
	// 购物车里的商品list
	private List<CartGoods> cartData;
	/**
	 * Last count from the server; above 0 shows the dot.
	 */
	private int number;
	// 未登录时点了购物车：登录回来后进入购物车（嵌套的fragment收不到onActivityResult）
	private boolean mCartAfterLogin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View convertView=inflater.inflate(R.layout.fragment_floating_window, container, false);
		ImageButton ibnUserCenter=(ImageButton) convertView.findViewById(R.id.ibn_user_center);
		ImageButton ibnCart=(ImageButton) convertView.findViewById(R.id.ibn_cart);
		ImageButton ibnScan=(ImageButton) convertView.findViewById(R.id.ibn_scan);
		mCartDian=(ImageView) convertView.findViewById(R.id.cart_dot);
		
		// With no signed-in user no count is requested and the dot keeps its layout state.
		UserInfo userInfo=MainApplication.getInstance().getUserinfo();
        //动态获取购物车商品数量
		if(userInfo != null)
		{
			getCartNumber(userInfo.getU_id());
		}
		
		ibnUserCenter.setOnClickListener(this);
		ibnCart.setOnClickListener(this);
		ibnScan.setOnClickListener(this);

		return convertView;
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.ibn_user_center:   //个人中心
			
			Intent intent=new Intent(getActivity(),UserCenterActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.ibn_cart: //购物车
			
			UserInfo userInfo=MainApplication.getInstance().getUserinfo();
			
			if(userInfo != null)
			{
				startActivity(new Intent(getActivity(),ShoppingCartActivity.class));
			}else
			{
				Intent intentLogin=new Intent(getActivity(),LoginActivity.class);
				intentLogin.putExtra("which_start", REQUEST_CODE_LOGIN);
				// Set before login starts so onResume can still open the cart if onActivityResult
				// never arrives here.
				mCartAfterLogin = true;
				startActivityForResult(intentLogin,REQUEST_CODE_LOGIN);
				
				ToastUtils.showToast(getActivity(), "尚未登录，请先登录..");
				
			}
			
			break;
			
		case R.id.ibn_scan:
			
			Intent intentScan = new Intent();  
			intentScan.setClass(getActivity(), MipcaActivityCapture.class);  
			startActivity(intentScan);  
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Requests the cart count for uid; on a success status the "data" object gives the count, and
	 * the dot is VISIBLE above 0 and INVISIBLE otherwise. Other statuses, JSON errors and network
	 * errors leave the dot as it was.
	 */
	private void getCartNumber(int uid){
		final BaseCustomRequest<JSONObject> request = RequestCreator.CartNumber(uid,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {				
						try {
							System.out.println(response.toString());

							if(response.getInt("status_code")==StatusCode.STATUS_CODE_SUCCESS)
							{
								Gson gson = new Gson();
								CartNumber cart_number= gson.fromJson(response.getString("data"), CartNumber.class);
								
								number = cart_number.getNum();
								if(number > 0){
									mCartDian.setVisibility(View.VISIBLE);
								}else{
									mCartDian.setVisibility(View.INVISIBLE);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) { 
					}
				});
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first so the onResume that follows does not open the cart a second time.
		mCartAfterLogin = false;
		
		if(requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK)
		{
			startActivity(new Intent(getActivity(),ShoppingCartActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		UserInfo userInfo=MainApplication.getInstance().getUserinfo();
		
		if(userInfo != null)
		{
			getCartNumber(userInfo.getU_id());
			// Opens the cart when a login finished but onActivityResult did not clear the flag.
			if (mCartAfterLogin) {
				startActivity(new Intent(getActivity(),ShoppingCartActivity.class));
			}
		}
		// Cleared in every case, so an abandoned login does not open the cart on a later resume.
		mCartAfterLogin = false;
	}
	

}
