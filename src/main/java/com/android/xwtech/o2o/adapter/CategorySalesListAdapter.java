/*
 * Binds a list of category sale items to rows that show a full-width image, the goods name, a
 * discount, a sold-out label and a countdown, and lets the host refresh only the countdowns of the
 * rows on screen. getView inflates and sizes a row once, caches its views in a ViewHolder, and
 * then rewrites every shown field on each bind so a recycled row shows the current item.
 * refreshTimeView walks the XListView's visible children, skips header and footer views to map
 * each one back to a data position, and runs the same countdown setter that getView uses. The
 * XListView passed in must be the list this adapter backs, because both the bottom spacer and the
 * refresh read its state.
 */
package com.android.xwtech.o2o.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.xwtech.o2o.Consts;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.CategorySale;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.ViewUtils;
import com.android.xwtech.o2o.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategorySalesListAdapter extends BaseAdapter {

	private List<CategorySale> mList;
	private Context mContext;
    /**
     * Read while binding, for its pull-load state, and in refreshTimeView, for visible positions,
     * child views and header and footer counts.
     */
    private XListView mListView;

	private Drawable mDrawableLeft;

	public CategorySalesListAdapter(Context context, List<CategorySale> list, XListView listview) {
		mList = list;
		mContext = context;
		mListView = listview;

		mDrawableLeft = mContext.getResources().getDrawable(R.drawable.icon_time);
		mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft.getIntrinsicHeight());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CategorySale getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategorySale categorySale = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_today_sales, null);					
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			// Sizing runs only when a row is first inflated, and recycled rows keep it. The image
			// spans the screen width minus a dp_5 margin on each side: a 720 px screen with dp_5
			// at 10 px gives 700 px. The height is that width times Consts.LENGTH_WIDTH_RATIO,
			// truncated to an int. The cast to Activity means the context passed in must be an
			// Activity.
			RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			float marginWidth = mContext.getResources().getDimension(R.dimen.dp_5);
			tempParams.width = CommonUtils.getScreenWidth((Activity)mContext) - (int)(marginWidth * 2);
			tempParams.height = (int)(tempParams.width * Consts.LENGTH_WIDTH_RATIO);
			holder.imageView.setLayoutParams(tempParams);
			
			holder.iv_bottom_margin = (ImageView) convertView.findViewById(R.id.iv_bottom_margin);
			holder.tv_sell_out = (TextView) convertView.findViewById(R.id.tv_sell_out);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(categorySale.getImg_url(), holder.imageView, DisplayOpitionFactory.sSquareDisplayOption);
		
    	// Integer.valueOf throws NumberFormatException if the stock string is not a whole number.
    	// INVISIBLE, rather than GONE, keeps the label's space, so the row layout is the same
    	// whether or not the item is sold out.
    	if(Integer.valueOf(categorySale.getStock()) == 0) {
    		//卖光
    		holder.tv_sell_out.setVisibility(View.VISIBLE);
    	} else {
    		holder.tv_sell_out.setVisibility(View.INVISIBLE);
    	}
		
		
		holder.tv_name.setText(categorySale.getGoods_name());
		holder.tv_discount.setText(categorySale.getDiscount() + "折");
		
		// refreshTimeView repeats this exact call for visible rows, so both paths give an item the
		// same countdown text.
		ViewUtils.setCountdownViewByTime(mContext, holder.tv_time, categorySale.getIs_start(), categorySale.getTime());
		
		// The spacer shows only under the last data row, and only once the list can no longer
		// pull-load more. It is reset to GONE in every other case because a view built for the
		// last row can be recycled for a middle row.
		if(position == getCount() - 1 && !mListView.isPullLoadEnable()) {
			holder.iv_bottom_margin.setVisibility(View.VISIBLE);
		} else {
			holder.iv_bottom_margin.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView tv_name;
		TextView tv_time;
		TextView tv_discount;
		TextView tv_sell_out;
		ImageView iv_bottom_margin;
	}
	
	/**
	 * 刷新时间控件
	 */
	public void refreshTimeView() {
		
		// Example: with first visible position 3, five child views and one header, i runs from 3
		// to 7, the data positions are 2 to 6, and the child index j runs from 0 to 4.
		int visibleFirstPosition = mListView.getFirstVisiblePosition();  
		int visibleLastPosition = visibleFirstPosition + mListView.getChildCount();  
		int headerViewsCount=mListView.getHeaderViewsCount();
		
		for (int i = visibleFirstPosition; i<visibleLastPosition; i++) {
			
			//显示出界面时，position回调到正常位置
            int positionReal = i - headerViewsCount;
            // The data rows are the adapter count less the header and footer views. Any position
            // outside 0 to displayCount minus 1 belongs to a header or footer and is skipped.
            int displayCount = mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
            if( positionReal < 0 || positionReal >= displayCount)
            	continue;
            
            //更新信息
			CategorySale info = (CategorySale) mListView.getItemAtPosition(i); 
			int j = i - visibleFirstPosition;
			TextView  tv  =  (TextView) mListView.getChildAt(j).findViewById(R.id.tv_time);
			// Until the list lays out new data, a child may still be the footer.
			if (tv == null)
				continue;
			//重置倒计时
	       ViewUtils.setCountdownViewByTime(mContext, tv, info.getIs_start(), info.getTime());
		}
	}
}
