/*
 * Shows one saved delivery address, lets the user edit it, and lets the user delete it or make it
 * the shipping address. onCreate reads the address id from the "us_id" extra and requests its
 * details. The success callback fills the text fields, stores the province, city and district ids,
 * and then calls loadSpinner, which fills three cascading spinners from the local DBManager region
 * data. The title bar's right button switches editMode from view (0) to edit (1); in edit mode it
 * validates and posts the fields, and only a successful save response returns the screen to view
 * mode. Delete and set-as-shipping each send a request and finish the activity with RESULT_OK.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.PreferencesHelper;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.AddressSelectAdapter;
import com.android.xwtech.o2o.dao.DBManager;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.model.AddressDetails;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：地址编辑
 */

public class AddressEditManageActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Holds the delete control, shown only while the screen is in view mode (editMode == 0).
     */
    private Button mDeleteButton;
    /**
     * Sends the shown address as the shipping address. Like the delete button, it is hidden while
     * editing and shown again after a successful save.
     */
    private Button mCloseSiteButton;
    private EditText mReceiverEditText;  //收货人
    private EditText mTelephoneEditText;  //电话号码
    private EditText mCodeEditText;  //邮编
    private EditText mDetailedAddressEditText;  //详细地址
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner countySpinner;
    /**
     * Each adapter wraps the matching list below. The lists are changed in place and the adapter
     * is notified. The city and county adapters are recreated whenever a higher level changes.
     */
    AddressSelectAdapter provinceAdapter = null;
    AddressSelectAdapter cityAdapter = null;
    AddressSelectAdapter countyAdapter = null;
    /**
     * Region names for province, city and county, loaded from DBManager by parent id: provinces
     * are the children of 1, cities the children of shengId, and counties the children of shiId.
     */
    private List<String> shengAdapterList = new ArrayList<String>();
    private List<String> shiAdapterList = new ArrayList<String>();
    private List<String> quAdapterList = new ArrayList<String>();
    //网络
    private int uid;  //用户id
    private String mReceiver;  //收货人
    private String mReceiverTelphone;  //收货人电话
    /**
     * Region ids of the address. They are first set from the server response, then overwritten by
     * the spinner listeners, and sent as they stand by saveOrChangeAddress.
     */
    private int shengId;  //省的id
    private int shiId;  //市的id
    private int quId;  //区的id
    private String mCode;   //邮编
    private String mReceiveDetailedAdress;  //收货人详细地址
    /**
     * Scratch values shared by the spinner listeners: rname holds the selected name and rid the id
     * that reverseQuery resolves for it.
     */
    private int rid;//地址id
    private int statusCode;
    /**
     * Address id kept as text. It is compared as text against close_usid and converted with
     * Integer.valueOf before delete and set-as-shipping.
     */
    private String usid;  //地址id
    private String rname;  //地址名称
    /**
     * 0 is view mode and 1 is edit mode. titleRightButtonEvent moves 0 to 1, and a successful save
     * response moves 1 back to 0.
     */
    private int editMode = 0;
    /**
     * Id most recently set as the shipping address by setShipAddress in this activity; it stays 0
     * until then.
     */
    private int close_usid = 0;
    /**
     * Tag passed to request.init for every request this screen sends.
     */
    private static final String DIALOG_TAG_ADDRESS = "dialog_address";
    private DBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit_manage);
        usid = getIntent().getStringExtra("us_id");
        init();
    }

    /**
     * 控件初始化
     */
    private void init() {
        initTitleBar(null, R.drawable.btn_back_selector, "编辑   ", NO_RES_ID);
        mReceiverEditText = (EditText) findViewById(R.id.receiver_edittext);
        mTelephoneEditText = (EditText) findViewById(R.id.receiver_phone_edittext);
        mCodeEditText = (EditText) findViewById(R.id.code_edittext);
        mDetailedAddressEditText = (EditText) findViewById(R.id.send_detailed_address_edittext);
        provinceSpinner = (Spinner) findViewById(R.id.sheng_spinner);
        citySpinner = (Spinner) findViewById(R.id.shi_spinner);
        countySpinner = (Spinner) findViewById(R.id.qu_spinner);

        mDeleteButton = (Button) findViewById(R.id.delete_address_button);
        mCloseSiteButton = (Button) findViewById(R.id.accepted_button);
        mDeleteButton.setOnClickListener(this);
        mCloseSiteButton.setOnClickListener(this);
        usid = this.getIntent().getStringExtra("us_id");
        // Must be created before getAddressDetails, because that request's success callback calls
        // loadSpinner, which queries this database.
        dbManager = new DBManager(getApplicationContext(),DBManager.DataType.Internal);

        //网络请求数据
        getAddressDetails(usid);
    }
    /**
     *  反向查询地址
     */
    public int queryPosition(List<String> list,String address) {
        // Linear search that returns list.size() when the address is not found, so callers get an
        // index one past the last item.
        int i=0;
        // address must not be null, since equals is called on it. For the list [A, B, C], "B"
        // stops the loop at i = 1, and "D" runs it to 3.
        int k = list.size();
        while (i < k && !address.equals(list.get(i))) {
            i++;
        }
        System.out.println("i------" + i);
        return i;
    }
    /**
     * Called once from the details callback, after shengId, shiId and quId are set. Each list is
     * filled after setAdapter and then followed by notifyDataSetChanged, so the adapter sees the
     * new items. Each spinner is then positioned by turning the stored id back into a name with
     * queryAddressByRid and finding that name's index with queryPosition.
     */
    private void loadSpinner(){
        //省级
        provinceAdapter = new AddressSelectAdapter(getApplicationContext(), shengAdapterList);
        provinceSpinner.setAdapter(provinceAdapter);
        // These lists are appended to, not cleared, so they start from whatever they already hold.
        shengAdapterList.addAll(dbManager.queryAddress(1));
        provinceAdapter.notifyDataSetChanged();
        //市级
        cityAdapter = new AddressSelectAdapter(getApplicationContext(), shiAdapterList);
        citySpinner.setAdapter(cityAdapter);
        shiAdapterList.addAll(dbManager.queryAddress(shengId));
        cityAdapter.notifyDataSetChanged();
        //区级
        countyAdapter = new AddressSelectAdapter(getApplicationContext(), quAdapterList);
        countySpinner.setAdapter(countyAdapter);
        quAdapterList.addAll(dbManager.queryAddress(shiId));
        countyAdapter.notifyDataSetChanged();
        // The true argument animates the selection change.
        provinceSpinner.setSelection(queryPosition(shengAdapterList,dbManager.queryAddressByRid(shengId)),true);

        citySpinner.setSelection(queryPosition(shiAdapterList,dbManager.queryAddressByRid(shiId)), true);

        countySpinner.setSelection(queryPosition(quAdapterList,dbManager.queryAddressByRid(quId)),true);

        //省
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a province resolves its id with reverseQuery at level 1, stores it in
                // shengId, and reloads the city list for that id. The county list and shiId keep
                // their values until a city is chosen.
                rname = provinceAdapter.getItem(position);
                rid = dbManager.reverseQuery(rname,1);
                shengId = rid;
                //shi
                cityAdapter = new AddressSelectAdapter(getApplicationContext(), shiAdapterList);
                citySpinner.setAdapter(cityAdapter);
                shiAdapterList.clear();
                shiAdapterList.addAll(dbManager.queryAddress(rid));
                cityAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //市
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the city id, stores it in shiId, and reloads counties the same way the
                // province listener reloads cities.
                rname = cityAdapter.getItem(position);
                rid = dbManager.reverseQuery(rname,2);
                shiId = rid;
                System.out.println("__shi___" + rid);
                //QU
                countyAdapter = new AddressSelectAdapter(getApplicationContext(), quAdapterList);
                countySpinner.setAdapter(countyAdapter);
                quAdapterList.clear();
                quAdapterList.addAll(dbManager.queryAddress(rid));
                countyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //区
        countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The county is the lowest level, so this only records quId and reloads nothing.
                rname = countyAdapter.getItem(position);
                quId = dbManager.reverseQuery(rname,2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * 获得收件人输入信息
     */
    private void getAddressInfo() {
        // Copies the four text fields into the fields read by judgeInput and saveOrChangeAddress,
        // so it must run before either of them.
        mReceiver = mReceiverEditText.getText().toString();
        mReceiverTelphone = mTelephoneEditText.getText().toString();
        mCode = mCodeEditText.getText().toString();
        mReceiveDetailedAdress = mDetailedAddressEditText.getText().toString();
    }

    /**
     * 获得地址列表详情
     */
    private void getAddressDetails(String usid) {
        // Only a success status fills the form. Any other status, or a network error, leaves the
        // form and spinners empty.
        BaseCustomRequest<JSONObject> request = RequestCreator.getAddressDetails(usid, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                // Throws JSONException if "data" is missing or is not an object,
                                // which skips the rest of this block. The returned value is not
                                // used.
                                response.getJSONObject("data");
                                Gson gson = new Gson();
                                AddressDetails addressDetails = gson.fromJson(response.getString("data"), AddressDetails.class);
                                mReceiverEditText.setText(addressDetails.getUs_name());
                                mCodeEditText.setText(addressDetails.getUs_zipcode());
                                mDetailedAddressEditText.setText(addressDetails.getUs_address());
                                mTelephoneEditText.setText(addressDetails.getUs_phone());
                                //区域地址Id
                                shengId = Integer.valueOf(addressDetails.getUs_province());
                                shiId = Integer.valueOf(addressDetails.getUs_city());
                                quId = Integer.valueOf(addressDetails.getUs_district());
                                loadSpinner();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        request.init(this, DIALOG_TAG_ADDRESS);
        addRequest(request, true, true);
    }

    /**
     * 删除地址信息
     */
    private void deleteAddress(int usid) {
        // statusCode is a field, so if the response has no "status_code", the value left by an
        // earlier response (0 at first) decides whether the toast shows.
        BaseCustomRequest<JSONObject> request = RequestCreator.deleteAddress(usid,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            statusCode = response.getInt("status_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (statusCode == StatusCode.STATUS_CODE_SUCCESS) {
                            Toast.makeText(getApplicationContext(), "删除地址成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        request.init(this, DIALOG_TAG_ADDRESS);
        addRequest(request, true, true);
    }

    /**
     * 设置收货地址
     */
    private void setShipAddress(int id, final int usid) {

        // On success, stores usid in close_usid and sets the close-site preference to true. The
        // caller finishes the activity right after sending, so this callback runs after the screen
        // is closing.
        BaseCustomRequest<JSONObject> request = RequestCreator.setShipAddress(id, usid,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                                close_usid = usid;
                                PreferencesHelper.getInstance().setCloseSite(AddressEditManageActivity.this,true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        request.init(this, DIALOG_TAG_ADDRESS);
        addRequest(request, true, true);

    }

    /**
     * 配送地址保存/修改
     */
    private void saveOrChangeAddress(int id, String name, int province, int city, int area, String address,
                                     String phone, String code,String usid) {

        // On success, returns the screen to view mode: the title goes back to the edit label,
        // inputs are disabled, spinners are made unclickable, both buttons are shown, and editMode
        // becomes 0. On any other status or an error, the screen stays in edit mode so the user
        // can try again.
        BaseCustomRequest<JSONObject> request = RequestCreator.saveOrChangeAddress(id, name, province, city, area,
                address, phone, code, usid, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
                                initTitleBar(null, R.drawable.btn_back_selector, "编辑   ", NO_RES_ID);
                                mReceiverEditText.setEnabled(false);
                                mCodeEditText.setEnabled(false);
                                mDetailedAddressEditText.setEnabled(false);
                                mTelephoneEditText.setEnabled(false);
                                provinceSpinner.setClickable(false);
                                citySpinner.setClickable(false);
                                countySpinner.setClickable(false);
                                mDeleteButton.setVisibility(View.VISIBLE);
                                mCloseSiteButton.setVisibility(View.VISIBLE);
                                editMode = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        request.init(this, DIALOG_TAG_ADDRESS);
        addRequest(request, true, true);
        NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    @Override
    protected String getCustomTitle() {
        return "地址管理";
    }

    @Override
    protected void onDestroy() {
        // Closed only here, as the spinner listeners query it after any save.
        dbManager.close();
        super.onDestroy();
    }

    /**
     * 左上角返回按钮
     */
    @Override
    protected void titleLeftButtonEvent() {
        // RESULT_OK makes the address list screen reload when it resumes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 标题栏右边事件
     */
    @Override
    protected void titleRightButtonEvent() {
        // Reads the fields first so judgeInput and the save see the current text.
        getAddressInfo();
        if (editMode == 1) {
            if (judgeInput()) {
                // The logged-in user's id is sent as the id argument, and usid identifies the
                // address being changed.
                UserInfo userInfo = MainApplication.getInstance().getUserinfo();
                uid = userInfo.getU_id();
                saveOrChangeAddress(uid, mReceiver, shengId, shiId, quId,
                        mReceiveDetailedAdress, mReceiverTelphone, mCode,usid);
            }
        }
        // This is not an else, so after a save attempt editMode is still 1 and this branch is skipped.
        // Only the save callback sets editMode back to 0.
        if (editMode == 0) {
            // Entering edit mode: the title text becomes the save label, delete and
            // set-as-shipping are hidden, and the inputs and spinners are enabled.
            initTitleBar(null, R.drawable.btn_back_selector, "保存   ", NO_RES_ID);
            mDeleteButton.setVisibility(View.INVISIBLE);
            mCloseSiteButton.setVisibility(View.INVISIBLE);
            mReceiverEditText.setEnabled(true);
            mCodeEditText.setEnabled(true);
            mDetailedAddressEditText.setEnabled(true);
            mTelephoneEditText.setEnabled(true);
            provinceSpinner.setClickable(true);
            citySpinner.setClickable(true);
            countySpinner.setClickable(true);
            editMode = 1;
        }
    }

    @Override
    public void onClick(View v) {
        // Delete asks for confirmation first. Set-as-shipping sends its request and closes the
        // screen at once, without waiting for the reply.
        switch (v.getId()) {
            case R.id.delete_address_button:
                showDeleteOrderDialog();
                break;
            case R.id.accepted_button:
                UserInfo userInfo = MainApplication.getInstance().getUserinfo();
                // Integer.valueOf throws NumberFormatException if usid is null or not a number.
                setShipAddress(userInfo.getU_id(),Integer.valueOf(usid));
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 展示确定删除地址对话框
     */
    public void showDeleteOrderDialog() {
        // The confirm listener clears the close-site preference, sends the delete, sets RESULT_OK,
        // finishes the activity and dismisses the dialog.
        final CommonDialog deleteDialog = new CommonDialog();
        deleteDialog.init("提示", "您确定要删除此收货地址", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usid.equals(String.valueOf(close_usid))){
                }
                    PreferencesHelper.getInstance().setCloseSite(AddressEditManageActivity.this,false);
                deleteAddress(Integer.valueOf(usid));
                setResult(RESULT_OK);
                finish();
                deleteDialog.dismiss();
            }
        }, null);
        deleteDialog.show(getSupportFragmentManager(), "deleteDialog");
    }

    /**
     * 输入信息判断
     */
    private boolean judgeInput() {
        // Checks phone, then receiver, then detailed address, and stops at the first empty one
        // with its own toast; the postcode is not checked. These fields are null until
        // getAddressInfo runs, so it must be called first.
        if (mReceiverTelphone.equals("")) {
            Toast.makeText(getApplicationContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mReceiver.equals("")) {
            Toast.makeText(getApplicationContext(), "收货人不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mReceiveDetailedAdress.equals("")) {
            Toast.makeText(getApplicationContext(), "详细地址不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
