/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list and hands the tapped one
 * back to the caller as an OK result. onCreate needs an id extra: with it, the list is built and
 * loaded, and the row whose us_id matches is highlighted; without it, a toast shows and the screen
 * closes. The right title button opens AddressReceiveActivity for a result. An OK reply from it
 * sets isNeedToRefresh, and onResume reads that flag to reload. mAddress is the same list object
 * the adapter draws from, so filling or clearing it and then calling notifyDataSetChanged is what
 * updates the rows.
 */
package com.android.xwtech.o2o.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.AddressReceive;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseTitleActivity implements XListView.IXListViewListener{

    private XListView mLvAddress;
    /**
     * Passed to AddressAdapter by reference in initView, so every add or clear here changes what
     * the adapter draws.
     */
    private List<AddressReceive> mAddress;
    private AddressAdapter mAdapter;
    /**
     * Read from the launching intent and handed to the adapter, which highlights the row whose
     * us_id equals it.
     */
    private String mAddrId;

    public static final String EXTRA_KEY_ID = "id";
    public static final String EXTRA_RESULT_KEY = "result_key";
    /**
     * Tags the launch of AddressReceiveActivity so onActivityResult can tell its reply apart from
     * others.
     */
    public static final int REQUEST_CODE_SELECT = 1200;


    /**
     * Set in onActivityResult and cleared in onResume; Android delivers onActivityResult before
     * onResume when returning, so the flag is already set by the time onResume checks it.
     */
    private boolean isNeedToRefresh = false;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        // initView must run before getAddressList, since getAddressList clears mAddress and calls
        // mAdapter, both created in initView.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_KEY_ID)){
            mAddrId = getIntent().getExtras().getString(EXTRA_KEY_ID);
            initView();
            getAddressList();
        }else{
            ToastUtils.showToast(SelectAddressActivity.this,"数据错误");
            finish();
        }

    }


    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, "管理  ", NO_RES_ID);
        mLvAddress = (XListView) findViewById(R.id.listView);
        mLvAddress.setXListViewListener(this);
        // Only pull-to-refresh is turned on; onLoadMore does nothing because one request returns
        // the whole list.
        mLvAddress.setPullRefreshEnable(true);
        mLvAddress.setPullLoadEnable(false);
        mAddress = new ArrayList<AddressReceive>();
        mAdapter = new AddressAdapter(SelectAddressActivity.this, mAddress);
        // Must be set before the first getView, which compares each row's us_id against this
        // value.
        mAdapter.setChooseId(mAddrId);
        mLvAddress.setAdapter(mAdapter);
        mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the list's header views
                AddressReceive addr = mAddress.get(position - mLvAddress.getHeaderViewsCount());
                Intent intent = new Intent();
                // putExtra with an object compiles only for Serializable or Parcelable types, so
                // AddressReceive is one of these and the caller reads it back under
                // EXTRA_RESULT_KEY.
                intent.putExtra(EXTRA_RESULT_KEY, addr);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
       });
    }

    @Override
    protected String getCustomTitle() {
        return "选择收货地址";
    }

   @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {
        Intent intent = new Intent();
        intent.setClass(SelectAddressActivity.this, AddressReceiveActivity.class);
        // The reply comes back through onActivityResult under REQUEST_CODE_SELECT.
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * Empties mAddress, then sends the current user's id to users/shipping/get; on a success
     * status the parsed addresses are appended in server order and both XListView spinners are
     * stopped.
     */
    private void getAddressList(){
        mAddress.clear();
        // Needs a logged-in user held by MainApplication, since its id is the only request
        // parameter.
        int uid = MainApplication.getInstance().getUserinfo().getU_id();
        BaseCustomRequest<JSONObject> request = RequestCreator.getAddressList(uid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getInt("status_code")==StatusCode.STATUS_CODE_SUCCESS){
                         // The data field is read as a string holding a JSON array; the TypeToken
                         // keeps the AddressReceive element type, which a plain List class would
                         // lose.
                         List<AddressReceive> receives = new Gson().fromJson(response.getString("data"), new TypeToken<List<AddressReceive>>(){}.getType());
                         for(AddressReceive addr :receives){
                             mAddress.add(addr);
                         }
                         mAdapter.notifyDataSetChanged();
                         mLvAddress.stopLoadMore();
                         mLvAddress.stopRefresh();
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

        request.init(this, "users/shipping/get");
        addRequest(request, true,true);
    }

  @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only an OK reply from the address manager schedules a reload; a cancelled one leaves the
        // list untouched.
        if(requestCode ==REQUEST_CODE_SELECT && resultCode ==Activity.RESULT_OK){
            isNeedToRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the rows on screen at once, before the reply
        // arrives.
        mAddress.clear();
        mAdapter.notifyDataSetChanged();
        getAddressList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume(){
        super.onResume();
        if(isNeedToRefresh){
            // Reset before reloading so a later resume without a new OK reply doesn't fetch again.
            isNeedToRefresh = false;
            mAddress.clear();
            mAdapter.notifyDataSetChanged();
            getAddressList();
        }
    }

    /**
     * Draws each AddressReceive as name, address and phone, and marks the row matching mAddressId
     * in red with light text.
     */
    class AddressAdapter extends BaseAdapter {

        private Context mContext;
        private List<AddressReceive> mList;
        private String mAddressId;

        public AddressAdapter(Context context, List<AddressReceive> list) {
            this.mContext = context;
            this.mList = list;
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
            // Ids are just positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AddressReceive addr = mList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_address, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_receive_name);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_receive_address);
                holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_receive_phone);
                holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // equals is called on the row's us_id, so a null mAddressId matches no row and nothing
            // is highlighted.
            if(addr.getUs_id().equals(mAddressId)){
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.red_f12e7f));
                holder.iv_location.setImageResource(R.drawable.icon_location_white_big);
                holder.tv_name.setTextColor(getResources().getColor(R.color.white_f4f1f2));
                holder.tv_address.setTextColor(getResources().getColor(R.color.white_f4f1f2));
                holder.tv_tel.setTextColor(getResources().getColor(R.color.white_f4f1f2));
            }else{
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white_ffffff));
                holder.iv_location.setImageResource(R.drawable.icon_location_white_big);
                holder.tv_name.setTextColor(getResources().getColor(R.color.text_black_535353));
                holder.tv_address.setTextColor(getResources().getColor(R.color.text_black_535353));
                holder.tv_tel.setTextColor(getResources().getColor(R.color.text_black_535353));
            }
            holder.tv_name.setText(addr.getUs_name());
            holder.tv_address.setText(addr.getUs_address());
            holder.tv_tel.setText(addr.getUs_phone());

            return convertView;
        }

        class ViewHolder {
            ImageView iv_location;
            ImageView iv_choose;
            TextView tv_name;
            TextView tv_address;
            TextView tv_tel;
        }

        /**
         * Called once in initView before the adapter is attached to the list.
         */
        public void setChooseId(String id){
            mAddressId = id;
        }

    }


}
