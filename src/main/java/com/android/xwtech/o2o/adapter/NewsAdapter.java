/*
 * Shows the title of each News in the caller's list as one list_item_news row.
 */
package com.android.xwtech.o2o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.model.News;

import java.util.List;

/**
 * News titles of the side menu.
 */
public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<News> mList;

	public NewsAdapter(Context context, List<News> list) {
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
		// Rows are reused as given and only a missing row is inflated; the title view is looked up
		// again on every call, since no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_news, null);
		}
		((TextView) convertView.findViewById(R.id.tv_news_title)).setText(mList.get(position).getNews_title());
		return convertView;
	}
}
