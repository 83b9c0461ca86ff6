/*
 * Shows a form for adding a delivery address, with three chained spinners for province, city and
 * county backed by a local region database, and saves the result through a network request. The
 * spinner listeners map each chosen name back to an id and refill the next spinner's list from
 * that id. The save button reads the text fields, validates them, then sends the address with the
 * current user's id and the three region ids. A success status closes the screen with RESULT_OK.
 * When started from order checkout, leaving without saving is blocked.
 */
package com.android.xwtech.o2o.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.AddressSelectAdapter;
import com.android.xwtech.o2o.dao.DBManager;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址新增
 * */
public class AddressAddActivity extends BaseTitleActivity {

	private EditText mReceiverEditText;
	private EditText mTelephoneEditText;
	private EditText mCodeEditText;
	private EditText mDetailedAddressEditText;
	/**
	 * Region ids set by the spinner listeners from reverseQuery; they stay 0 until a listener
	 * fires, and are sent as they stand.
	 */
	private int shengId;
	private int shiId;
	private int quId;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner countySpinner;
	
	private String mReceiver;
	private String mReceiverTelphone;
	private String mCode;
	private String mReceiveDetailedAdress;
	public static final int EXTRA_START_ORDER_CHECK_OUT = 1;
	public static final String EXTRA_KEY_START = "start";
	/**
	 * Stays -1 unless the launching intent carries the "start" extra; only the value 1 (checkout)
	 * changes the title bar and back behaviour.
	 */
	private int mStart = -1;

	AddressSelectAdapter provinceAdapter = null;
	AddressSelectAdapter cityAdapter = null;
	AddressSelectAdapter countyAdapter = null;
	/**
	 * These lists are handed to the adapters and then cleared and refilled in place, so each
	 * adapter shows the new contents after notifyDataSetChanged.
	 */
	private List<String> shengAdapterList = new ArrayList<String>();
	private List<String> shiAdapterList = new ArrayList<String>();
	private List<String> quAdapterList = new ArrayList<String>();
	private DBManager dbManager = null;

	static int provincePosition = 3;
	private String rname;
	private int rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is read before init() because the title bar choice in init() depends on
		// mStart.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(EXTRA_KEY_START)) {
			mStart = getIntent().getExtras().getInt(EXTRA_KEY_START);
		}
		setContentView(R.layout.activity_address_add);
		init();
	}

	private void init() {
		// From checkout, the back icon is left out. onBackPressed also refuses to leave, so the
		// user must save an address to exit.
		if (mStart == EXTRA_START_ORDER_CHECK_OUT) {
			initTitleBar(null, NO_RES_ID, "保存   ", NO_RES_ID);
		} else {
			initTitleBar(null, R.drawable.btn_back_selector, "保存   ", NO_RES_ID);
		}
		mReceiverEditText = (EditText) findViewById(R.id.receiver_edittext);
		mTelephoneEditText = (EditText) findViewById(R.id.receiver_phone_edittext);
		mCodeEditText = (EditText) findViewById(R.id.code_edittext);
		mDetailedAddressEditText = (EditText) findViewById(R.id.send_detailed_address_edittext);
		provinceSpinner = (Spinner) findViewById(R.id.sheng_spinner);
		citySpinner = (Spinner) findViewById(R.id.shi_spinner);
		countySpinner = (Spinner) findViewById(R.id.qu_spinner);
		loadSpinner();
	}

	private void loadSpinner() {
		dbManager = new DBManager(getApplicationContext(),
				DBManager.DataType.Internal);
		// 设置省的适配器
		provinceAdapter = new AddressSelectAdapter(getApplicationContext(), shengAdapterList);
		
		provinceSpinner.setAdapter(provinceAdapter);
		shengAdapterList.clear();
		// Argument 1 yields the province names. The same call later takes the chosen province or
		// city id and returns that region's children.
		shengAdapterList.addAll(dbManager.queryAddress(1));
		provinceAdapter.notifyDataSetChanged();
		//初始化市的适配器
		cityAdapter = new AddressSelectAdapter(
				getApplicationContext(), shiAdapterList);
		citySpinner.setAdapter(cityAdapter);
		//市区的适配器
		countyAdapter = new AddressSelectAdapter(
				getApplicationContext(), quAdapterList);
		countySpinner.setAdapter(countyAdapter);

		// 省的选择监听
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener keeps only the displayed name, so reverseQuery turns it back into
				// an id at level 1. The shared rname and rid fields are overwritten by every
				// listener.
				rname = provinceAdapter.getItem(position);
				rid = dbManager
						.reverseQuery(rname, 1);
				shengId =rid;
				cityAdapter = new AddressSelectAdapter(
						getApplicationContext(), shiAdapterList);
				citySpinner.setAdapter(cityAdapter);
				// Clearing before refilling drops the old cities, so the city list only ever holds
				// children of the current province.
				shiAdapterList.clear();
				shiAdapterList.addAll(dbManager.queryAddress(rid));
				cityAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//市的选择监听
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern one level down: the chosen city name becomes shiId, and that id
				// selects the county list.
				rname = cityAdapter.getItem(position);
				rid = dbManager
						.reverseQuery(rname, 2);
				shiId =rid;
				System.out.println("__shi___" + rid);
				countyAdapter = new AddressSelectAdapter(
						getApplicationContext(), quAdapterList);
				countySpinner.setAdapter(countyAdapter);
				quAdapterList.clear();
				quAdapterList.addAll(dbManager.queryAddress(rid));
				countyAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//区的选择监听
		countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Sets quId from the county name. It uses the same reverseQuery call shape as the
				// city listener.
				rname = countyAdapter.getItem(position);
				rid = dbManager
						.reverseQuery(rname, 2);
				quId = rid;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
	}

	/**
	 * Must run before judgeInput, which reads these fields. An empty box yields "" rather than
	 * null, which is what judgeInput compares against.
	 */
	private void getAddressInfo() {
		mReceiver = mReceiverEditText.getText().toString();
		mReceiverTelphone = mTelephoneEditText.getText().toString();
		mCode = mCodeEditText.getText().toString();
		mReceiveDetailedAdress = mDetailedAddressEditText.getText().toString();
	}

	private void saveOrChangeAddress(int uid, String name, int province, int city,
			int area, String detailAddress, String phone, String code, String usid){
		Request<JSONObject> request = RequestCreator.saveOrChangeAddress(uid, name, province,
				city, area, detailAddress, phone, code, usid,
				
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try {
						// Only a success status closes the screen. Any other status leaves the
						// form open with no message. A missing or non-integer "status_code" lands
						// in the catch and is only logged.
						if(response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS){
						// Both branches report RESULT_OK and finish. The checkout branch also
						// attaches an empty Intent as result data.
						if(mStart == EXTRA_START_ORDER_CHECK_OUT){
							Intent data = new Intent();
							setResult(RESULT_OK, data);
							finish();
						}else{
							setResult(RESULT_OK);
							finish();
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network failure, a toast asks the user to check the connection, and the
					// form stays open for another try.
					ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
				}
				
			});
		NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
	}
	
	@Override
	protected String getCustomTitle() {
		return "新增地址";
	}

	@Override
	protected void onDestroy() {
		// The region database stays open while the form is, as a failed save leaves it in use.
		dbManager.close();
		super.onDestroy();
	}

	@Override
	protected void titleLeftButtonEvent() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// From checkout, back only shows a prompt to add an address. Otherwise normal back
		// handling closes the screen.
		if (mStart == EXTRA_START_ORDER_CHECK_OUT) {
			ToastUtils.showToast(getApplicationContext(),
					"请添加收获地址");
		}else {
			super.onBackPressed();
		}
	}
	@Override
	protected void titleRightButtonEvent() {
		getAddressInfo();
		// No request is sent unless every check passes. The region ids are not checked, so
		// unselected levels go out as 0.
		if (judgeInput()) {
			UserInfo userInfo = MainApplication.getInstance().getUserinfo();
			// The user id comes from the application's stored user info. The last argument is
			// always the string "0".
			saveOrChangeAddress(userInfo.getU_id(), mReceiver, shengId, shiId ,quId,mReceiveDetailedAdress, mReceiverTelphone, mCode, "0");
		}
	}

	private boolean judgeInput() {
		// Checks run in order: phone empty, phone length not exactly 11, receiver empty, detailed
		// address empty. For example, a 10-character phone fails the second check. The first
		// failure shows its toast and returns false. The code field is never checked.
		if(mReceiverTelphone.equals("")){
			Toast.makeText(getApplicationContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(mReceiverTelphone.length() != 11){
			Toast.makeText(getApplicationContext(), "电话号码必须为11位", Toast.LENGTH_SHORT).show();
		}else if(mReceiver.equals("")){
			Toast.makeText(getApplicationContext(), "收货人不能为空", Toast.LENGTH_SHORT).show();
		}else if(mReceiveDetailedAdress.equals("")){
			Toast.makeText(getApplicationContext(), "详细地址不能为空", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
}
