/*
 * Lists self-pickup stores near the device and returns the tapped one to the caller as an OK
 * result. getStore sends MainApplication.sMapX and sMapY to stores/mall/get. The reply is a list
 * of malls, each with a group of stores, and it is flattened into mStores, with each store stamped
 * with its mall's name and distance. An optional id extra selects which row is drawn highlighted.
 * Pull-to-refresh clears the list and fetches it again; loading more is turned off.
 */
package com.android.xwtech.o2o.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.SelfTakeMall;
import com.android.xwtech.o2o.model.SelfTakeStore;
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

public class SelectStoreActivity  extends BaseTitleActivity  implements XListView.IXListViewListener{

    private XListView mLvStore;
    /**
     * Flattened stores from every mall, shared by reference with SelfTakeStoreAdapter.
     */
    private List<SelfTakeStore> mStores;
    private SelfTakeStoreAdapter mAdapter;

    public static final String EXTRA_KEY_ID = "id";
    public static final String EXTRA_RESULT_KEY = "result_key";

    /**
     * Stays null when no id extra is passed, and then no row is highlighted.
     */
    private String mStoreId;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey(EXTRA_KEY_ID)){
            mStoreId = extras.getString(EXTRA_KEY_ID);
        }
        // initView creates mStores and mAdapter, which getStore fills and notifies, so it must
        // come first.
        initView();
        getStore();
    }


    private void initView() {
        initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
        mLvStore = (XListView) findViewById(R.id.listView);
        mLvStore.setXListViewListener(this);
        mLvStore.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, matching the empty onLoadMore.
        mLvStore.setPullLoadEnable(false);
        mStores = new ArrayList<SelfTakeStore>();
        mAdapter = new SelfTakeStoreAdapter(SelectStoreActivity.this, mStores);
        mLvStore.setAdapter(mAdapter);
        mLvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the list's header views
                SelfTakeStore store = mStores.get(position - mLvStore.getHeaderViewsCount());
                Intent intent = new Intent();
                // The chosen SelfTakeStore, already carrying its mall name and distance, goes back
                // under EXTRA_RESULT_KEY.
                intent.putExtra(EXTRA_RESULT_KEY, store);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

    }

    @Override
    protected String getCustomTitle() {
        return "请选择自提门店";
    }

   @Override
    protected void titleLeftButtonEvent() {
        finish();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void titleRightButtonEvent() {

    }

    /**
     * Appends to mStores without clearing it, so callers that reload must clear first, as
     * onRefresh does.
     */
    private void getStore(){
        // A null X coordinate only shows a toast; the request is still sent with whatever sMapX
        // and sMapY hold.
        if (MainApplication.sMapX == null) {
            ToastUtils.showToast(getBaseContext(), "未能获取位置信息");
        }
        BaseCustomRequest<JSONObject> request = RequestCreator.getStoreList(MainApplication.sMapX, MainApplication.sMapY, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("///////"+response.toString());
                    // Only a status_code of 200 fills the list.
                    if(response.getInt("status_code")==StatusCode.STATUS_CODE_SUCCESS){
                         List<SelfTakeMall> malls = new Gson().fromJson(response.getString("data"), new TypeToken<List<SelfTakeMall>>(){}.getType());
                         for(SelfTakeMall mall: malls){
                         // Malls whose mall_group is null or empty add no rows.
                         if(mall.getMall_group()!=null && mall.getMall_group().size() >0){
                                 // each store carries the name and distance of its mall
                                 for(SelfTakeStore store: mall.getMall_group()){
                                     store.setMall_name(mall.getMall_name());
                                     store.setMall_distance(mall.getMall_distance());
                                     // Two malls with 2 and 1 stores give 3 rows: mall order is
                                     // kept, and each mall's stores follow in their group order.
                                     mStores.add(store);
                                 }
                            }
                         }
                         mAdapter.notifyDataSetChanged();
                         mLvStore.stopLoadMore();
                         mLvStore.stopRefresh();
                    } else {
                         mLvStore.stopLoadMore();
                         mLvStore.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure stops the spinners and tells the user to check the
                        // connection; the list keeps its current rows.
                        mLvStore.stopLoadMore();
                        mLvStore.stopRefresh();
                        ToastUtils.showToast(getBaseContext(), "网络请求失败，请检查网络是否连接");
                    }
                });

        request.init(this, "stores/mall/get");
        addRequest(request, true,true);
    }

    @Override
    public void onRefresh() {
        // Without this clear, getStore would append a second copy of every store.
        mStores.clear();
        mAdapter.notifyDataSetChanged();
        getStore();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Shows each store's name, address, phone and mall distance, and highlights the row whose
     * st_id equals mStoreId.
     */
    class SelfTakeStoreAdapter extends BaseAdapter {

        private Context mContext;
        private List<SelfTakeStore> mList;

        public SelfTakeStoreAdapter(Context context, List<SelfTakeStore> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SelfTakeStore store = mList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_self_take_store, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_receiver_telephone);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_receiver_distance);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(store.getSt_name());
            holder.tv_address.setText(store.getSt_address());
            holder.tv_tel.setText(store.getSt_tel());
            // With no X coordinate, the distance field is INVISIBLE, so it keeps its space in the
            // row.
            if (TextUtils.isEmpty(MainApplication.sMapX)) {
                holder.tv_distance.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_distance.setVisibility(View.VISIBLE);
                holder.tv_distance.setText("距您" + store.getMall_distance());
            }
            holder.tv_distance.setText("距您" + store.getMall_distance());
            // The null check comes first, so when no id was passed every row takes the plain look.
            if(mStoreId !=null && store.getSt_id().equals(mStoreId)){
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.red_f12e7f));
                holder.tv_name.setTextColor(getResources().getColor(R.color.white_f4f1f2));
                holder.tv_address.setTextColor(getResources().getColor(R.color.white_f4f1f2));
                holder.tv_tel.setTextColor(getResources().getColor(R.color.white_f4f1f2));
                holder.tv_distance.setTextColor(getResources().getColor(R.color.white_f4f1f2));
            }else{
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white_ffffff));
                holder.tv_name.setTextColor(getResources().getColor(R.color.text_black_535353));
                holder.tv_address.setTextColor(getResources().getColor(R.color.text_black_535353));
                holder.tv_tel.setTextColor(getResources().getColor(R.color.text_black_535353));
                holder.tv_distance.setTextColor(getResources().getColor(R.color.text_black_535353));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_address;
            TextView tv_tel;
            TextView tv_distance;
        }

    }


}
