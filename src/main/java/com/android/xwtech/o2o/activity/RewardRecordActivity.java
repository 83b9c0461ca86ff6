/*
 * Shows the current user's prize records in a pull-to-refresh list. onCreate, onRefresh and a tap
 * on the empty-state image all call getRewardRecordList with the user id from MainApplication. Its
 * response handler empties mRewardRecordList, parses the data array with Gson, and then either
 * fills the list through the adapter or shows the empty-state text and image. Load-more is
 * switched off.
 */
package com.android.xwtech.o2o.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.MainApplication;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.adapter.RewardRecordAdapter;
import com.android.xwtech.o2o.model.RewardRecord;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRecordActivity extends BaseTitleActivity implements XListView.IXListViewListener{
	private static final String TAG = RewardRecordActivity.class.getSimpleName();
	private XListView mRewardRecordListView; // 中奖纪录的列表
	/**
	 * The adapter is built over this same instance, so records are added to or cleared from it in
	 * place, followed by notifyDataSetChanged; assigning a new list would disconnect the adapter.
	 */
	private List<RewardRecord> mRewardRecordList = new ArrayList<RewardRecord>();
	private RewardRecordAdapter mRewardRecordAdapter;
	private TextView mTextView;
	private ImageView mNoRewardImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_record);
		init();
		// 发起请求
		getRewardRecordList(MainApplication.getInstance().getUserinfo()
				.getU_id());
		
	}

	// 控件初始化
	private void init() {
		initTitleBar(null,R.drawable.btn_back_selector,null,NO_RES_ID);
		mRewardRecordAdapter = new RewardRecordAdapter(getApplicationContext(),
				mRewardRecordList);
		mRewardRecordListView = (XListView) findViewById(R.id.reward_record_listview);
		mRewardRecordListView.setPullRefreshEnable(true);
		// Pull-to-load-more is off, so onLoadMore is never used.
		mRewardRecordListView.setPullLoadEnable(false);
		mRewardRecordListView.setAdapter(mRewardRecordAdapter);
		mRewardRecordListView.setXListViewListener(this);

		mTextView = (TextView) findViewById(R.id.textview);
		mNoRewardImageView = (ImageView) findViewById(R.id.no_reward_imageview);
		// The image is visible only after a response with zero records, when pull-to-refresh is
		// also disabled. Tapping it is then the way to reload.
		mNoRewardImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo info = MainApplication.getInstance().getUserinfo();
				getRewardRecordList(info.getU_id());
			}
		});
	}

	// 获取中奖纪录列表请求的方法
	private void getRewardRecordList(int id) {
        BaseCustomRequest<JSONObject> request = RequestCreator.getRewardRecordList(id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status_code = 0;
                // Clears before parsing. A non-success code or a parse failure therefore leaves an
                // empty list, not stale rows.
                mRewardRecordList.clear();
                mRewardRecordAdapter.notifyDataSetChanged();
                try {
                    status_code = response.getInt("status_code");
                    if (status_code == StatusCode.STATUS_CODE_SUCCESS) {
                        // 获取中奖纪录的数据，data 不是数组时抛出异常
                        response.getJSONArray("data");
                        Type type = new TypeToken<List<RewardRecord>>() {
                        }.getType();
                        // Gson parses the data string into RewardRecord objects using the generic
                        // type captured above.
                        List<RewardRecord> rewardlists = new Gson().fromJson(
                                response.getString("data"), type);
						// 判断中奖信息是否为0
						if (rewardlists.size() == 0) {
							mTextView.setVisibility(View.VISIBLE);
							mNoRewardImageView.setVisibility(View.VISIBLE);
							// Pull-to-refresh is disabled while empty and enabled again once
							// records arrive.
							mRewardRecordListView.setPullRefreshEnable(false);
						} else {
							mTextView.setVisibility(View.GONE);
							mNoRewardImageView.setVisibility(View.GONE);
							mRewardRecordList.addAll(rewardlists);
							mRewardRecordAdapter.notifyDataSetChanged();
							mRewardRecordListView.setPullRefreshEnable(true);
						}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and a caught parse failure, so the list header stops its
                // refresh animation either way.
                mRewardRecordListView.stopRefresh();
                mRewardRecordListView.stopLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
				Logger.e(this, error);
				// The error path also stops the refresh animation before showing the network
				// toast.
				mRewardRecordListView.stopRefresh();
				mRewardRecordListView.stopLoadMore();
				ToastUtils.showToast(getApplicationContext(), "网络请求失败，请检查网络是否连接");
            }
        });
		// The class's simple name serves as the request tag.
		request.init(this, TAG);
		addRequest(request, true, true);
    }

	@Override
	protected String getCustomTitle() {
		return "中奖纪录";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {

	}

	@Override
	public void onRefresh() {
		UserInfo info = MainApplication.getInstance().getUserinfo();
		getRewardRecordList(info.getU_id());
	}

	@Override
	public void onLoadMore() {
	}
}
